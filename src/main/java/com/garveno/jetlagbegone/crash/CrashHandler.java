package com.garveno.jetlagbegone.crash;

import android.content.Context;
import android.util.Log;

import com.garveno.jetlagbegone.util.AppLog;

/**
 * Records each exception handed to it, with its stack trace, in the app log.
 * Every activity sets it as the default handler and calls it with the
 * exceptions it catches; it returns without ending the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;

	public CrashHandler(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		AppLog.log("Crash - " + context.getClass().getSimpleName()
				+ " on thread " + thread.getName() + ": "
				+ Log.getStackTraceString(throwable));
	}
}
