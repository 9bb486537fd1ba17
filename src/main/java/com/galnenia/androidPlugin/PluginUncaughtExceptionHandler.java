package com.galnenia.androidPlugin;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Keeps uncaught exceptions, and the states reported through saveState, as text files under the
 * path given by Unity; an uncaught exception is then handed on to the previous default handler.
 */
public class PluginUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "PluginUncaughtExceptionHandler";

	/**
	 * Set by the last handler made; until then saveState only logs.
	 */
	private static String filesPath = null;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	public PluginUncaughtExceptionHandler(String filespath) {
		// filesPath is static, so making a second handler redirects every later save, including
		// those from earlier handlers and from saveState.
		filesPath = filespath;
		// Taken at construction, so the crash still reaches the handler that was installed before
		// this one, after the file is written.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		save("crash", ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public static void saveState(Throwable t) {
		Log.w(TAG, t);
		save("state", t);
	}

	private static void save(String kind, Throwable t) {
		if (filesPath == null) {
			return;
		}
		try {
			File dir = new File(filesPath);
			dir.mkdirs();
			// Adding nanoTime keeps two saves in the same millisecond from writing the same file
			// name.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, kind + "_" + System.currentTimeMillis() + "_" + System.nanoTime() + ".txt")));
			t.printStackTrace(writer);
			writer.close();
		} catch (Throwable e) {
			Log.e(TAG, "save failed", e);
		}
	}
}
