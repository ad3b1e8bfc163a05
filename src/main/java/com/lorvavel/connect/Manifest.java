/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package com.lorvavel.connect;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorvavel.connect.permission.C2D_MESSAGE";
    }
}
