package com.telderix.typesafety.gson;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This interface combines the {@link JsonDeserializer} and {@link JsonSerializer} interfaces and exposes the
 * type that the adapter handles.
 *
 * @param <T> The type that this adapter is designed to handle.
 */
public interface GsonTypeAdapter<T> extends JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * The exact, possibly parameterized type this adapter serializes and deserializes.
     */
    public Type getType();
}
