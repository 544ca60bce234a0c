/*
 * Offers static logging methods at error, warning, info, debug and verbose levels, with overloads
 * that take a Throwable, so app code logs through one class.
 */
package com.jalnetro.jalnetro.other;

/**
 * Logging hooks; the methods currently produce no output.
 */
public class IWLogs {

	/**
	 * Every method tests this flag before its body; callers still build their message strings
	 * before each call regardless.
	 */
	private static boolean DEBUG = true;

	public static void e(String tag, String msg) {
		if(DEBUG == true) {
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(DEBUG == true) {
		}
	}

	public static void w(String tag, String msg) {
		if(DEBUG == true) {
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if(DEBUG == true) {
		}
	}

	public static void w(String tag, Throwable tr) {
		if(DEBUG == true) {
		}

	}

	public static void i(String tag, String msg) {
		if(DEBUG == true) {
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if(DEBUG == true) {
		}
	}

	public static void d(String tag, String msg) {
		if(DEBUG == true) {
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if(DEBUG == true) {
		}
	}

	public static void v(String tag, String msg) {
		if(DEBUG == true) {
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if(DEBUG == true) {
		}
	}
}
