/*
 * String constants for SharedPreferences names and keys, so that readers and writers spell each
 * one the same way.
 */
package com.valvadex.application.util;

public class SharedPreferencesValues {

    public static String MainKey = "ValvaDex";

    public static String Market = "Market";
    public static String Refresh = "Refresh";

    // Alarm
    public static String IsAlarm = "IsAlarm";
    public static String SetAlarm = "SetAlarm";

    public static String MaxPrice = "MaxPrice";
    public static String MinPrice = "MinPrice";
}
