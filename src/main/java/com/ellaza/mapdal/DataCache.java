package com.ellaza.mapdal;

/** The engine's map data cache. */
public class DataCache
{
	private static final String TAG = "[DataCache]";

	/** Asks the engine to drop its old data cache. */
	public static void destroyOldCache()
	{
		Logger.i(TAG, "[destroyOldCache]");
		// Like every native call, this holds the engine lock and waits while another thread holds
		// it.
		synchronized (NativeEnv.SyncObject) {
			nativeDestroyOldCache();
		}
	}

	private static native void nativeDestroyOldCache();
}
