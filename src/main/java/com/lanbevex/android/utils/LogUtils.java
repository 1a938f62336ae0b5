/*
 * Logging hooks with empty bodies: every call discards its tag, message and throwable.
 */
package com.lanbevex.android.utils;

public class LogUtils {
	public static void LogD(String TAG, String s) {
	}

	public static void LogE(String TAG, String s) {
	}

	public static void LogE(String TAG, String s,Throwable tr) {
	}

}
