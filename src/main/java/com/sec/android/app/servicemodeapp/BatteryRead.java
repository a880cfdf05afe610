/*
 * Shows live battery readings from sysfs files and refreshes them once a second until the activity
 * is destroyed. A Timer fires on its own background thread and only posts a Runnable to mHandler,
 * so the file reads and all TextView updates run on the handler's thread. Each tick reads three
 * files through getValueFromFile. The thermistor and ADC values are shown as raw text, and the
 * voltage is converted to volts. The battery type is a fixed string, and the back button finishes
 * the activity.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryRead extends Activity {

    /**
     * Owned by this activity and cancelled in onDestroy; once cancelled, a Timer cannot take new
     * tasks.
     */
    private Timer mTimer = new Timer();

    private TextView mThemMsg;
    private TextView mVbattMsg;
    private TextView mBatteryLevelMsg;
    private TextView mBatteryTypeMsg;
    private Button mBackButton;

    private final int SECOND = 1000;
    private final int MAX_BUFFER_SIZE = 100;

    private Handler mHandler = new Handler();
    private final String HOUDINI_BATTERY_TYPE = "1440mAh";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_main);

        mThemMsg = (TextView)findViewById(R.id.them_val);
        mVbattMsg = (TextView)findViewById(R.id.vbatt_val);
        mBatteryLevelMsg = (TextView)findViewById(R.id.bat_level_val);
        mBatteryTypeMsg = (TextView)findViewById(R.id.bat_type_val);
        mBackButton = (Button)findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(mClicked);

        // The first tick comes after one second and then one every second. The TimerTask itself
        // touches no views; it hands the work to mHandler so the reads and setText calls happen on
        // the thread that built the handler.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            printCurrentBatteryInfo();
                        } catch (IOException e) {
                            Log.e("Error",e.toString());
                        }
                    }
                });
            }
        }, SECOND, SECOND);

    } // onCreate


    /**
     * Runs on each tick, reading all three files every time. If a file read returns null, the
     * matching view is set to null text, except the voltage, which falls back to 0.
     */
    private void printCurrentBatteryInfo() throws IOException {
        String battThemADC;
        String battVbattADC;
        String battLevel;
        String strTemp;
        StringBuilder sb = new StringBuilder();
        Float temp = Float.valueOf(0);

        battThemADC = getValueFromFile("sys/class/power_supply/battery/batt_therm");
        battVbattADC = getValueFromFile("sys/class/power_supply/battery/batt_adc_comp");
        strTemp = getValueFromFile("sys/class/power_supply/battery/batt_voltage_comp");
        // Divides by 1000 and labels the result in volts, so a file holding 3850 shows as "3.85
        // V". A missing or empty file shows as "0.0 V".
        if (strTemp != null)
            temp = Float.parseFloat(strTemp)/1000;
        battLevel = sb.append(temp+ " V").toString();

        mThemMsg.setText(battThemADC);
        mVbattMsg.setText(battVbattADC);
        mBatteryLevelMsg.setText(battLevel);
        mBatteryTypeMsg.setText(HOUDINI_BATTERY_TYPE);
    }


    /**
     * Makes one read of at most 100 bytes and drops the last byte read. For example, "3850\n"
     * gives n=5 and returns "3850". A file holding only "\n" returns an empty string. At end of
     * file read returns -1, so value stays null. Longer content is cut at 100 bytes and then loses
     * its hundredth byte.
     */
    private String getValueFromFile(String path) throws IOException {
        File batteryInfoFile = null;
        InputStream batteryInputStream = null;
        String value = null;
        int n;
        byte[] buff = new byte[MAX_BUFFER_SIZE];

        for (n=0; n < MAX_BUFFER_SIZE; n++)  //clear buffer
            buff[n] = 0;

        try {
            batteryInfoFile = new File(path);
            batteryInputStream = new FileInputStream(batteryInfoFile);

            n = batteryInputStream.read(buff);

            if (n > 0)
                value = new String(buff, 0, n-1);  //n-1, remove character '\n'

        } catch (FileNotFoundException e) {
            // Only a missing file is handled here, and the method then returns null, as it does
            // for an empty file. Other
            // IOExceptions reach the caller, where the posted Runnable logs them.
            e.printStackTrace();
            Log.e("BatteryRead", "IOException : " + e);
        } finally {
            // Closing in finally releases the file on every path, which matters because this runs
            // once a second.
            if (batteryInputStream != null) {
                try {
                    batteryInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }



    /**
     * Stops future timer ticks; the Runnables they post are what update the views.
     */
    public void onDestroy(){
        super.onDestroy();
        mTimer.cancel();
    }

    /**
     * Reacts only when the clicked view is the back button, even if it is attached elsewhere.
     */
    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == mBackButton)
                BatteryRead.this.finish();
        }

    };

}
