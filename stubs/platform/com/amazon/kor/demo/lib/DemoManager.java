/*
 * Stand-in for the device's retail-demo switch (com.amazon.kor.demo.lib): demo mode is on only when
 * the global device setting device_demo_mode is 1.
 */
package com.amazon.kor.demo.lib;

import android.content.Context;
import android.provider.Settings;

public class DemoManager {
    private final Context mContext;

    public DemoManager(Context context) {
        mContext = context;
    }

    public boolean isDemo() {
        return Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.DEVICE_DEMO_MODE, 0) == 1;
    }
}
