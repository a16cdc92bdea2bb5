/*
 * Sends messages to Android's log under the one tag "VoiceControl", each prefixed with a
 * description of its caller drawn from the current stack trace. The prefix holds the logger's
 * label, thread name, file, class, method and line. Callers get a shared instance from mLog(),
 * labelled with MOZK. Each method compares the fixed logLevel against its own level, so with
 * VERBOSE set every method writes.
 */
package com.ralsadex.tclvoicecontrol.utils;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {
	public static final String tag = "VoiceControl";
	private String mClassName;
	private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();
	/**
	 * Shared instance handed out by mLog, created on the first call and reused after that.
	 */
	private static MyLogger mlog;
	private static final String MOZK = "@mozk@ ";
	private static final boolean logFlag = true;
	private static final int logLevel = Log.VERBOSE;

	private MyLogger(String className) {
		this.mClassName = className;
	}

	/**
	 * Caches one logger per class name in sLoggerTable, so repeated calls with the same name
	 * return the same object.
	 */
	private static MyLogger getLogger(String className) {
		MyLogger classLogger = sLoggerTable.get(className);
		if (classLogger == null) {
			classLogger = new MyLogger(className);
			sLoggerTable.put(className, classLogger);
		}

		return classLogger;
	}

	public static MyLogger mLog() {
		if (mlog == null) {
			mlog = new MyLogger(MOZK);
		}

		return mlog;
	}

	/**
	 * Walks frames from the top of the stack: skipping Thread frames drops getStackTrace and
	 * skipping MyLogger frames drops the logging methods, so the first frame left is the caller.
	 * Returns null if no frame remains.
	 */
	private String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			return mClassName + "[ " + Thread.currentThread().getName() + ": "
					+ st.getFileName() + ":" + st.getClassName() + ":"
					+ st.getMethodName() + ":" + st.getLineNumber() + " ]";
		}

		return null;
	}

	public void i(Object str) {

		// With logLevel at VERBOSE (2), INFO (4) > 2 is false, so this logs; a logLevel of WARN
		// would silence i, d and v.
		if (!logFlag || logLevel > Log.INFO) {
			return;
		}
		String name = getFunctionName();
		if (name != null) {
			Log.i(tag, name + " - " + str);
		} else {
			Log.i(tag, str.toString());
		}

	}

	public void d(Object str) {
		if (!logFlag || logLevel > Log.DEBUG) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			Log.d(tag, name + " - " + str);
		} else {
			Log.d(tag, str.toString());
		}

	}

	public void v(Object str) {
		if (!logFlag || logLevel > Log.VERBOSE) {
			return;
		}
		String name = getFunctionName();
		if (name != null) {
			Log.v(tag, name + " - " + str);
		} else {
			Log.v(tag, str.toString());
		}

	}

	public void w(Object str) {
		if (!logFlag || logLevel > Log.WARN) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			Log.w(tag, name + " - " + str);
		} else {
			Log.w(tag, str.toString());
		}

	}

	public void e(Object str) {
		if (!logFlag || logLevel > Log.ERROR) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			Log.e(tag, name + " - " + str);
		} else {
			Log.e(tag, str.toString());
		}
	}

	public void e(Exception ex) {
		if (!logFlag || logLevel > Log.ERROR) {
			return;
		}
		// Writes a fixed "error" text with the exception and no caller prefix.
		Log.e(tag, "error", ex);
	}

	public void e(String log, Throwable tr) {
		// Only logFlag is checked here, so logLevel never silences this method; a null caller
		// description is joined into the text as "null".
		if (!logFlag) {
			return;
		}
		String line = getFunctionName();
		Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}" + "["
				+ mClassName + line + ":] " + log + "\n", tr);
	}
}
