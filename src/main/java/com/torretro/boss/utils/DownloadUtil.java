/*
 * Declares an empty public class with no fields or methods.
 */
package com.torretro.boss.utils;

public class DownloadUtil {
}
