package com.telderix.mbapi.util;

/**
 * Supplies instances of E through get, so callers can defer how each instance is built.
 */
public abstract class ConstructorFactory<E> {

    public abstract E get();

}
