/*
 * Wraps a java.util Map and forwards each call to it. It keeps the key and value Types so that
 * keySet and values can return typed wrappers whose toArray knows the element class. entrySet and
 * getMap hand out the underlying map's own objects without wrapping them. TypeSafeMapTypeAdapter
 * builds one of these around each map it reads.
 */
package com.telderix.typesafety.impl;

import com.telderix.typesafety.TypeSafeCollection;
import com.telderix.typesafety.TypeSafeMap;
import com.telderix.typesafety.TypeSafeSet;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

/**
 * A TypeSafeMap that delegates to the java.util Map it is given.
 */
public class TypeSafeMapImpl<K, V> implements TypeSafeMap<K, V> {

    private final Map<K, V> map;
    private final Type keyType;
    private final Type valueType;

    /**
     * The map is stored as given and not copied, so the caller's map and this wrapper stay in
     * step.
     */
    public TypeSafeMapImpl(Map<K, V> map, Type keyType, Type valueType) {
        this.map = map;
        this.keyType = keyType;
        this.valueType = valueType;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(V value) {
        return map.containsValue(value);
    }

    @Override
    public V get(K key) {
        return map.get(key);
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V remove(K key) {
        return map.remove(key);
    }

    @Override
    public void putAll(TypeSafeMap<? extends K, ? extends V> m) {
        // The other map is unwrapped, since java.util putAll takes a plain Map.
        map.putAll(m.getMap());
    }

    @Override
    public void clear() {
        map.clear();
    }

    /**
     * A live view: removing from it removes from this map.
     */
    @Override
    public TypeSafeSet<K> keySet() {
        // Each call builds a new wrapper over the live keySet view.
        return new TypeSafeSetImpl<>(map.keySet(), keyType);
    }

    /**
     * A live view: removing from it removes from this map.
     */
    @Override
    public TypeSafeCollection<V> values() {
        return new TypeSafeCollectionImpl<>(map.values(), valueType);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // Plain java.util entries: Map.Entry.setValue writes through to the map.
        return map.entrySet();
    }

    @Override
    public Map<K, V> getMap() {
        return map;
    }
}
