package com.mellavex.avlapp;

/**
 * The permission string uses the com.mellavex.avlapp2 prefix, not this class's package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mellavex.avlapp2.permission.C2D_MESSAGE";
    }
}
