/*
 * Provides shared empty TypeSafeList, TypeSafeSet and TypeSafeMap instances, each wrapping the
 * matching java.util.Collections empty constant with Object as its element type. The generic
 * factory methods cast these raw singletons to whatever type parameters the caller needs.
 */
package com.telderix.typesafety;

import com.telderix.typesafety.impl.TypeSafeListImpl;
import com.telderix.typesafety.impl.TypeSafeMapImpl;
import com.telderix.typesafety.impl.TypeSafeSetImpl;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;

public abstract class TypeSafeCollections {

    /**
     * One Object type serves all three singletons, since each instance must stand in for every E,
     * K and V.
     */
    private static final Type OBJECT = new TypeToken<Object>() {}.getType();
    private static final TypeSafeList EMPTY_LIST = new TypeSafeListImpl<>(Collections.EMPTY_LIST, OBJECT);
    private static final TypeSafeSet EMPTY_SET = new TypeSafeSetImpl<>(Collections.EMPTY_SET, OBJECT);
    private static final TypeSafeMap EMPTY_MAP = new TypeSafeMapImpl<>(Collections.EMPTY_MAP, OBJECT, OBJECT);

    @SuppressWarnings({"unchecked"})
    public static <E> TypeSafeList<E> emptyList() {
        return EMPTY_LIST;
    }

    @SuppressWarnings({"unchecked"})
    public static <E> TypeSafeSet<E> emptySet() {
        return EMPTY_SET;
    }

    @SuppressWarnings({"unchecked"})
    public static <K, V> TypeSafeMap<K, V> emptyMap() {
        return EMPTY_MAP;
    }
}
