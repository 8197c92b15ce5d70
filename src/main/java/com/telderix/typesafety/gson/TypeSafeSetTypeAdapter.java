package com.telderix.typesafety.gson;

import com.telderix.typesafety.TypeSafeSet;
import com.telderix.typesafety.impl.TypeSafeSetImpl;
import com.telderix.typesafety.util.ParameterizedTypeImpl;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * A GSON TypeAdapter for TypeSafeSets
 *
 * This will instantiate new instances of the delegate sets on deserialization. This instantiation may occur via
 * one of two mechanisms:
 *     * If the given inner type has a constructor that accepts a single integer (the initial capacity for the
 *               Collection) the set will be constructed that way.
 *     * If no such constructor can be used to instantiate a set with, a no-arg constructor will be tried.
 * If neither of these constructors can be used {@link #deserialize} will return null.
 *
 * @param <E> the type of the elements of the TypeSafeSet.
 */
public class TypeSafeSetTypeAdapter<E> implements GsonTypeAdapter<TypeSafeSet<E>> {

    /**
     * Raw TypeSafeSet, which is parameterized with the element type in the constructor.
     */
    private static final Type TYPE_SAFE_SET = new TypeToken<TypeSafeSet>() {}.getType();
    private final Type parameterizedOuterSetType;
    private final Type parameterizedInnerSetType;
    private final Type elementType;

    /**
     * @param setType The type of the inner Set (the collection being delegated to). This must not be a
     * parameterized type.
     * @param elementType The type of the elements inside the set.
     */
    public TypeSafeSetTypeAdapter(Type setType, Type elementType) {
        assert(setType != null);
        // setType must be a raw class because the element type is added as its only parameter.
        // These checks run only with assertions enabled.
        assert(!(setType instanceof ParameterizedType));
        assert(elementType != null);

        // For an element type String, this yields TypeSafeSet<String>, which getType reports.
        parameterizedOuterSetType = new ParameterizedTypeImpl(TYPE_SAFE_SET).addParamType(elementType);
        // Only the raw class of this type is used later, to pick a constructor.
        parameterizedInnerSetType = new ParameterizedTypeImpl(setType).addParamType(elementType);
        this.elementType = elementType;
    }

    @Override
    public JsonElement serialize(TypeSafeSet<E> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray arr = new JsonArray();
        for (E t : src) {
            // Elements are serialized as elementType rather than their runtime class.
            arr.add(context.serialize(t, elementType));
        }
        return arr;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public TypeSafeSet<E> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson throws IllegalStateException here if the JSON is not an array.
        JsonArray arr = json.getAsJsonArray();
        Set<E> innerSet = null;
        Class<Set<E>> clazz = (Class<Set<E>>) (Class) TypeToken.get(parameterizedInnerSetType).getRawType();
        try {
            // Tries a capacity constructor first. A 3-element array creates the set with capacity
            // 3.
            Constructor<Set<E>> ctor = clazz.getDeclaredConstructor(int.class);
            innerSet = ctor.newInstance(arr.size());
        } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException |
                IllegalArgumentException | InvocationTargetException e) {
            try {
                // Any failure above falls back to the no-arg constructor. getDeclaredConstructor
                // also finds non-public constructors, but newInstance on them throws
                // IllegalAccessException without setAccessible.
                Constructor<Set<E>> ctor = clazz.getDeclaredConstructor();
                innerSet = ctor.newInstance();
            } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException |
                IllegalArgumentException | InvocationTargetException e1) {
                // Neither constructor was usable; handled below.
            }
        }

        if (innerSet == null) {
            // No usable constructor for the inner set
            return null;
        }

        TypeSafeSet<E> set = new TypeSafeSetImpl<>(innerSet, elementType);
        for (JsonElement e : arr) {
            // Each element is deserialized as elementType, whatever concrete type was written.
            E t = context.deserialize(e, elementType);
            // Goes through the wrapper's add, so duplicates collapse by the inner set's rules.
            set.add(t);
        }

        return set;
    }

    @Override
    public Type getType() {
        return parameterizedOuterSetType;
    }

}
