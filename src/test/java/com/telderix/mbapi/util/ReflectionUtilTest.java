/*
 * Checks that ReflectionUtil reads and writes a private field declared on a superclass through a
 * subclass instance, and throws NoSuchFieldException for an unknown name.
 */
package com.telderix.mbapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ReflectionUtilTest {

    static class Base {
        private int secret = 1;
    }

    /**
     * Child declares no fields, so finding secret requires walking up to Base.
     */
    static class Child extends Base {}

    @Test
    void reflectionReachesPrivateFieldsOfSuperclasses() throws Exception {
        Child child = new Child();
        assertEquals(1, (int) ReflectionUtil.getPrivateField(child, "secret"));
        ReflectionUtil.setPrivateField(child, "secret", 2);
        assertEquals(2, (int) ReflectionUtil.getPrivateField(child, "secret"));

        assertThrows(NoSuchFieldException.class, () -> ReflectionUtil.getPrivateField(child, "missing"));
    }
}
