package com.telderix.mbapi.util;

/**
 * Describes a permission by a prefix and a name; enums satisfy name() automatically.
 */
public interface PermissionsEnum {

    public String getPrefix();

    public String name();
}
