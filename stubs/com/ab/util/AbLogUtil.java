/*
 * Stand-in for AndBase's com.ab.util.AbLogUtil (outside code that no registry serves).
 * The switch of the library's own debug output; these stand-ins write none, so it is only kept.
 */
package com.ab.util;

public class AbLogUtil {

	private static boolean debug;

	public static void debug(boolean d) {
		debug = d;
	}
}
