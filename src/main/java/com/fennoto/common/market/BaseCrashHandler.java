/*
 * Uncaught-exception handler that logs the error under the activity's simple class name and prints
 * the trace. It then finishes that activity and kills the app's own process.
 */
package com.fennoto.common.market;

import android.os.Process;
import android.util.Log;

final class BaseCrashHandler
		implements Thread.UncaughtExceptionHandler {
	final BaseActivity activity;
	
	// <init>
	BaseCrashHandler(
			final BaseActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void uncaughtException(final Thread thread,
										final Throwable ex) {
		// String.valueOf turns a null message into the text "null", so Log.e always gets a string.
		Log.e(this.activity.getClass().getSimpleName(),
								String.valueOf(ex.getLocalizedMessage()));
		
		ex.printStackTrace();
		
		this.activity.finish();
		
		Process.killProcess(Process.myPid());
	}
}
