/*
 * Logs each call to a placeholder method as class$method, plus an optional message, under the
 * GedDummyMonitor tag, and throws IllegalStateException after logging when the static switch is
 * on.
 */
package com.sec.android.app.dummy;

import com.sec.android.app.modemui.util.LtUtil;

public class GedDummyMonitor {
    /**
     * Shared by all callers; false by default, so calls are only logged.
     */
    public static boolean mOccursFatalIfUseDummy = false;

    public static void warnLog(String className, String methodName) {
        warnLog(className, methodName, "");
    }

    public static void warnLog(String className, String methodName, String msg) throws IllegalStateException {
        LtUtil.log_d("GedDummyMonitor", className + '$' + methodName, msg);
        if (mOccursFatalIfUseDummy) {
            throw new IllegalStateException(className + '$' + methodName + " " + msg);
        }
    }
}
