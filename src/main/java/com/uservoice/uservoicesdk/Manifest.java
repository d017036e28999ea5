/*
 * Holds a single string constant naming a custom permission, nested under a permission class.
 */
package com.uservoice.uservoicesdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "dk.jaltator.skylineskaters.permission.C2D_MESSAGE";
    }
}
