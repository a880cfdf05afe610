package com.sec.android.app.servicemodeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FTMDialogBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action string of the system broadcast sent once the device finishes booting.
     */
    private final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    
    private final String FTM_MODE_KEY = "ril.FTM_MODE";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
