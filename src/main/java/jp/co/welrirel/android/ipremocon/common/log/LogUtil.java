/*
 * Static gate and formatter around android.util.Log. Each message goes out under one fixed tag,
 * and only when printing is switched on and the call's level is at or above the configured
 * minimum. Each helper checks isLogPrint before building its text, so String.format runs only for
 * messages that are actually printed. in/out and vin/vout add [IN]/[OUT] markers for method entry
 * and exit at DEBUG and VERBOSE.
 */
package jp.co.welrirel.android.ipremocon.common.log;

import android.util.Log;

public class LogUtil {
	private static final String APL_NAME = "IPRemocon";

	/**
	 * Printing is off by default, so nothing is logged until setLogPrintable(true) is called.
	 */
	private static boolean _logprint = false;
	/**
	 * Minimum level; with the default DEBUG, v, vin and vout stay silent even when printing is on.
	 */
	private static int _loglevel = Log.DEBUG;

	public static final int VERBOSE = Log.VERBOSE;
	public static final int DEBUG = Log.DEBUG;
	public static final int INFO = Log.INFO;
	public static final int WARN = Log.WARN;
	public static final int ERROR = Log.ERROR;
	public static final int ASSERT = Log.ASSERT;

	public static void setLogPrintable(boolean flg) {
		_logprint = flg;
	}

	public static boolean getLogPrintable() {
		return _logprint;
	}

	public static void setLogLevel(int level) {
		_loglevel = level;
	}

	public static int getLogLevel() {
		return _loglevel;
	}

	public static boolean isLogPrint(int level) {
		// Android levels rise from VERBOSE 2 to ASSERT 7; with _loglevel DEBUG (3),
		// isLogPrint(VERBOSE) is 3 <= 2, false, while isLogPrint(WARN) is 3 <= 5, true.
		return _logprint && _loglevel <= level;
	}

	public static String getClassName(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void v(String className, String methodName, String format, Object... object) {
		if (isLogPrint(VERBOSE)) {
			Log.println(VERBOSE, APL_NAME, message(className, methodName, format, object));
		}
	}

	public static void vin(String className, String methodName) {
		// The empty format leaves just the [IN] marker after the method name.
		vin(className, methodName, "");
	}

	public static void vin(String className, String methodName, String format, Object... object) {
		if (isLogPrint(VERBOSE)) {
			Log.println(VERBOSE, APL_NAME, message(className, methodName, "[IN]" + format, object));
		}
	}

	public static void vout(String className, String methodName) {
		vout(className, methodName, "");
	}

	public static void vout(String className, String methodName, String format, Object... object) {
		if (isLogPrint(VERBOSE)) {
			Log.println(VERBOSE, APL_NAME, message(className, methodName, "[OUT]" + format, object));
		}
	}

	public static void in(String className, String methodName) {
		in(className, methodName, "");
	}

	public static void in(String className, String methodName, String format, Object... object) {
		if (isLogPrint(DEBUG)) {
			Log.println(DEBUG, APL_NAME, message(className, methodName, "[IN]" + format, object));
		}
	}

	public static void out(String className, String methodName) {
		out(className, methodName, "");
	}

	public static void out(String className, String methodName, String format, Object... object) {
		if (isLogPrint(DEBUG)) {
			Log.println(DEBUG, APL_NAME, message(className, methodName, "[OUT]" + format, object));
		}
	}

	public static void notsupport(String className, String methodName) {
		if (isLogPrint(DEBUG)) {
			// No arguments are passed, so the text follows the method name as written.
			Log.println(DEBUG, APL_NAME, message(className, methodName, " is not support."));
		}
	}

	public static void d(String className, String methodName, String format, Object... object) {
		if (isLogPrint(DEBUG)) {
			Log.println(DEBUG, APL_NAME, message(className, methodName, format, object));
		}
	}

	public static void i(String className, String methodName, String format, Object... object) {
		if (isLogPrint(INFO)) {
			Log.println(INFO, APL_NAME, message(className, methodName, format, object));
		}
	}

	public static void w(String className, String methodName, String format, Object... object) {
		if (isLogPrint(WARN)) {
			Log.println(WARN, APL_NAME, message(className, methodName, format, object));
		}
	}

	public static void w(String className, String methodName, Throwable e, String format, Object... object) {
		if (isLogPrint(WARN)) {
			// The Throwable overloads go through Log.w and Log.e so the stack trace is printed
			// with the message.
			Log.w(APL_NAME, message(className, methodName, format, object), e);
		}
	}

	public static void e(String className, String methodName, String format, Object... object) {
		if (isLogPrint(ERROR)) {
			Log.e(APL_NAME, message(className, methodName, format, object));
		}
	}

	public static void e(String className, String methodName, Throwable e, String format, Object... object) {
		if (isLogPrint(ERROR)) {
			Log.e(APL_NAME, message(className, methodName, format, object), e);
		}
	}

	private static String message(String className, String methodName, String format, Object... object) {
		// For example, className SleepManager, methodName stop and format "[OUT]" yield
		// "[SleepManager]stop() [OUT]".
		return "[" + className + "]" + methodName + "() " + String.format(format, object);
	}
}
