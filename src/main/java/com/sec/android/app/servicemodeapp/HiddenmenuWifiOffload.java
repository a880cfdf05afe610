/*
 * Shows and edits two system settings, a Wi-Fi offload mode and its monitoring flag, each stored
 * as 0 or 1. On creation the current values are read into two fields and copied onto a pair of
 * radio buttons and a checkbox. OK copies the controls back into those fields, writes both
 * settings and shows a toast naming the new mode. Cancel closes the screen without writing.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

public class HiddenmenuWifiOffload extends Activity {
    private RadioButton radio_hiddenmenu_disable;
    private RadioButton radio_hiddenmenu_enable;
    private CheckBox checkBox = null;
    private Context mContext = null;
    private int offloadValue = 0;
    private int offloadDebug = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.hiddenmenu_wifioffload);
        radio_hiddenmenu_disable = (RadioButton) findViewById(R.id.radio_hiddenmenu_offload_off);
        radio_hiddenmenu_enable = (RadioButton) findViewById(R.id.radio_hiddenmenu_offload_on);
        checkBox = (CheckBox) findViewById(R.id.offload_logging);

        // Must run after mContext is set, because the loader reads through it; an unset mode
        // setting yields 1, so the enable button starts checked.
        getOffloadValues();
        // Only a stored 1 counts as enabled; any other number, such as 2, selects disable.
        if (offloadValue == 1) radio_hiddenmenu_enable.setChecked(true);
        else radio_hiddenmenu_disable.setChecked(true);
        if (offloadDebug == 1) checkBox.setChecked(true);
        else checkBox.setChecked(false);
        View ok_button = findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v){
                Log.i("HiddenmenuWifiOffload", "OnClickListener");
                offloadDebug = (checkBox.isChecked()? 1 : 0);
                // Taken from the disable button, so offload becomes 1 whenever disable is not
                // checked.
                offloadValue = (radio_hiddenmenu_disable.isChecked()? 0 : 1);
                setOffloadValues();
                if (offloadValue == 0)
                    Toast.makeText(mContext, getResources().getString(R.string.offload_disabled_txt), Toast.LENGTH_SHORT).show();
                else 
                    Toast.makeText(mContext, getResources().getString(R.string.offload_enabled_txt), Toast.LENGTH_SHORT).show();
            }
        });
        View cancel_button = findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v){
                // Skips the writer, so the stored settings stay unchanged.
                finish();
            }
        });
    }
    public void setOffloadValues() {
        try {
            Settings.System.putInt(getContentResolver(), "wifi_use_intelligent_mode", offloadValue);
            Settings.System.putInt(getContentResolver(), "wifi_offload_monitoring", offloadDebug);
        } catch (NumberFormatException e) {
            Log.e("HiddenmenuWifiOffload", "Error setIntelligentMode");
        }
    }
    /**
     * Defaults are 1 for the mode and 0 for monitoring when a setting has never been written.
     */
    public void getOffloadValues() {
        ContentResolver cr = mContext.getContentResolver();
        offloadValue = Settings.System.getInt(cr, "wifi_use_intelligent_mode", 1);
        offloadDebug = Settings.System.getInt(cr, "wifi_offload_monitoring", 0);
    }
}
