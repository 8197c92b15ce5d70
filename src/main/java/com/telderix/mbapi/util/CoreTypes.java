package com.telderix.mbapi.util;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Types that stores are often keyed or filled with.
 */
public abstract class CoreTypes {

    /**
     * The anonymous TypeToken subclass captures String as a Type for the stores' type parameters.
     */
    public static final Type STRING = new TypeToken<String>() {}.getType();
}
