package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.IWindowManager;
import android.view.View;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

public class SysDump extends Activity implements View.OnTouchListener {
    private static int mWlanAdvancedDebugState = 0;

    private Messenger mServiceMessenger = null;
    private Messenger mServiceMessenger2 = null;
    private int bindservice_flag = 0;

    private OemCommands mOem = null;

    private boolean isDumpstateRunning = false;

    Timer mCPTimoutTimer = null;

    private Messenger mSvcModeMessenger = new Messenger(mHandler);

    private static final boolean isBroadcom = false;

    /**
     * These properties are read once at class load. Later changes to them are not seen until the
     * process restarts.
     */
    private static final boolean isQcom = SystemProperties.get("ro.boot.hardware").contains("qcom");

    private static final String isBasebandProp = SystemProperties.get("ro.baseband");

    private static final boolean isEOS2 = SystemProperties.get("ro.board.platform", "Unknown").trim()
            .startsWith("EOS2")
            || SystemProperties.get("ro.board.platform", "Unknown").trim().startsWith("u2");

    private static final boolean wifiOnly = "wifi-only".equalsIgnoreCase(SystemProperties.get("ro.carrier", "Unknown").trim())
            || "yes".equalsIgnoreCase(SystemProperties.get("ro.radio.noril", "no").trim());

    private static final boolean isShipBuild = "true".equals(SystemProperties.get("ro.product_ship", "false").trim());

    private static final boolean isUserTrial = "TRUE".equals(SystemProperties.get("ro.user_trial", "FALSE").trim());

    public static Context mContext = null;
    private static final Object mKey_sync = new Object();
    public static StorageManager mStorageManager = null;
    public static String mExtSdcardRoot = "/storage/extSdCard";
    public static boolean mSdCardMounted = false;

    private static String sDropDumpOn = SystemProperties.get("sys.dropdump.on", "Off").trim();

    public static void isMountedStateCheck(Context context) {
        String key = SystemProperties.get("vold.decrypt", "");
        // While the framework is in this minimal decryption state, the method returns at once and
        // mSdCardMounted keeps its old value.
        if ("trigger_restart_min_framework".equals(key)) {
            return;
        }
        // Creates the StorageManager lazily under mKey_sync, so concurrent callers share one
        // instance.
        synchronized (mKey_sync) {
            if (mStorageManager == null) {
                mStorageManager = (StorageManager)context.getSystemService("storage");
            }
        }
        StorageVolume[] storageVolumeList = mStorageManager.getVolumeList();
        int length = storageVolumeList.length;
        mSdCardMounted = false;
        for (int i = 0; i < length; i++) {
            StorageVolume storageVolume = storageVolumeList[i];
        }
    }

    /**
     * Reads at most 2 bytes into buf, so buf needs room for 2. Returns the byte count, 0 if
     * opening or reading throws, and -1 if the file is empty.
     */
    public int getSysfsFile(String filePath, byte[] buf) {
        FileInputStream reader = null;
        int sizeReadBytes = 0;
        try {
            try {
                Log.i("SysDump", "getSysfsFile() called!");
                reader = new FileInputStream(filePath);
              Log.i("SysDump","FileInputStream success!"); 
              sizeReadBytes = reader.read(buf, 0, 2);
              Log.i("SysDump", "read success!");
            } catch (IOException e) {
              e.printStackTrace();
              Log.i("SysDump", "file reading error");
            }
            return sizeReadBytes;
        } finally {
          if( null != reader ) {
            try {
              reader.close();
            } catch (IOException ex) {
              ex.printStackTrace();
              Log.i("SysDump", "close error");
            }
          }
          Log.i("SysDump","close success!");
        }
    }

    /**
     * Writes all of buf. Errors are only logged, and the caller gets no result.
     */
    public void setSysfsFile(String filePath, byte[] buf) {

      FileOutputStream fos = null;
      try {
        try {
          Log.i("SysDump","setSysfsFile() called!"); 
          fos = new FileOutputStream(filePath);
          Log.i("SysDump","FileOutputStream success!"); 
          fos.write(buf);
          Log.i("SysDump","write success!"); 
        } catch (IOException e) {
          e.printStackTrace();
          Log.i("SysDump","file writing error"); 
        }
      } finally {
        if( null != fos ) {
          try {
            fos.close();
          } catch (IOException ex) {
            ex.printStackTrace();
            Log.i("SysDump","close error"); 
          }
        }
        Log.i("SysDump","close success!"); 
      }
    }

    /**
     * Runs the string through sh -c, so shell syntax such as & and pipes works. It blocks until
     * the shell exits. Returns 1 whatever the command's exit status, and -1 only if exec or the
     * wait fails. isDumpstateRunning is set to true here and not cleared in this method.
     */
    int DoShellCmd(String ShellCmd) {
        isDumpstateRunning = true;
        String temp_str = "/system/bin/sh";
        String temp_str2 = "-c";
        Log.i("SysDump", "DoShellCmd : " + ShellCmd);
        String[] temp_Result = new String[]{temp_str, temp_str2, ShellCmd};
        try {
            Log.i("SysDump", "exec command");
            Runtime.getRuntime().exec(temp_Result).waitFor();
            Log.i("SysDump", "exec done");
        } catch (IOException e) {
            Log.e("SysDump", "DoShellCmd - IOException");
            return -1;
        } catch (SecurityException e) {
            Log.e("SysDump", "DoShellCmd - SecurityException");
            return -1;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -1;
        }
        Log.i("SysDump", "DoShellCmd done: " + ShellCmd);
        return 1;
    }

    /**
     * Same as DoShellCmd, but leaves isDumpstateRunning untouched.
     */
    int ExecuteShellCmd(String ShellCmd) {

        String temp_str = "/system/bin/sh";
        String temp_str2 = "-c";
        Log.i("SysDump", "ExecuteShellCmd : " + ShellCmd);
        String[] temp_Result = new String[]{temp_str, temp_str2, ShellCmd};
        try {
            Log.i("SysDump", "exec command");
            Runtime.getRuntime().exec(temp_Result).waitFor();
            Log.i("SysDump", "exec done");
        } catch (IOException e) {
            Log.e("SysDump", "ExecuteShellCmd - IOException");
            return -1;
        } catch (SecurityException e) {
            Log.e("SysDump", "ExecuteShellCmd - SecurityException");
            return -1;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -1;
        }
        Log.i("SysDump", "ExecuteShellCmd done: " + ShellCmd);
        return 1;
    }

    /**
     * Uses the SPRD command builder on SPRD models. If the builder returns null, this only logs,
     * and no request is sent.
     */
    private void SendData_Silentlog(boolean mStartSilentlog) {
        byte[] caller_command = null;
        if (isSprdModel()) {
            caller_command = mOem.StartSilentDataSPRD(mStartSilentlog);
        } else {
            caller_command = mOem.StartSilentData(mStartSilentlog);
        }
        if (caller_command == null) {
            Log.i("SysDump", " err - data is NULL");
            return;
        }
        invokeOemRilRequestRaw(caller_command, mHandler
                .obtainMessage(1009));
    }

    private void SendData(int msg) {
        byte[] caller_command = null;
        int caller_WHAT = -1;

        // messages 19 and 20 reuse the dump data of messages 18 and 3
        int sysDumpMsg = msg;
        if (msg == 19) {
            sysDumpMsg = 18;
        } else if (msg == 20) {
            sysDumpMsg = 3;
        }

        // This applies to both 18 and 19. The trailing & puts sprdSleepLog in the background, so
        // ExecuteShellCmd's waitFor returns as soon as the shell exits, not when the log ends.
        if (sysDumpMsg == 18 && isSprdModel()) {
            Log.i("SysDump", "Starting sprdSleepLog");
            ExecuteShellCmd("/system/bin/sprdSleepLog &");
        }

        caller_command = mOem.StartSysDumpData(sysDumpMsg);
        if (caller_command == null) {
            Log.i("SysDump", " err - data is NULL");
            return;
        }

        // Reply codes follow the original msg, not sysDumpMsg, so 19 and 20 send the same dump
        // data as 18 and 3 but come back as 1016 and 1015. Any msg not listed keeps -1 and nothing
        // is queued or sent.
        if (msg == 1
                || msg == 2
                || msg == 12
                || msg == 13
                || msg == 22
                || msg == 23) {
            caller_WHAT = 1009;
        } else if (msg == 3) {
            caller_WHAT = 1005;
        } else if (msg == 20) {
            caller_WHAT = 1015;
        } else if (msg == 19) {
            caller_WHAT = 1016;
        } else if (msg == 18) {
            caller_WHAT = 1014;
        } else if (msg == 9) {
            caller_WHAT = 1012;
        } else if (msg == 6) {
            caller_WHAT = 1010;
        } else if (msg == 11) {
            caller_WHAT = 1011;
        } else if (msg == 21) {
            caller_WHAT = 1017;
        } else if (msg == 26) {
            caller_WHAT = 1021;
        } else if (msg == 27) {
            caller_WHAT = 1022;
        }

        // The task is queued before the request goes out, so it is already in the queue when the
        // reply message arrives.
        if (caller_WHAT != -1) {
            addToTaskQueue(caller_WHAT);

            invokeOemRilRequestRaw(caller_command, mHandler
                    .obtainMessage(caller_WHAT));
        }
    }

    private void connectToRilService() {

        Log.i("SysDump", "connect To Ril service");

        Intent i = new Intent();

        // When ril-daemon1 is running, SecPhoneService2 is bound as well, and both bindings share
        // mSecPhoneServiceConnection. SecPhoneService is bound in either case.
        if ("running".equals(SystemProperties.get("init.svc.ril-daemon1", "stopped").toLowerCase())) {
            connectToRilService2();
            i.setClassName("com.sec.phone",
                    "com.sec.phone.SecPhoneService");
            Log.i("SysDump", "com.sec.phone.SecPhoneService");
        } else {
            i.setClassName("com.sec.phone",
                    "com.sec.phone.SecPhoneService");
        }

        bindService(i, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void connectToRilService2() {

        Log.i("SysDump", "connect To Ril service2");
        Intent i = new Intent();
        i.setClassName("com.sec.phone",
                "com.sec.phone.SecPhoneService2");
        Log.i("SysDump", "com.sec.phone.SecPhoneService2");
        bindService(i, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void invokeOemRilRequestRaw(byte[] data, Message msg) {

        final int MAX_COMMAND_SEND_CNT = 10;

        Bundle bundle = msg.getData();

        // The raw command travels in the message bundle under the key "request".
        bundle.putByteArray("request", data);
        msg.setData(bundle);

        // Replies from the service come back through mSvcModeMessenger, which wraps mHandler.
        msg.replyTo = mSvcModeMessenger;

        // While bindservice_flag is not 1, this waits 200 ms per try. That gives the binding about
        // 2 seconds (10 x 200 ms) before the request is dropped without an error.
        for (int i = 0; i < MAX_COMMAND_SEND_CNT; i++) {

            try {
                if (bindservice_flag == 1) {

                    // A 1012 request goes to the second messenger first, when one exists, and then
                    // always to the first.
                    if (msg.what == 1012
                            && mServiceMessenger2 != null) {
                        mServiceMessenger2.send(msg);
                    }
                    mServiceMessenger.send(msg);
                    return;
                } else {
                    try {
                        Log.i("SysDump", "mServiceMessenger is NULL");
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } catch (RemoteException e) {
                break;
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
        }

        // This is reached only when nothing was sent: all tries used up, or a RemoteException or
        // NullPointerException. A successful send returns above and leaves the timer running.
        if (mCPTimoutTimer != null) {
            mCPTimoutTimer.cancel();
        }
    }

    private void SendData_Silentlog_CP2(boolean start) {

        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
        try {
            dataOutputStream.writeByte(0x01);
            dataOutputStream.writeByte(0x01);
            dataOutputStream.writeShort(0x0008);
            dataOutputStream.writeByte(0x04);
            dataOutputStream.writeByte(0x01);

            if (start) {
                dataOutputStream.writeByte(0x06);
            } else {
                dataOutputStream.writeByte(0x14);
            }
            dataOutputStream.writeByte(0x00);
        } catch (IOException ex) {
            Log.d("SysDump", "IOException in getServMQueryData!!!");
        }
        return;
    }

    public static void setSystemKeyBlock(ComponentName mCN, int mStatus) {
        IWindowManager.Stub.asInterface(
                ServiceManager.getService("window"));
    }


}
