/*
 * Wraps a java.util Collection and forwards each operation to it, keeping the element Type so that
 * toArray can build an array of the right runtime class. Bulk operations take other
 * TypeSafeCollections and unwrap them through getCollection before forwarding. The constructor
 * stores the collection it is given rather than a copy, so changes made through the wrapper or
 * through the original are seen by both. The list and set subclasses reach the same field through
 * getCollection.
 */
package com.telderix.typesafety.impl;

import com.telderix.typesafety.TypeSafeCollection;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

/**
 * A TypeSafeCollection that delegates to the java.util Collection it is given.
 */
public class TypeSafeCollectionImpl<E> implements TypeSafeCollection<E> {

    private final Collection<E> collection;

    // The element type, whose class toArray makes its array of
    /* package */ final Type type;

    /**
     * No null check: a null collection is accepted here and fails only when a method uses it.
     */
    public TypeSafeCollectionImpl(Collection<E> collection, Type type) {
        this.collection = collection;
        this.type = type;
    }

    @Override
    public int size() {
        return collection.size();
    }

    @Override
    public boolean isEmpty() {
        return collection.isEmpty();
    }

    @Override
    public boolean contains(E o) {
        return collection.contains(o);
    }

    @SuppressWarnings("unchecked")
    @Override
    public E[] toArray() {
        // Gson's TypeToken gives the raw class of the element Type. A String type gives a String[]
        // of length size(), while a parameterized type such as List<String> gives a List[].
        // Because the array is exactly size() long, Collection.toArray fills it in place and
        // returns it.
        return collection.toArray((E[]) Array.newInstance(TypeToken.get(type).getRawType(), size()));
    }

    @Override
    public boolean add(E e) {
        return collection.add(e);
    }

    @Override
    public boolean remove(E o) {
        return collection.remove(o);
    }

    @Override
    public boolean containsAll(TypeSafeCollection<? extends E> c) {
        // The other wrapper is unwrapped so the java.util collection compares against plain
        // elements.
        return collection.containsAll(c.getCollection());
    }

    @Override
    public boolean addAll(TypeSafeCollection<? extends E> c) {
        return collection.addAll(c.getCollection());
    }

    @Override
    public boolean removeAll(TypeSafeCollection<? extends E> c) {
        return collection.removeAll(c.getCollection());
    }

    @Override
    public boolean retainAll(TypeSafeCollection<? extends E> c) {
        return collection.retainAll(c.getCollection());
    }

    @Override
    public void clear() {
        collection.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return collection.iterator();
    }

    @Override
    public Collection<E> getCollection() {
        // Returns the stored collection itself, so edits made through it also change this wrapper.
        return collection;
    }
}
