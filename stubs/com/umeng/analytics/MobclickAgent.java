package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;
import java.util.TreeMap;

import standin.CallLog;

/**
 * Stand-in for the Umeng analytics SDK (not served in a form that runs here): 
 * page and event reporting. Each call is logged under the tag Umeng, an event's attributes in key
 * order.
 */
public class MobclickAgent {
    public enum PageMode {
        LEGACY_AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        CallLog.record(UMConfigure.TAG, "setPageCollectionMode", mode);
    }

    public static void onResume(Context context) {
        CallLog.record(UMConfigure.TAG, "onResume");
    }

    public static void onPause(Context context) {
        CallLog.record(UMConfigure.TAG, "onPause");
    }

    public static void onKillProcess(Context context) {
        CallLog.record(UMConfigure.TAG, "onKillProcess");
    }

    public static void onEvent(Context context, String eventId) {
        CallLog.record(UMConfigure.TAG, "onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        CallLog.record(UMConfigure.TAG, "onEvent", eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        CallLog.record(UMConfigure.TAG, "onEvent", eventId, new TreeMap<>(map));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        CallLog.record(UMConfigure.TAG, "onEventValue", eventId, new TreeMap<>(map), du);
    }
}
