package com.selvabex.myheroes;

/**
 * Holds the app's custom permission name as a constant string.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selvabex.myheroes.permission.C2D_MESSAGE";
    }
}
