/*
 * Launches the FTMDialog activity on boot-completed, but only when the ril.FTM_MODE system
 * property reads "1".
 */
package com.sec.android.app.servicemodeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

public class FTMDialogBroadcastReceiver extends BroadcastReceiver {

    private final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    
    private final String FTM_MODE_KEY = "ril.FTM_MODE";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BOOT_COMPLETED.equals(intent.getAction())
                && "1".equals(SystemProperties.get(FTM_MODE_KEY, "0"))) {
            Log.i("FTMDialog", "FTM: mode on at boot");
            Intent i = new Intent(context, FTMDialog.class);
            // NEW_TASK is required because a receiver's context has no activity task to start the
            // dialog in.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
