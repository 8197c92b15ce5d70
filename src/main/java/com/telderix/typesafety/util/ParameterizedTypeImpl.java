package com.telderix.typesafety.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A ParameterizedType built at run time from a raw type, one type argument at a time.
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Type rawType;
    /**
     * Arguments in the order they were added, so a map takes its key type before its value type.
     */
    private final List<Type> paramTypes = new ArrayList<>();

    public ParameterizedTypeImpl(Type rawType) {
        this.rawType = rawType;
    }

    /**
     * Adds the next type argument and returns this, so calls can be chained.
     */
    public ParameterizedTypeImpl addParamType(Type paramType) {
        paramTypes.add(paramType);
        return this;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // A new array on each call, so changing it leaves this type unchanged.
        return paramTypes.toArray(new Type[0]);
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        // Always null: no owner type is recorded.
        return null;
    }
}
