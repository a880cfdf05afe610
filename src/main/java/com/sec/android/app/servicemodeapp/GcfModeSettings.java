/*
 * Shows one button that toggles a mode flag between enabled and disabled, keeping the button label
 * and bGcfMode in step. onCreate sets the starting state and broadcasts it, then each click flips
 * the state and broadcasts again, so receivers get the current value when the screen opens and
 * after every change. Each broadcast carries the action com.sec.android.app.GCF_MODE_ACTION with
 * extra key "gcf_mode" and extra mode "enabled" or "disabled".
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class GcfModeSettings extends Activity {
    private Button mGcfMode;

    private String GcfMode;
    
    private boolean bGcfMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gcf_mode_settings);
        
        // The starting value is fixed here, so the else branch below runs: the label reads "Gcf
        // Mode Disabled" and bGcfMode starts false.
        GcfMode = "Off";
        
        mGcfMode = (Button)findViewById(R.id.gcf_mode);
        
        if("On".equals(GcfMode)) {
            mGcfMode.setText("Gcf Mode Enabled");
            bGcfMode = true;
        }
        else {
            mGcfMode.setText("Gcf Mode Disabled");
            bGcfMode = false;
        }

        String value = (bGcfMode?"enabled" : "disabled");
        
        Intent intent = new Intent("com.sec.android.app.GCF_MODE_ACTION");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state get
        // the broadcast too.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("key", "gcf_mode");
        intent.putExtra("mode", value);
        sendBroadcast(intent);
        // The listener is attached only after the initial broadcast, so a click always follows the
        // first announced state.
        mGcfMode.setOnClickListener(mClicked);
    }

    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {
            if(v.equals(mGcfMode)) {
                if(bGcfMode) {
                    mGcfMode.setText("Gcf Mode Disabled");
                    bGcfMode = false;
                }
                else {
                    mGcfMode.setText("Gcf Mode Enabled");
                    bGcfMode = true;
                }       
                String value = (bGcfMode?"enabled" : "disabled");
                
                Intent intent = new Intent("com.sec.android.app.GCF_MODE_ACTION");
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("key", "gcf_mode");
                intent.putExtra("mode", value);
                sendBroadcast(intent);
            }
        }
    };

    public void onDestroy() {
        super.onDestroy();
    }
}
