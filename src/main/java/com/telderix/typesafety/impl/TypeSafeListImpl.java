/*
 * Adds List's index-based operations to the collection wrapper. Each one gets the stored
 * collection as a List through the overridden getCollection and forwards the call. The only
 * constructor takes a List, so that view always holds.
 */
package com.telderix.typesafety.impl;

import com.telderix.typesafety.TypeSafeList;

import java.lang.reflect.Type;
import java.util.List;
import java.util.ListIterator;

/**
 * A TypeSafeList that delegates to the java.util List it is given.
 */
public class TypeSafeListImpl<E> extends TypeSafeCollectionImpl<E> implements TypeSafeList<E> {

    public TypeSafeListImpl(List<E> list, Type type) {
        super(list, type);
    }

    @Override
    public E get(int index) {
        return getCollection().get(index);
    }

    @Override
    public E set(int index, E element) {
        return getCollection().set(index, element);
    }

    @Override
    public void add(int index, E element) {
        getCollection().add(index, element);
    }

    @Override
    public E remove(int index) {
        // With E as a type variable, an int argument picks List.remove(int) and removes by
        // position, never by value.
        return getCollection().remove(index);
    }

    @Override
    public int indexOf(E o) {
        return getCollection().indexOf(o);
    }

    @Override
    public int lastIndexOf(E o) {
        return getCollection().lastIndexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
        return getCollection().listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return getCollection().listIterator(index);
    }

    /**
     * A live view, as List.subList is.
     */
    @Override
    public TypeSafeList<E> subList(int fromIndex, int toIndex) {
        // Wraps the sublist view with the same element type, so toArray on it builds the same
        // array class. Edits through it write through to this list.
        return new TypeSafeListImpl<>(getCollection().subList(fromIndex, toIndex), type);
    }

    @Override
    public List<E> getCollection() {
        // The cast holds because the only constructor passes a List to super.
        return (List<E>) super.getCollection();
    }
}
