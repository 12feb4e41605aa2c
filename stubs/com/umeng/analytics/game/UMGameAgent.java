/*
 * Each method only records its name and arguments for tests to read back; unlike the real agent,
 * nothing is sent to Umeng's analytics service.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import standin.CallLog;

/**
 * Stand-in for the Umeng analytics SDK (not served in a form that runs here): 
 * game reporting: levels, items and payments. Each call is logged under the tag Umeng.
 */
public class UMGameAgent {
    public static void init(Context context) {
        CallLog.record(UMConfigure.TAG, "UMGameAgent.init");
    }

    public static void setPlayerLevel(int level) {
        CallLog.record(UMConfigure.TAG, "setPlayerLevel", level);
    }

    public static void startLevel(String level) {
        CallLog.record(UMConfigure.TAG, "startLevel", level);
    }

    public static void finishLevel(String level) {
        CallLog.record(UMConfigure.TAG, "finishLevel", level);
    }

    public static void failLevel(String level) {
        CallLog.record(UMConfigure.TAG, "failLevel", level);
    }

    public static void pay(double money, double coin, int source) {
        CallLog.record(UMConfigure.TAG, "pay", money, coin, source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        CallLog.record(UMConfigure.TAG, "pay", money, item, number, price, source);
    }

    public static void buy(String item, int number, double price) {
        CallLog.record(UMConfigure.TAG, "buy", item, number, price);
    }

    public static void use(String item, int number, double price) {
        CallLog.record(UMConfigure.TAG, "use", item, number, price);
    }

    public static void bonus(double coin, int trigger) {
        CallLog.record(UMConfigure.TAG, "bonus", coin, trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        CallLog.record(UMConfigure.TAG, "bonus", item, number, price, trigger);
    }
}
