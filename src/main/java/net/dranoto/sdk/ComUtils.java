package net.dranoto.sdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

public   class ComUtils {


	/** Name of the SDK's background HandlerThread */
	private static final String _THREAD_NAME = "OCThread";
	
	private static HandlerThread thread = new HandlerThread(_THREAD_NAME);
	
	static {
		if (thread == null) {
			thread = new HandlerThread(_THREAD_NAME);
		}
		// The thread is started once at class load and never quit. Every Handler below shares its
		// Looper.
		thread.start();
	}

	/**
	 * Runs on the background thread.
	 * 
	 * @param runnable task
	 */
	static final void connThread(final Runnable runnable) {
	    try {
	        new Handler(thread.getLooper()).post(runnable);
	    } catch (Exception e) { // NOPMD
	    }
	}

	/**
	 * Runs on the UI thread, after the queued background work.
	 * 
	 * @param runnable task
	 */
	static final void uiThread(final Runnable runnable) {
	    try {
	        // Posting through the background thread first means the runnable reaches the main
	        // thread only after the tasks already queued by connThread have run.
	        new Handler(thread.getLooper()).post(new Runnable() {
	            @Override
	            public void run() {
	                new Handler(Looper.getMainLooper()).post(runnable);
	            }
	        });
	    } catch (Exception e) { // NOPMD
	    }
	}
	
	@SuppressLint("SimpleDateFormat")
	static final String getDatetime() {
		// A new SimpleDateFormat is built per call because instances are not thread-safe. The time
		// is in the default time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(new Date()).toString();
	}
}
