package com.telderix.typesafety;

import java.util.Set;

/**
 * Set variant of TypeSafeCollection whose getCollection returns the underlying Set.
 */
public interface TypeSafeSet<E> extends TypeSafeCollection<E> {

    public Set<E> getCollection();
}
