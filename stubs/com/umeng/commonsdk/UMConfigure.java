package com.umeng.commonsdk;

import android.content.Context;

import standin.CallLog;

/**
 * Stand-in for the Umeng analytics SDK (not served in a form that runs here): 
 * the common configuration. Each call is logged under the tag Umeng.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final String TAG = "Umeng";

    public static void setLogEnabled(boolean enabled) {
        CallLog.record(TAG, "setLogEnabled", enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        CallLog.record(TAG, "setEncryptEnabled", enabled);
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // Only logs; Umeng starts its SDK here.
        CallLog.record(TAG, "init", appkey, channel, deviceType, pushSecret);
    }
}
