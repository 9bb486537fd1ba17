/*
 * Exposes a single permission name as a compile-time constant string.
 */
package com.galnenia.xworld_official;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE="com.metaps.analytics.unity.permission.C2D_MESSAGE";
    }
}
