/*
 * Exposes one permission name string as a compile-time constant.
 */
package dk.jaltator.skylineskaters;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="dk.jaltator.skylineskaters.permission.C2D_MESSAGE";
    }
}
