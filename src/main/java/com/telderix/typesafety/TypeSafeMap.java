package com.telderix.typesafety;

import java.util.Map;
import java.util.Set;

/**
 * Map contract whose key and value parameters are typed K and V instead of Object. keySet and
 * values return type-safe views, while entrySet and getMap expose plain java.util types.
 */
public interface TypeSafeMap<K, V> {

    public int size();

    public boolean isEmpty();

    public boolean containsKey(K key);

    public boolean containsValue(V value);

    public V get(K key);

    public V put(K key, V value);

    public V remove(K key);

    public void putAll(TypeSafeMap<? extends K, ? extends V> m);

    public void clear();

    public TypeSafeSet<K> keySet();

    public TypeSafeCollection<V> values();

    public Set<Map.Entry<K, V>> entrySet();

    public Map<K, V> getMap();
}
