/*
 * Stub that reports its call through GedDummyMonitor, which may throw, then returns "ERROR".
 */
package com.sec.android.app.dummy;

public class TelephonyManager {
    public static String getImeiInCDMAGSMPhone() {
        GedDummyMonitor.warnLog("TelephonyManager", "getImeiInCDMAGSMPhone");
        return "ERROR";
    }
}
