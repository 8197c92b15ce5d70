package com.telderix.typesafety.gson;

import com.telderix.typesafety.TypeSafeMap;
import com.telderix.typesafety.impl.TypeSafeMapImpl;
import com.telderix.typesafety.util.ParameterizedTypeImpl;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * A GSON TypeAdapter for TypeSafeMaps
 *
 * The wrapped map is written and read through the context as the given inner map type, so keys that are not
 * Strings follow the Gson instance's map key settings.
 *
 * @param <K> the type of the keys of the TypeSafeMap.
 * @param <V> the type of the values of the TypeSafeMap.
 */
public class TypeSafeMapTypeAdapter<K, V> implements GsonTypeAdapter<TypeSafeMap<K, V>> {

    /**
     * Raw TypeSafeMap, which is parameterized with the key and value types in the constructor.
     */
    private static final Type TYPE_SAFE_MAP = new TypeToken<TypeSafeMap>() {}.getType();
    /**
     * TypeSafeMap<K, V>: the type this adapter answers for.
     */
    private final Type parameterizedOuterMapType;
    /**
     * For example HashMap<K, V>: what Gson actually writes and reads.
     */
    private final Type parameterizedInnerMapType;
    private final Type keyType;
    private final Type valueType;

    /**
     * @param mapType The type of the inner Map (the map being delegated to). This must not be a
     * parameterized type.
     * @param keyType The type of the keys inside the map.
     * @param valueType The type of the values inside the map.
     */
    public TypeSafeMapTypeAdapter(Type mapType, Type keyType, Type valueType) {
        // These checks run only when assertions are enabled.
        assert(mapType != null);
        // mapType must be a raw class because the key and value types are added as its parameters.
        assert(!(mapType instanceof ParameterizedType));

        // For (HashMap.class, STRING, Integer.class), outer is TypeSafeMap<String, Integer> and
        // inner is HashMap<String, Integer>.
        parameterizedOuterMapType = new ParameterizedTypeImpl(TYPE_SAFE_MAP).addParamType(keyType).addParamType(valueType);
        parameterizedInnerMapType = new ParameterizedTypeImpl(mapType).addParamType(keyType).addParamType(valueType);
        this.keyType = keyType;
        this.valueType = valueType;
    }

    @Override
    public JsonElement serialize(TypeSafeMap<K, V> src, Type typeOfSrc, JsonSerializationContext context) {
        // Only the wrapped map is written, so the JSON is a plain map such as {"a":1}, with no
        // wrapper object.
        return context.serialize(src.getMap(), parameterizedInnerMapType);
    }

    @Override
    public TypeSafeMap<K, V> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Map<K, V> innerMap = context.deserialize(json, parameterizedInnerMapType);
        // Rewrapped with the key and value types so the keySet and values views can build typed
        // arrays.
        return new TypeSafeMapImpl<>(innerMap, keyType, valueType);
    }

    @Override
    public Type getType() {
        // The type to register this adapter under in a GsonBuilder.
        return parameterizedOuterMapType;
    }

}
