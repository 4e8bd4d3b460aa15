/*
 * Static logging front end: each call writes to Android Log at error, warning or info level only
 * while enabled is true, yet forwards the message text, without its tag, to logListener either
 * way.
 */
package com.lorrorix.blecontroller.util;

import android.util.Log;

/**
 * 针对无线的日志
 */
public class BLEL {

	/**
	 * 可否打印
	 */
	public static boolean enabled = true;

	/**
	 * 日志侦听器
	 */
	public static ILogListen logListener;

	private static void notifyListener(String str) {
		// A listener exception is caught and printed here, so it never reaches the code that asked
		// to log.
		try {
			if (logListener != null) {
				logListener.onLogUpData(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打印错误信息
	 */
	public static final void logError(String tag, String str) {
		if (enabled) {
			Log.e(tag, str);
		}
		notifyListener(str);
	}

	/**
	 * 打印警告信息
	 */
	public static final void logWarning(String tag, String str) {
		if (enabled) {
			Log.w(tag, str);
		}
		notifyListener(str);
	}
	/**
	 * 打印普通信息
	 */
	public static final void logInfo(String tag, String str) {
		if (enabled) {
			Log.i(tag, str);
		}
		notifyListener(str);
	}

	public interface ILogListen {
		void onLogUpData(String str);
	}
}
