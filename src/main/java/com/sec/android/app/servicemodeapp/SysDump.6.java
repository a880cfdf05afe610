package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SysDump extends Activity implements View.OnTouchListener {

    /**
     * Read once per process. Trimmed so stray spaces in the property don't break the "KOREA"
     * comparison.
     */
    private static String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();

    private long dumpstate_file_len;

    private AlertDialog.Builder builder;

    private String sysdump_time;

    private String version_name = "";

    private Button mAPCPLog;
    private Button mModemLog;
    private Button mCopyToSdcard;
    private Button mCopyDump;
    private Button mDeleteDump;

    private boolean newActivityCalled = false;
    private boolean bLeaveHint = false;
    private Button mSilentLog;

    private String inFile_dumpState;

    private ProgressDialog progressDialog;

    public String mCurrentRemoteRunningItem = null;
    public boolean mIsRemoteMode = false;
    public boolean mIsNotiMode = false;
    private ConcurrentLinkedQueue<Integer> mTaskQueue = null;
    private BroadcastReceiver mRemoteServerBroadcastReceiver = null;

    private void sendResultResponse(String result) {
        Log.i("SysDump", "sendBroadcast result = " + result);
        // Replies go out only in remote mode. A local run still logs the result but broadcasts
        // nothing.
        if (mIsRemoteMode == false) {
            Log.i("SysDump", "sendBroadcast not in remote mode");
            return;
        }
        Intent i = new Intent("com.sec.android.app.servicemodeapp.sysdump_res");
        i.putExtra("what_item", mCurrentRemoteRunningItem);
        i.putExtra("result", result);
        if (mIsNotiMode) {
            Log.d("SysDump", "response to servicemodeapp");
            i.setPackage("com.sec.android.app.servicemodeapp");
        } else {
            Log.d("SysDump", "response to factory");
            i.setPackage("com.sec.factory");
        }
        // Only receivers holding this permission get the reply. The package is pinned to the
        // caller chosen by the "noti" flag.
        sendBroadcast(i, "com.sec.factory.permission.KEYSTRING");
        // Each reply consumes the pending item, so a later reply cannot repeat the same item name.
        mCurrentRemoteRunningItem = null;
    }
    private synchronized void registerRemoteController() {
        Log.i("SysDump", "registerRemoteController");
        // onNewIntent can call this again. Dropping the old receiver first keeps exactly one
        // receiver registered.
        if (mRemoteServerBroadcastReceiver != null) {
            unregisterRemoteController();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.android.app.servicemodeapp.sysdump_run");

        mRemoteServerBroadcastReceiver = new BroadcastReceiver() {
            String TAG = "SysDump.RemoteController";
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.sec.android.app.servicemodeapp.sysdump_run".equals(action)) {
                    String item = intent.getStringExtra("what_item");
                    if (item == null) {
                        Log.w(TAG, "wrong arguments no item name");
                        return;
                    }
                    if(mClicked == null) {
                        Log.w(TAG,"mClicked is null");
                        return;
                    }
                    if (isFinishing()) {
                        Log.w(TAG, "SysDump finished already");
                        return;
                    }
                    Log.i("SysDump","onReceive item = "+item);
                    // A new command replaces whatever progress dialog is showing before the
                    // matching button action runs.
                    hideProgressDialog();
                    if ("run_ap_dump".equals(item)) {
                        mClicked.onClick(mCopyDump);
                    } else if ("run_cp_dump".equals(item)) {
                        mClicked.onClick(mModemLog);
                    } else if ("run_apcp_dump".equals(item)) {
                        mClicked.onClick(mAPCPLog);
                    } else if ("run_sd_copy".equals(item)) {
                        mClicked.onClick(mCopyToSdcard);
                    } else if ("run_delete".equals(item)) {
                        // The reply is sent before the delete runs. The screen then closes, so no
                        // later reply would be sent for this item.
                        sendResultResponse("OK");
                        mClicked.onClick(mDeleteDump);
                        checkAndFinishSysDump();
                        return;
                    } else if ("run_silent_log_on".equals(item)) {
                        String retString = String.valueOf(SystemProperties.get("dev.silentlog.on"));
                        if(retString == null) {
                            sendResultResponse("NG");
                            checkAndFinishSysDump();
                            return;
                        } else {
                            // If silent log is already on, the reply is OK and nothing is toggled.
                            // Only the "off" state falls through to press the button.
                            if (retString.equalsIgnoreCase("On")){
                                sendResultResponse("OK");
                                checkAndFinishSysDump();
                                return;
                            }
                        }
                        mCurrentRemoteRunningItem = null;
                        sendResultResponse("OK");
                        mClicked.onClick(mSilentLog);
                        // The screen stays open after switching silent log on. Only the "off" and
                        // "kill" paths close it.
                        return;
                    } else if ("run_silent_log_off".equals(item)) {
                        String retString = String.valueOf(SystemProperties.get("dev.silentlog.on"));
                        if(retString == null) {
                            sendResultResponse("NG");
                            checkAndFinishSysDump();
                            return;
                        } else {
                            if (retString.equalsIgnoreCase("On")){
                                // The button is pressed only when silent log is on. The 7 second
                                // wait runs on the receiver thread before the reply and close.
                                mClicked.onClick(mSilentLog);
                                try {
                                    Thread.sleep(7000);
                                } catch (InterruptedException e) { }
                            }
                        }
                        sendResultResponse("OK");
                        checkAndFinishSysDump();
                        return;
                    } else if ("kill".equals(item)) {
                        sendResultResponse("OK");
                        checkAndFinishSysDump();
                        return;
                    }
                    // Only the dump and copy items reach here, plus any unrecognised name. The
                    // item is kept so that a later sendResultResponse can report it.
                    mCurrentRemoteRunningItem = item;
                }
            }
        };
        // Commands are accepted only from senders holding the same permission that replies are
        // sent with.
        registerReceiver(mRemoteServerBroadcastReceiver, filter,
                "com.sec.factory.permission.KEYSTRING", null);
    }
    /**
     * The queue exists only after remote mode was switched on. Outside it, adding is a no-op.
     */
    private void addToTaskQueue(int task) {
        if (mTaskQueue == null) {
            Log.d("SysDump", "addToTaskQueue not in remote mode");
            return;
        }
        Log.d("SysDump", "addToTaskQueue task = " + task);
        mTaskQueue.add(task);
    }
    private boolean removeTaskInQueue(int task) {
        if (mTaskQueue == null) {
            Log.d("SysDump", "removeTaskInQueue not in remote mode");
            return false;
        }
        Log.d("SysDump", "removeTaskInQueue task = " + task);
        // The int is boxed, so this removes one equal element rather than an index. If the task
        // was queued twice, one copy stays.
        if(mTaskQueue.remove(task)) {
            Log.d("SysDump", "removeTaskInQueue removed success");
            return true;
        }
        return false;
    }

    private boolean isEmptyTaskQueue() {
        // Outside remote mode this reports "not empty", so callers never treat a missing queue as
        // finished.
        if (mTaskQueue == null) {
            Log.d("SysDump", "isEmptyTaskQueue not in remote mode");
            return false;
        }
        if (mTaskQueue.isEmpty()) {
            Log.d("SysDump", "isEmptyTaskQueue return true");
            return true;
        }
        return false;
    }

    private synchronized void unregisterRemoteController() {
        Log.i("SysDump", "unregisterRemoteController");
        if(mRemoteServerBroadcastReceiver != null) {
            unregisterReceiver(mRemoteServerBroadcastReceiver);
            Log.i("SysDump", "unregisterRemoteController, unregisterReceiver done");
        }
        // Cleared even when nothing was registered, so a later register call starts fresh.
        mRemoteServerBroadcastReceiver = null;
    }

    /**
     * Switching remote mode off does not unregister the receiver or drop the queue. "noti" is
     * re-read on every intent.
     */
    private void remoteSetting(Intent data) {
        mIsRemoteMode = data.getBooleanExtra("remote", false);
        if (mIsRemoteMode) {
            Log.i("SysDump", "remote mode on");
            mTaskQueue = new ConcurrentLinkedQueue<Integer>();
            registerRemoteController();
            // READY is sent only after the receiver is live, so a command sent in response is not
            // lost.
            sendBroadcast(new Intent("com.sec.android.app.servicemodeapp.READY"));
        }
        mIsNotiMode = data.getBooleanExtra("noti", false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        updateMdlogButton();
        // The builder exists only between onResume and onPause. ResultMessage shows nothing while
        // paused.
        builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault );
        mHandler.removeMessages(1032);
        Log.d("SysDump","onResume");
        // Message 1032 is re-armed for 600000 ms (10 minutes) on each resume and cancelled in
        // onPause.
        mHandler.sendEmptyMessageDelayed(1032, 600000L);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        remoteSetting(intent);
    }
    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        bLeaveHint = true;
    }

    @Override
    protected void onPause() {
        builder = null;
        super.onPause();
        Log.d("SysDump","onPause");
        mHandler.removeMessages(1032);
        // Leaving with Home closes the screen, unless this class flagged that it launched another
        // activity. That flag lasts for one pause only.
        if(bLeaveHint && !newActivityCalled)
            finish();
        newActivityCalled = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_BACK) {
            // In KOREA, Home and Back are swallowed while the progress dialog shows. Otherwise the
            // screen is checked for closing and the key still goes to the default handler.
            if("KOREA".equals(mCountryCode)
                    && progressDialog != null
                    && progressDialog.isShowing()) {
                return true;
            }
            checkAndFinishSysDump();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ResultMessage(String ResultMsg)
    {
        if(builder != null) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Dump Result");
            builder.setMessage(ResultMsg);
            builder.setNeutralButton(android.R.string.ok, null);
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            setDialogToCenter(alert);
            /* keep the screen on while the result is shown */
            Window window = alert.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            alert.show();
        }
    }

    private void infoModemLog()
    {
        ResultMessage("GET MODEM LOG SUCCESS! \n"
                    + " Please copy to SDcard with other Menu Button.");
    }

    private void infoModemLogTMO()
    {
        ResultMessage("Please copy to SDcard with"
                + " 'Copy Log to sdcard' Button");
    }

    private void infoLog()
    {
        // The path must match the name the dump was written under: version_name followed by
        // sysdump_time.
        inFile_dumpState = "/data/log/dumpState_" + version_name + sysdump_time + ".log";
        File dp_f = new File(inFile_dumpState);
        if (dp_f.exists()) {
            dumpstate_file_len = dp_f.length();
            StringBuilder strbld_info = new StringBuilder();
            strbld_info.append("Saved Location :\n").append(dp_f.getAbsoluteFile()).append("\n(")
                    .append(dumpstate_file_len/1024).append("Kb)\n");
            // A file under 1024 bytes is taken to mean dumpstate is still writing it.
            if(dumpstate_file_len < 1024) {
                strbld_info.append("dumpstate is still running.\n");
                strbld_info.append("Please retry to get dumpstate about 2 minutes later.\n");
            }

            ResultMessage(strbld_info.toString());
        } else {
            ResultMessage("dumpState fail!");
        }
    }

    private void infoLogAll()
    {
        inFile_dumpState = "/data/log/dumpState_" + version_name +sysdump_time + ".log";

        File dp_f = new File(inFile_dumpState);
        if (dp_f.exists()) {
            dumpstate_file_len = dp_f.length();
            StringBuilder strbld_info = new StringBuilder();
            strbld_info.append("Saved Location :\n").append(dp_f.getAbsoluteFile()).append("\n(")
                       .append(dumpstate_file_len/1024).append("Kb)\n");
            strbld_info.append("Modem log files : \n");
            strbld_info.append("/data/log/err/AENEAS_TRACE_###.bin\n");
            strbld_info.append("/data/log/err/MA_TRACE_###.bin\n");
            ResultMessage(strbld_info.toString());
        } else {
            ResultMessage("dumpState fail! ");
        }
    }

    public boolean isFolderDeleteSkipRequired(String file_path)
    {
        // These are exact string matches. "/data/log/err/" with a trailing slash is not protected.
        if(file_path.equals("/data/log/wifi")
        || file_path.equals("/data/misc/bluetooth/logs")
        || file_path.equals("/data/log/err")
        || file_path.equals("/data/log/core")
        || file_path.equals("/data/vendor/aee_exp")
        || file_path.equals("/data/log/batterystats")
        || file_path.equals("/data/log/cooldown"))
        {
            Log.e("SysDump", "isFolderDeleteSkipRequired path : " + file_path);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Protected folders are never removed. Their contents are cleared, except for the bluetooth
     * and err folders, which are left whole. "/data/log" itself always survives.
     */
    public void deleteDirectory(String file_path) {
        Log.d("SysDump", "deleteDirectory : " + file_path);
        try {
            String[] fileList;
            File f = new File(file_path);
            fileList = f.list();
            if (fileList != null && fileList.length != 0)
            {
                for (int loop = 0; loop < fileList.length; loop++) {
                    File temp = new File(file_path + File.separator + fileList[loop]);
                    if (temp.isDirectory()) {
                        if(isFolderDeleteSkipRequired(temp.getPath()))
                        {
                            // protected folders keep themselves; bt and err keep their contents too
                            if ("/data/misc/bluetooth/logs".equals(temp.getPath())
                            || "/data/log/err".equals(temp.getPath()))
                            {
                                Log.w("SysDump", "skip the bt folder for deleting log");
                                Log.w("SysDump", "skip the err folder for deleting log");
                            } else {
                                deleteDirectory(file_path + File.separator + fileList[loop]);
                            }
                            continue;
                        }

                        // A non-empty folder fails to delete here. The recursive call empties it
                        // and removes it at its end.
                        if (temp.delete() == false) {
                            // not empty
                            deleteDirectory(file_path + File.separator + fileList[loop]);
                        }
                    } else {
                        temp.delete();
                    }
                }
            }
            // Reached also when the listing is null (a missing or unreadable path), in which case
            // only the delete of the path itself is tried.
            if (!file_path.equals("/data/log"))  {
                if(!isFolderDeleteSkipRequired(file_path)) {
                   f.delete();
                }
            }
        } catch (NullPointerException e) {
            Log.d("SysDump", "NullPointerException");
        } catch (Exception ex) {
            Log.d("SysDump", "Unexpected " + ex);
        }
    }

    /**
     * The err folder itself is kept. Only its entries are removed.
     */
    public void deleteErrDirectoryContents(String file_path) {
        Log.d("SysDump", "deleteErrDirectoryContents : " + file_path);
        try {
            String[] fileList;
            File f = new File(file_path);
            fileList = f.list();
            // A null listing throws here and is caught below, so a missing folder just logs.
            for (int loop = 0; loop < fileList.length; loop++) {
                File temp = new File(file_path + File.separator + fileList[loop]);
                if (temp.isDirectory()) {
                    deleteDirectory(file_path + File.separator + fileList[loop]);
                } else {
                    temp.delete();
                }
            }
        } catch (NullPointerException e) {
            Log.d("SysDump", "NullPointerException");
        } catch (Exception ex) {
            Log.d("SysDump", "Unexpected " + ex);
        }
    }

    public void copyDirectory(File srcFile, File destFile) {
        Log.d("SysDump", "copyDirectory : " + srcFile + " / " + destFile);
        if (srcFile.isDirectory()) {
            // Matched against the source path as given. The bluetooth logs are skipped only when
            // reached by this exact path.
            if("/data/misc/bluetooth/logs".equals(srcFile.getPath())) {
                Log.w("SysDump", "skip the bt folder for copying log");
                return;
            }

            if (!destFile.exists())
                destFile.mkdir();

            String files[] = srcFile.list();

            if (files != null && files.length > 0) {
                for (int loop = 0; loop < files.length; loop++) {
                    File src1 = new File(srcFile, files[loop]);
                    File dest1 = new File(destFile, files[loop]);

                    copyDirectory(src1, dest1);
                }
            }
        } else {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);

                int length;
                byte[] byteArray = new byte[1024];
                // read returns -1 at end of file, which ends the loop.
                while ((length = fis.read(byteArray)) > 0) {
                    fos.write(byteArray, 0, length);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                System.err.println("// Exception from");
                Log.d("SysDump", "FileNotFoundException : " + Log.getStackTraceString(e));
            } catch (Exception ex) {
                Log.d("SysDump", "Exception : " + Log.getStackTraceString(ex));
            } finally {
                // Each stream is closed in its own try, so a failed close of the input still
                // closes the output.
                if (fis != null)
                    try {
                        fis.close();
                    } catch (Exception e) {
                        Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
                    }
                if (fos != null)
                    try {
                        fos.close();
                    } catch (Exception e) {
                        Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
                    }
            }
        }
    }
}
