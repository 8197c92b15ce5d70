package com.telderix.typesafety;

import java.util.List;
import java.util.ListIterator;

/**
 * List contract over TypeSafeCollection that adds index-based access, list iterators and sublists.
 * Its getCollection is narrowed to return the underlying List.
 */
public interface TypeSafeList<E> extends TypeSafeCollection<E> {

    public E get(int index);

    public E set(int index, E element);

    public void add(int index, E element);

    public E remove(int index);

    public int indexOf(E o);

    public int lastIndexOf(E o);

    public ListIterator<E> listIterator();

    public ListIterator<E> listIterator(int index);

    public TypeSafeList<E> subList(int fromIndex, int toIndex);

    public List<E> getCollection();
}
