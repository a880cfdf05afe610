/*
 * Static logging helper that writes every line under one tag, joining class, method and message
 * into one string and picking the Android log level from a type code. Output is gated by
 * mEnableLogs, and error-level calls are written regardless.
 */
package com.sec.android.app.modemui.util;

import android.util.Log;

public class LtUtil {
    private static final String LOG_TAG = "LcdtestApp";
    private static int counter = 0;
    private static boolean mEnableLogs = true;

    public static void EnableLogs() {
        mEnableLogs = true;
    }

    public static boolean getStateLogs() {
        return mEnableLogs;
    }

    /**
     * Builds e.g. "[Class]USBSettings, [Method]onCreate, [Message]Class create!"; null or empty
     * parts are left out. Type codes 0 to 5 map to debug, error, info, verbose, warn and wtf; any
     * other code writes nothing.
     */
    private static void log(int nType, String strClas, String strFunction, String strMessage) {
        String strTemp = "";
        if (getStateLogs() || nType == 1) {
            if (strClas != null && !strClas.equals("")) {
                strTemp = strTemp + "[Class]" + strClas + ", ";
            }
            if (strFunction != null && !strFunction.equals("")) {
                strTemp = strTemp + "[Method]" + strFunction + ", ";
            }
            if (strMessage != null && !strMessage.equals("")) {
                strTemp = strTemp + "[Message]" + strMessage;
            }
            switch (nType) {
                case 0 :
                    Log.d(LOG_TAG, strTemp);
                    break;
                case 1 :
                    Log.e(LOG_TAG, strTemp);
                    break;
                case 2 :
                    Log.i(LOG_TAG, strTemp);
                    break;
                case 3 :
                    Log.v(LOG_TAG, strTemp);
                    break;
                case 4 :
                    Log.w(LOG_TAG, strTemp);
                    break;
                case 5 :
                    Log.wtf(LOG_TAG, strTemp);
                    break;
                default :
                    break;
            }
        } else {
            // While logging is off, each non-error call is counted and dropped; the eleventh such
            // call resets counter and turns logging back on, without itself being written.
            counter++;
            if (counter > 10) {
                counter = 0;
                EnableLogs();
            }
        }
    }

    public static void log_d(String strClas, String strFunction, String strMessage) {
        log(0, strClas, strFunction, strMessage);
    }

    public static void log_e(String strClas, String strFunction, String strMessage) {
        log(1, strClas, strFunction, strMessage);
    }

    public static void log_i(String strClas, String strFunction, String strMessage) {
        log(2, strClas, strFunction, strMessage);
    }
}
