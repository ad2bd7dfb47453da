/*
 * Answers whether the device is in demo mode by asking DemoManager once and caching the answer in
 * the instance. setInstance swaps the shared instance, and reset replaces it with a new one, which
 * drops the cached answer.
 */
package com.amazon.weather.util;

import android.content.Context;
import android.util.Log;

import com.amazon.kor.demo.lib.DemoManager;

public class DemoManagerUtil {
	private static final String TAG = DemoManagerUtil.class.getSimpleName();

	private Boolean mDemoMode;
	
	private Boolean mDemoDevice;
	
	
	private static DemoManagerUtil sInstance = new DemoManagerUtil();

	
	private DemoManagerUtil() {
	}
		
	public static void setInstance(DemoManagerUtil util) {
		DemoManagerUtil.sInstance = util;
	}

	public static void reset() {
		DemoManagerUtil.sInstance = new DemoManagerUtil();
	}

	public static DemoManagerUtil getInstance() {
		return sInstance;
	}
	
	/**
	 * Any Throwable from building or querying DemoManager, a missing class included, is logged and
	 * cached as false. A failure is therefore not retried until reset.
	 */
	public boolean isDemo(Context context) {
		if (mDemoMode == null) {
			try {
				DemoManager demoManager = new DemoManager(context);
				mDemoMode = demoManager.isDemo();
			} 
			catch (Throwable t) {
				Log.w(TAG, String.format("Demo manager not available (%s).", t.getMessage()));
				mDemoMode = false;
			}
		}
		return mDemoMode;
	}	
}
