/*
 * Reads the entry names in /data once in onCreate, logging each and joining them one per line into
 * fileListName, then shows that text in a dialog made with the shared builder. When /data isn't a
 * directory, can't be listed or is empty, fileListName stays null and a placeholder message is
 * shown instead. The handler only writes log lines, and the back key finishes the activity.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Scroller;

import com.android.internal.telephony.Phone;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Logs each entry name under /data and shows a dialog with the collected names, or a placeholder
 * when nothing was read.
 */
public class LogFileList extends Activity {
    private Phone phone = null;

    private FileInputStream fis = null;

    private FileOutputStream fos = null;
    
    private File rilLog = null;

    private String fileListName = null;

    private AlertDialog.Builder builder;

    private byte[] buf = new byte[1024];

    private String[] fileList;

    private Scroller mScroller = null;
    
    BufferedInputStream mBis = null;
    
    DataInputStream mDis = null;
    
    BufferedReader in = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_log_list);

        builder = new AlertDialog.Builder(this);

        File dataDir = new File("/data/");

        if (dataDir.isDirectory()) {
            Log.i("LogFileList", "/data is Directory");
            fileList = dataDir.list();
            // list() returns null when the directory can't be read
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // Index 0 starts from an empty string instead of the null initial value, which
                    // concatenation would turn into the text "null"; entries "a" and "b" give
                    // "a\nb\n", each name ending in a newline.
                    fileListName = (i == 0 ? "" : fileListName) + fileList[i] + "\n";
                    Log.i("LogFileList", fileList[i]);
                }
            }
        }
        // Null here means no name was appended, which covers a missing, unreadable or empty
        // directory.
        if (fileListName != null) {
            DisplayMessageDialog(fileListName);
        }
        else {
            DisplayMessageDialog("fileListName is null");
        }

    }

    public void onDestroy() {
        super.onDestroy();
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Codes 1001 and 1009 only log a line; any other what value is ignored.
            switch (msg.what) {
            case 1001: {// callback for tick
                Log.i("LogFileList", "EVENT_TICK!");
                break;
            }
            case 1009:
            {
                Log.i("LogFileList", "Ril dump Success");
                break;
            }
            }
        }
    };

    private void DisplayMessageDialog(String str) {
        builder.setMessage(str);// the string that you want to display
        // A null listener makes OK just dismiss the dialog, and cancelable lets the back key close
        // it as well.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
        builder.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back finishes the activity here, and the event is still passed on to the superclass.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
