/*
 * Static helpers that read or write a field by name through reflection, searching the object's
 * runtime class and then each superclass in turn. Other helpers classify a possibly generic Type
 * by its raw class, obtained with Gson's TypeToken.
 */
package com.telderix.mbapi.util;

import com.telderix.mbapi.storage.AutoSaveable;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public class ReflectionUtil {

    private ReflectionUtil() {}

    @SuppressWarnings("unchecked")
    public static <T> T getPrivateField(Object instance, String fieldName) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Lookup starts at the runtime class, so a field declared only in a superclass is still
        // found, while a same-named field in a subclass shadows it.
        Field f = getField(instance.getClass(), fieldName);
        try {
            // Access is opened just for this read and reset in finally, even when get throws.
            f.setAccessible(true);
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
            // assignment.
            return (T) f.get(instance);
        } finally {
            f.setAccessible(false);
        }
    }

    public static <T> void setPrivateField(Object instance, String fieldName, T newValue) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field f = getField(instance.getClass(), fieldName);
        try {
            f.setAccessible(true);
            f.set(instance, newValue);
        } finally {
            f.setAccessible(false);
        }
    }

    @SuppressWarnings("rawtypes")
    private static Field getField(Class clazz, String fieldName) throws NoSuchFieldException {
        try {
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            @SuppressWarnings("unchecked")
            Class superClass = clazz.getSuperclass();
            if (superClass == null) {
                throw e;
            } else {
                return getField(superClass, fieldName);
            }
        }
    }

    public static Class<?> getClass(Type type) {
        // Reduces a parameterized type to its raw class; for example, List<String> becomes List.
        return TypeToken.get(type).getRawType();
    }

    public static boolean isAutoSaveable(Type type) {
        return AutoSaveable.class.isAssignableFrom(getClass(type));
    }

    /**
     * Maps count as collections here, even though Map does not extend Collection.
     */
    public static boolean isJavaCollection(Type type) {
        return Collection.class.isAssignableFrom(getClass(type))
            || Map.class.isAssignableFrom(getClass(type));
    }
}
