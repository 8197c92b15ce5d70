package com.telderix.typesafety;

import java.util.Collection;

/**
 * Collection contract whose element-taking methods use E rather than Object. Its bulk operations
 * take other TypeSafeCollections, and getCollection exposes the underlying java.util.Collection.
 */
public interface TypeSafeCollection<E> extends Iterable<E> {

    public int size();

    public boolean isEmpty();

    public boolean contains(E o);

    public E[] toArray();

    public boolean add(E e);

    public boolean remove(E o);

    public boolean containsAll(TypeSafeCollection<? extends E> c);

    public boolean addAll(TypeSafeCollection<? extends E> c);

    public boolean removeAll(TypeSafeCollection<? extends E> c);

    public boolean retainAll(TypeSafeCollection<? extends E> c);

    public void clear();

    public Collection<E> getCollection();
}
