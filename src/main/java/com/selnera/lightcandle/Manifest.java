/*
 * Declares one constant holding the app's own custom permission string.
 */
package com.selnera.lightcandle;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.selnera.lightcandle.permission.C2D_MESSAGE";
    }
}
