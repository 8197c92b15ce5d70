package com.telderix.typesafety.impl;

import com.telderix.typesafety.TypeSafeSet;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * A TypeSafeSet that delegates to the java.util Set it is given.
 */
public class TypeSafeSetImpl<E> extends TypeSafeCollectionImpl<E> implements TypeSafeSet<E> {

    public TypeSafeSetImpl(Set<E> set, Type type) {
        super(set, type);
    }

    @Override
    public Set<E> getCollection() {
        // The cast holds because the only constructor takes a Set.
        return (Set<E>) super.getCollection();
    }
}
