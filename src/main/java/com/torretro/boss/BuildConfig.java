package com.torretro.boss;

/**
 * The build configuration. Debug or Release.
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
