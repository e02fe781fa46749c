/*
 * Passes a debug message and its tag straight to android.util.Log.
 */
package com.prinotra.android.YouFace.libapi;

/**
 * The project's log call, over android.util.Log.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
