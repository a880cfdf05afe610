/*
 * Shows a stored total call duration as hours, minutes and seconds when the activity opens.
 * onCreate reads the first four bytes of /efs/imei/total_call_time, or of /efs/total_call_time
 * when the first path does not exist. It combines those bytes into a count of seconds and writes
 * the formatted text into the calltime TextView. If no file can be read, the count stays at zero.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TotalCallTime extends Activity {
    public TotalCallTime() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_call_time);

        // Holds the four raw counter bytes; it stays zero-filled unless a read fills it.
        byte[] buf = new byte[4];
        FileInputStream inputStream = null;
        BufferedInputStream bufferIs = null;
        // Set only after the read returns without throwing, so a failed read skips decoding and
        // the screen shows zero.
        boolean isReadSucceed = false;
        long calltime = 0;
        String currentPath = "/efs/imei/total_call_time";
        File currentFile = new File(currentPath);

        if (!currentFile.exists()) {
            Log.d("TotalCallTime", "File not exists");
            currentPath = "/efs/total_call_time";
            currentFile = new File(currentPath);

            // The fallback path must also be readable; if neither file is usable, nothing is read
            // and zero is shown.
            if (!currentFile.exists() || !currentFile.canRead()) {
                currentFile = null;
            }

            if (currentFile != null) {
                try {
                    inputStream = new FileInputStream(currentFile);
                    bufferIs = new BufferedInputStream(inputStream);

                    bufferIs.read(buf, 0, 4);

                    isReadSucceed = true;
                } catch (IOException e) {
                    Log.e("TotalCallTime", "[Read] " + e);
                    // finish() only asks for the activity to end, so the code below still runs and
                    // sets the text to zero.
                    finish();
                } finally {
                    // The raw and buffered streams are closed separately, each with its own catch,
                    // so a failure closing one still lets the other be closed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e("TotalCallTime", "[Read] " + e);
                        }
                    }

                    if (bufferIs != null) {
                        try {
                            bufferIs.close();
                        } catch (IOException e) {
                            Log.e("TotalCallTime", "[Read] " + e);
                        }
                    }
                }
            }
        } else {
            try {
                inputStream = new FileInputStream(currentFile);
                bufferIs = new BufferedInputStream(inputStream);

                bufferIs.read(buf, 0, 4);

                isReadSucceed = true;
            } catch (IOException e) {
                Log.e("TotalCallTime", "[Read] " + e);
                finish();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("TotalCallTime", "[Read] " + e);
                    }
                }

                if (bufferIs != null) {
                    try {
                        bufferIs.close();
                    } catch (IOException e) {
                        Log.e("TotalCallTime", "[Read] " + e);
                    }
                }
            }
        }

        if (isReadSucceed) {
            // The bytes are little-endian, with buf[0] as the lowest byte, and the 0xff mask
            // undoes sign extension. For example, bytes 0x8D, 0x0E, 0, 0 give 0x0E8D, which is
            // 3725 seconds.
            calltime += 0xff & buf[0];
            calltime += 0xff00 & (buf[1] << 8);
            calltime += 0xff0000 & (buf[2] << 16);
            calltime += 0xff000000 & (buf[3] << 24);
        }

        TextView callTimeView = (TextView) findViewById(R.id.calltime);
        // Splits the seconds into whole hours, then leftover minutes and seconds, so 3725 becomes
        // " 1 h 2 m 5 s".
        callTimeView.setText(" " + String.valueOf(calltime / 3600)
                + " h " + String.valueOf((calltime % 3600) / 60) + " m "
                + String.valueOf((calltime % 3600) % 60) + " s");

    }
}
