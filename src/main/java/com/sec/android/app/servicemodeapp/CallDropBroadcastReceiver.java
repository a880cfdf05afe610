/*
 * Keeps a rolling log of call drop reports, newest first and capped at forty lines. On each
 * matching broadcast it stamps the intent's log text with the current time, reads up to forty
 * existing lines into the instance array, and deletes the file. It then rewrites the file with the
 * new entry followed by the older lines. The fields are written and read within a single onReceive
 * call.
 */
package com.sec.android.app.servicemodeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallDropBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "CallDropBroadcastReceiver";
    private final String CALL_DROP = "com.android.action.CALL_DROP";
    private final String CALLDROP_FILEPATH = "data/log/CallDropInfoLog.txt";
    /**
     * Upper bound on stored lines; also sets the size of the read buffer.
     */
    private final int MAX_SAVE_COUNT = 40;

    private boolean isFileExist;
    /**
     * Holds lines read from the existing file, newest first; only indices below the current call's
     * totalLine are meaningful.
     */
    private String[] allCallDrop_info = new String[MAX_SAVE_COUNT];
    private String newCallDrop_Info;

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(CALL_DROP)) {
            int totalLine = 0;
            FileReader fileReader = null;
            BufferedReader bufReader = null;
            File logFile = new File(CALLDROP_FILEPATH);
            FileOutputStream outputStream = null;
            // The pattern gives a 24-hour timestamp of the form year.month.day hour:minute:second,
            // with a fixed Korean locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
            Date currentTime = new Date();

            String cTime = formatter.format(currentTime);
            // If the "calldrop_log" extra is absent, Java string concatenation writes the text
            // "null" after the comma.
            newCallDrop_Info = cTime + "," + intent.getStringExtra("calldrop_log");

            isFileExist = logFile.exists();

            if (isFileExist) {
                try {
                    fileReader = new FileReader(CALLDROP_FILEPATH);
                    bufReader = new BufferedReader(fileReader);

                    String strLine;
                    // The count is checked before reading, so no further line is read once the
                    // array is full, and lines past forty are never kept.
                    while (totalLine < MAX_SAVE_COUNT
                            && (strLine = bufReader.readLine()) != null) {
                        allCallDrop_info[totalLine] = strLine;
                        totalLine++;
                    }
                    // Deleting first means the append-mode stream below starts a fresh file, so
                    // the rewrite replaces the old contents instead of adding to them.
                    logFile.delete();

                } catch (FileNotFoundException fe) {
                    Log.e(TAG, "Read FileNotFoundException: " + fe.getMessage());
                } catch (IOException e) {
                    Log.e(TAG, "Read IOException: " + e.getMessage());
                } finally {
                    try {
                        if (fileReader != null)
                            fileReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Read fileReader Close IOException: "
                                + e.getMessage());
                    }
                    try {
                        if (bufReader != null)
                            bufReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Read bufReader Close IOException: "
                                + e.getMessage());
                    }
                }
            }
            // create the file
            try {
                outputStream = new FileOutputStream(CALLDROP_FILEPATH, true);
                outputStream.write(newCallDrop_Info.getBytes());

                int addLine;
                // The new entry takes one slot, so a full buffer keeps only 39 old lines, giving 1
                // + 39 = 40 lines; with 5 old lines, all 5 are kept.
                if (totalLine >= MAX_SAVE_COUNT)
                    addLine = MAX_SAVE_COUNT - 1;
                else
                    addLine = totalLine;

                for (int i = 0; i < addLine; i++) {
                    // The separator goes before each old line, so the file never ends with a
                    // newline.
                    outputStream.write("\n".getBytes());
                    outputStream.write(allCallDrop_info[i].getBytes());
                }

                // Runs as a separate process that is not waited on, leaving the file readable by
                // all and writable only by its owner.
                Runtime.getRuntime().exec("chmod 644 " + CALLDROP_FILEPATH);
            } catch (FileNotFoundException fe) {
                Log.e(TAG, "Write FileNotFoundException: " + fe.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "Write IOException: " + e.getMessage());
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close IOException: " + e.getMessage());
                }
            }
        }
    }
}
