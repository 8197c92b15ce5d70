/*
 * Exercises the type-safe collection wrappers: a list must yield arrays of its element class and
 * sub-lists that write through to it, a map's key set and values must remove from the map itself,
 * and the empty factories must return one shared instance whatever the type argument.
 */
package com.telderix.typesafety;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telderix.typesafety.impl.TypeSafeListImpl;
import com.telderix.typesafety.impl.TypeSafeMapImpl;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TypeSafeCollectionsTest {

    @Test
    void listsGiveTypedArraysAndLiveSubLists() {
        TypeSafeList<String> list = new TypeSafeListImpl<>(new ArrayList<>(List.of("a", "b", "c")), String.class);
        // Assigning to String[] fails unless toArray made an array of the element class
        String[] all = list.toArray();
        assertArrayEquals(new String[] {"a", "b", "c"}, all);

        // subList(1, 3) covers indexes 1 and 2, giving b and c; removing index 0 of that view
        // removes b, leaving a and c.
        TypeSafeList<String> tail = list.subList(1, 3);
        assertArrayEquals(new String[] {"b", "c"}, tail.toArray());
        tail.remove(0);
        assertEquals(List.of("a", "c"), list.getCollection());
    }

    @Test
    void mapKeySetAndValuesAreLiveViews() {
        TypeSafeMap<String, Integer> map = new TypeSafeMapImpl<>(new HashMap<>(Map.of("a", 1, "b", 2)), String.class, Integer.class);
        // Removing a from the key set drops a=1 and removing value 2 drops b=2, so the map ends
        // empty only if both views write through.
        map.keySet().remove("a");
        map.values().remove(2);
        assertTrue(map.isEmpty());
    }

    @Test
    void emptyInstancesAreShared() {
        assertSame(TypeSafeCollections.emptyList(), TypeSafeCollections.emptyList());
        // The same object for String and Integer shows one untyped empty set is reused.
        assertSame(TypeSafeCollections.<String>emptySet(), TypeSafeCollections.<Integer>emptySet());
        assertTrue(TypeSafeCollections.emptyMap().isEmpty());
    }
}
