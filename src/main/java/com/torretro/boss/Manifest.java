package com.torretro.boss;

/**
 * The interface to collect all of the permissions java types defined in the AndroidManifest.
 */
public final class Manifest {
    /**
     * Permissions for com.torretro.boss
     */
    public static final class permission {
        /**
         * Permission string for JPush messages in this package.
         */
        public final static String JPUSH_MESSAGE = "com.torretro.boss.permission.JPUSH_MESSAGE";
    }
}
