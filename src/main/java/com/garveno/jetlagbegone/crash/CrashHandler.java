package com.garveno.jetlagbegone.crash;

import android.content.Context;
import android.util.Log;

import com.garveno.jetlagbegone.util.AppLog;

/**
 * Records each exception handed to it, with its stack trace, in the app log.
 * Every activity sets it as the default handler and calls it with the
 * exceptions it catches. Called with a caught exception, it returns without
 * ending the app; as the default handler, it then hands the exception on to
 * the platform's handler, which ends the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final String source;
	private final Thread.UncaughtExceptionHandler platformHandler;

	public CrashHandler(Context context) {
		this.source = context.getClass().getSimpleName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// If a CrashHandler is already the default, its saved platform handler is taken over. One
		// handler per activity therefore never chains to another and never logs a crash twice.
		this.platformHandler = current instanceof CrashHandler ? ((CrashHandler) current).platformHandler : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		AppLog.log("Crash - " + source
				+ " on thread " + thread.getName() + ": "
				+ Log.getStackTraceString(throwable));
		// Only the installed default hands the exception on. A direct call with a caught
		// exception, or a handler since replaced, only logs.
		if (Thread.getDefaultUncaughtExceptionHandler() == this && platformHandler != null) {
			platformHandler.uncaughtException(thread, throwable);
		}
	}
}
