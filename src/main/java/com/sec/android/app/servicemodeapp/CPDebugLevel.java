/*
 * Shows toggles for two modem crash-dump settings. The CP ramdump button reads a read-only
 * debug-level property and, when clicked, reboots the device with a reason string carrying the
 * opposite value, so that change arrives only through the reboot. The SSR button is made visible
 * only when its persistent property already holds "1" or "0", and it flips that property in place
 * without a reboot. The activity finishes whenever it is paused.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class CPDebugLevel extends Activity {
    private static final String DEBUG_TAG = "CPDebugLevel";
    private String SSR_RAMDUMP_PROPERTY = "persist.sys.ssr.enable_ramdumps";
    private String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();
    private String mProductShip = String.valueOf(SystemProperties.get("ro.product_ship"));
    private Button mCPRamdump;
    private Button mSsrRamdump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_debug_level);
        this.mCPRamdump = (Button) findViewById(R.id.bt_cp_debug);
        this.mCPRamdump.setOnClickListener(this.mClicked);
        String cpDebugFlag = String.valueOf(getCpRamdumpStatus());
        String ssrRamdump = String.valueOf(SystemProperties.get(this.SSR_RAMDUMP_PROPERTY));
        // The label names the action a click performs. A current level of 0x55FF shows "Off"
        // because clicking moves it to 0x5500.
        if (cpDebugFlag.equals("0x55FF")) {
            this.mCPRamdump.setText("CP ramdump Off");
        } else {
            this.mCPRamdump.setText("CP ramdump On");
        }
        // Any other value, including an unset property, leaves mSsrRamdump null, so the listener's
        // SSR branch can never match.
        if ("1".equals(ssrRamdump) || "0".equals(ssrRamdump)) {
            this.mSsrRamdump = (Button) findViewById(R.id.bt_ssr_ramdump_debug);
            this.mSsrRamdump.setVisibility(View.VISIBLE);
            this.mSsrRamdump.setOnClickListener(this.mClicked);
            if ("1".equals(ssrRamdump)) {
                this.mSsrRamdump.setText("SSR RAMDUMP ON");
            } else {
                this.mSsrRamdump.setText("SSR RAMDUMP OFF");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means the screen is rebuilt each time it is opened, and both
        // properties are read again.
        finish();
    }

    /**
     * API level 28 and later read ro.boot.cp_debug_level, while older releases read
     * ro.cp_debug_level. Either way the raw property text is returned.
     */
    private String getCpRamdumpStatus() {
        String cpRamdumpStatus = "";
        if (Build.VERSION.SDK_INT >= 28) {
            cpRamdumpStatus = String.valueOf(SystemProperties.get("ro.boot.cp_debug_level"));
        } else {
            cpRamdumpStatus = String.valueOf(SystemProperties.get("ro.cp_debug_level"));
        }
        return cpRamdumpStatus;
    }

    /**
     * For example, "0x5500" becomes the reboot reason "cpdebug0x5500". PowerManager.reboot does
     * not return when the reboot succeeds.
     */
    private void doRebootNSaveforCP(String debugcommand) {
        String cpdebugcommand = "cpdebug" + debugcommand;
        Log.i(DEBUG_TAG, "Set cpdebug: " + cpdebugcommand);
        ((PowerManager) getSystemService(POWER_SERVICE)).reboot(cpdebugcommand);
    }

    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == CPDebugLevel.this.mCPRamdump) {
                try {
                    if (CPDebugLevel.this.getCpRamdumpStatus().equalsIgnoreCase("0x55FF")) {
                        CPDebugLevel.this.doRebootNSaveforCP("0x5500");
                    } else {
                        CPDebugLevel.this.doRebootNSaveforCP("0x55FF");
                    }
                } catch (Exception e) {
                    Log.e(CPDebugLevel.DEBUG_TAG, "exceptoin : " + e.toString());
                }
            } else if (v == CPDebugLevel.this.mSsrRamdump) {
                String ssr_ramdump = String.valueOf(SystemProperties.get(CPDebugLevel.this.SSR_RAMDUMP_PROPERTY));
                try {
                    if ("1".equals(ssr_ramdump)) {
                        SystemProperties.set(CPDebugLevel.this.SSR_RAMDUMP_PROPERTY, "0");
                        CPDebugLevel.this.mSsrRamdump.setText("SSR RAMDUMP OFF");
                    } else {
                        SystemProperties.set(CPDebugLevel.this.SSR_RAMDUMP_PROPERTY, "1");
                        CPDebugLevel.this.mSsrRamdump.setText("SSR RAMDUMP ON");
                    }
                } catch (Exception e2) {
                    Log.e("SSR Ramdump", "exceptoin : " + e2.toString());
                }
            }
        }
    };
}
