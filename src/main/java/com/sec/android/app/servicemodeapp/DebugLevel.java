/*
 * Lets the user pick a High, Middle or Low debug level, held as a number in /proc/dump_enable.
 * Each resume reads the file's first line, preselects the matching dialog item and, when a choice
 * is made, writes the new value, reboots the device and finishes. Cancelling the dialog only
 * finishes, without writing anything.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DebugLevel extends Activity {
    private static final String DEBUG_TAG = "DebugLevel";

    @Override
    protected void onResume() {
        // The dialog is built on every resume, so returning to the activity shows it again.
        chooseDebugLevel();
        super.onResume();
    }

    private void chooseDebugLevel() {
        CharSequence[] items = {"High", "Middle", "Low"};
        int checkedItem = 0;
        String debug_level = readOnLine("/proc/dump_enable");
        Log.i(DEBUG_TAG, "debug level : " + debug_level);
        // The line must be a decimal integer. readOnLine supplies "0" when the file cannot be
        // read, which preselects Low.
        int level = Integer.parseInt(debug_level);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Choos Debug Level");
        // File values map to dialog indexes in reverse: 0 gives Low (2), 1 gives Middle (1), and
        // any other number, such as 2, keeps High (0).
        if (level == 0) {
            checkedItem = 2;
        } else if (level == 1) {
            checkedItem = 1;
        }
        ad.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Writes the inverse mapping: High writes "2", Middle "1" and Low "0", each
                // followed by a newline.
                if (which == 0) {
                    DebugLevel.this.writeFile("/proc/dump_enable", String.valueOf(2) + "\n");
                } else if (which == 1) {
                    DebugLevel.this.writeFile("/proc/dump_enable", String.valueOf(1) + "\n");
                } else if (which == 2) {
                    DebugLevel.this.writeFile("/proc/dump_enable", String.valueOf(0) + "\n");
                }
                dialog.dismiss();
                // The reboot follows the write directly. writeFile only logs failures, so the
                // device reboots even if the new value was not stored.
                DebugLevel.this.rebootDevice();
                DebugLevel.this.finish();
            }
        });
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                DebugLevel.this.finish();
            }
        });
        ad.create().show();
    }

    private void rebootDevice() {
        Log.i(DEBUG_TAG, " - reboot Device");
        ((PowerManager) getSystemService(POWER_SERVICE)).reboot("DebugLevel - rebootDevice");
    }

    /**
     * Returns the trimmed first line of a file, or "0" when the file is missing or unreadable.
     * line starts as "0", so an exception before readLine completes leaves that default. Both
     * readers are closed on every path, and any other Throwable is rethrown after closing.
     */
    private String readOnLine(String fileName) {
        BufferedReader reader = null;
        String line = "0";
        FileReader fr = null;
        try {
            fr = new FileReader(fileName);
            // Uses an 8096-char buffer, though only one line is consumed.
            reader = new BufferedReader(fr, 8096);
            line = reader.readLine();
            try {
                if (fr != null) {
                    fr.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.e(DEBUG_TAG, fileName + "IOException");
            }
        } catch (FileNotFoundException e) {
            Log.e(DEBUG_TAG, fileName + "FileNotFoundException");
            try {
                if (fr != null) {
                    fr.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e2) {
                Log.e(DEBUG_TAG, fileName + "IOException");
            }
        } catch (IOException e) {
            Log.e(DEBUG_TAG, fileName + "IOException");
            try {
                if (fr != null) {
                    fr.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e2) {
                Log.e(DEBUG_TAG, fileName + "IOException");
            }
        } catch (Throwable t) {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e2) {
                Log.e(DEBUG_TAG, fileName + "IOException");
            }
            throw t;
        }
        // An empty file yields no line; treat it as level 0
        if (line == null) {
            return "0";
        }
        return line.trim();
    }

    /**
     * Replaces the file's content with data, because FileWriter(path) truncates. IOExceptions are
     * logged and swallowed, while any other Throwable is rethrown after the writer is closed.
     */
    private void writeFile(String path, String data) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(path);
            fileWriter.write(data);
            try {
                fileWriter.close();
            } catch (IOException e) {
                Log.e(DEBUG_TAG, path + "IOException");
            }
        } catch (IOException e) {
            Log.e(DEBUG_TAG, path + "IOException");
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e2) {
                    Log.e(DEBUG_TAG, path + "IOException");
                }
            }
        } catch (Throwable t) {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e2) {
                    Log.e(DEBUG_TAG, path + "IOException");
                }
            }
            throw t;
        }
    }
}
