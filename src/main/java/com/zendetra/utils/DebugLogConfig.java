package com.zendetra.utils;

/**
 * Whether debug logging is on; debug builds turn it on at start.
 */
public class DebugLogConfig {

	private static boolean enabled = false;

	public static void enable() {
		enabled = true;
	}
}
