/*
 * Runs a service-mode screen of buttons that ask the radio interface layer, through a bound phone
 * service, to dump logs or to back up or delete NV data, and then reports the resulting files.
 * Requests are built as small byte packets by the inner command builder. Each packet is wrapped in
 * a Message whose replyTo is this activity's handler and sent over a Messenger obtained when the
 * service connects, so each reply returns to the same handler under the completion code chosen at
 * send time. A time stamp taken in onCreate feeds both the packet bytes and the file names looked
 * up afterwards. Other buttons toggle local settings (fast dormancy preference, data-stall delay,
 * APN edit property), copy dump files to external storage, or launch viewer activities and
 * broadcasts.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Sec_Ril_Dump extends Activity {
    private static boolean bDbgEnable = false;
    /**
     * Static, so the chosen preference outlives this activity instance within the process;
     * queryFastDormancyState overwrites it from stored preferences and the handler turns it into
     * the toggle label.
     */
    private static PreferenceFD fdEnable = PreferenceFD.SET_NOT;
    /**
     * Data-stall delay in whole minutes, derived from the millisecond setting; static like
     * fdEnable.
     */
    private static int dataRecoveryTime = 0;
    /**
     * Set in onServiceConnected and cleared on disconnect; invokeOemRilRequestRaw sends nothing
     * while it is null, so taps made before the bind completes are dropped.
     */
    private Messenger mServiceMessenger = null;
    /**
     * Assigned at the end of onCreate and used by click handlers to start activities and send
     * broadcasts.
     */
    private Context context;
    private String RilLogMessage = "";
    /**
     * Year followed by two-digit month, day, hour and minute, built by getCurrentTime; every dump
     * file name on this screen embeds it, so all lookups and copies in one session use the same
     * stamp.
     */
    public static String rildump_time;
    /**
     * Zero-padded two-digit strings from getCurrentTime; StartSysDumpData parses them back into
     * single bytes.
     */
    String day, month, hour, min;
    private Button mViewLog;
    private Button mClearLog;
    private Button mExit;
    private Button mIPCLog;
    private Button mViewIPCLog;
    private Button mIPCBin;
    private Button mDpramDump;
    private Button mCopyToSdcard;
    private Button mStorageInfo;
    private Button mLogcatRadio;
    private Button mCpRamdump;
    private Button mMmsProvisioning;
    private Button mNvBackup;
    private Button mNvDelete;
    private Button mEfsData;
    /**
     * Streams used by WriteToSDcard, reassigned on each copy and closed in its finally block.
     */
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    /**
     * Copy buffer shared by every WriteToSDcard call, so at most 1024 bytes move per read.
     */
    private byte buf[] = new byte[1024];
    private String inFile;
    private String outFile;
    private long file_len;
    private String dialog_message;
    private StatFs mDataFileStats;
    private long mTotalMemory;
    private long mFreeMem;
    private long mRemainMemory;
    private String memory_info_msg;
    /**
     * Shared dialog builder created in onCreate; DisplayMessageDialog and
     * changeDataRecoveryTimeResultMessage reset its fields before each show, so nothing carries
     * over between dialogs.
     */
    private android.app.AlertDialog.Builder builder;
    private OemCommands mOem = null;
    /**
     * Action chosen by the last NV backup, NV delete or EFS button tap; checkpassword reads it
     * only when the password dialog's OK is pressed.
     */
    private int mActionType;
    private Button mToggleApnEdit;
    private Button mViewAPN;
    /**
     * Mirror of the ril.ipversion.editable system property, loaded by queryApnEditState and
     * flipped by changeApnEditState.
     */
    private boolean mApnEditable = false;
    private Button mToggleDB;
    private boolean mDBLogState = false;
    private Button mToggleDataRecovery;
    private Button mToggleFd;
    private Button mCscCompare;
    /**
     * Returns the stamp from the latest getCurrentTime call; it is null until some instance has
     * run onCreate.
     */
    public static String getRilDumpTime() {
        return rildump_time;
    }
    /**
     * Set in onUserLeaveHint so onPause can finish the screen instead of leaving it in the
     * background.
     */
    private boolean bLeaveHint = false;

    /**
     * Receives both the local refresh messages posted by the query and change helpers and the
     * service's replies, which arrive here because each request's replyTo wraps this handler.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Read before the switch for every message, including local refresh posts, which carry
            // an empty bundle and never use the value.
            int error = msg.getData().getInt("error");

            switch (msg.what) {
                case OemCommands.EVENT_TICK:
                    Log.i("RilDump", "EVENT_TICK!");
                    break;

                case OemCommands.QUERY_DONE:
                    Log.i("RilDump", "QUERY_DONE");
                    break;

                case OemCommands.RIL_DUMP_DONE:
                    // Success only means the service reported no error; infoRilLog still checks
                    // that the stamped log file exists before reporting its size.
                    if (error == 0) {
                        infoRilLog();
                        Log.i("RilDump", "Ril dump Success");
                    } else {
                        Log.i("RilDump", "Ril dump fail");
                    }
                    break;

                case OemCommands.IPC_DUMP_DONE:
                    if (error == 0) {
                        infoIPCDumpLog();
                        Log.i("RilDump", "IPC_DUMP_DONE Success");
                    } else {
                        Log.i("RilDump", "IPC_DUMP_DONE fail");
                    }
                    break;

                case OemCommands.IPC_DUMP_BIN_DONE:
                    if (error == 0) {
                        // infoIPCDumpBin reports the binary dump's size in bytes rather than
                        // kilobytes and enables no view button.
                        infoIPCDumpBin();
                        Log.i("RilDump", "IPC_DUMP_DONE Success");
                    } else {
                        Log.i("RilDump", "IPC_DUMP_DONE fail");
                    }
                    break;

                case OemCommands.SYSDUMP_DPRAMDUMP_DONE:
                    if (error == 0) {
                        // The path shown is fixed text and is not checked against the file system.
                        DisplayMessageDialog("DPram_dump Success path :: /data/log/dpram_dump");
                        Log.i("RilDump", "DPram_dump Success");
                    } else {
                        DisplayMessageDialog("DPram_dump fail");
                        Log.i("RilDump", "DPram_dump fail");
                    }
                    break;
                // NV results are shown only as dialogs; no file is checked.
                case OemCommands.SYSDUMP_NV_BACKUP_DONE:
                    if (error == 0) {
                        DisplayMessageDialog("NV BACKUP Success");
                        Log.i("RilDump", "NV BACKUP Success");
                    } else {
                        DisplayMessageDialog("NV BACKUP fail");
                        Log.i("RilDump", "NV BACKUP fail");
                    }
                    break;

                case OemCommands.SYSDUMP_NV_DELETE_DONE:
                    if (error == 0) {
                        DisplayMessageDialog("NV DELETE Success");
                        Log.i("RilDump", "NV DELETE Success");
                    } else {
                        DisplayMessageDialog("NV DELETE fail");
                        Log.i("RilDump", "NV DELETE fail");
                    }
                    break;
                case OemCommands.QUERY_FD_STATE_DONE:
                    Log.d("RilDump", "[RIL::FD] QUERY_FD_STATE_DONE");
                    // Maps the three preference states to labels: SET_TRUE shows enabled,
                    // SET_FALSE shows disabled, and SET_NOT (nothing stored for this operator, or
                    // an unparsable value) shows the neutral label.
                    if (PreferenceFD.SET_TRUE == fdEnable) {
                        mToggleFd.setText("Disable Fast Dormancy (Current State : Enabled)");
                    } else if (PreferenceFD.SET_FALSE == fdEnable) {
                        mToggleFd.setText("Enable Fast Dormancy (Current State : Disabled)");
                    } else {
                        mToggleFd.setText("Fast Dormancy None (by CSC)");
                    }
                    break;
                case OemCommands.REFRESH_DATARECOVERY_STATE:
                    Log.d("RilDump", "REFRESH_DATARECOVERY_STATE");
                    // Shows the value in whole minutes, so a stored 90000 ms appears as 1min.
                    mToggleDataRecovery.setText("DATA_STALL_ALARM_AGGRESSIVE_DELAY_IN_MS\n" + dataRecoveryTime
                            + "min (default 1min)");
                    break;
                case OemCommands.REFRESH_APN_EDITABLE_STATE:
                    Log.d("RilDump", "Apn_edit_state change");
                    if (mApnEditable) {
                        mToggleApnEdit.setText("APN IP Version Edit (Current State : Enabled)");
                    } else {
                        mToggleApnEdit.setText("APN IP Version Edit (Current State : Disabled)");
                    }
                    break;
                case OemCommands.REFRESH_DOWNLOADBOOSTER_LOG_STATE:
                    Log.d("RilDump", "Download Booster log state change");
                    // The label is fixed text; both download-booster helpers only post this
                    // refresh.
                    mToggleDB.setText("Download Booster not enabled");
                    break;
            }
        }
    };

    /**
     * Set as replyTo on every request, so the service's answers land in mHandler on the main
     * thread, where it was created.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);

    /**
     * Only the Messenger is kept; binding starts in connectToRilService and ends in onDestroy.
     */
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("RilDump", "onServiceConnected()");
            mServiceMessenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d("RilDump", "onServiceDisconnected()");
            mServiceMessenger = null;
        }

    };

    /**
     * Finishes the activity when its dialog button is pressed.
     */
    private final DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    };

    /**
     * Holds the OEM request codes and packet builders. The static codes are Message.what values
     * for replies and refreshes. The instance codes are command bytes written into packets and the
     * action types kept in mActionType, so mOem must exist before any of them is read; onCreate
     * creates it first. EVENT_TICK and NV_DELETE share 1001, but one is compared as a what code
     * and the other as an action type, so they never meet.
     */
    private class OemCommands {
        static final int EVENT_TICK = 1001;
        /**
         * Written as the first byte of every packet built below.
         */
        final int OEM_SYSDUMP_FUNCTAG = 0x07;
        final int OEM_LOGCAT_MAIN = 0x01;
        final int OEM_LOGCAT_RADIO = 0x02;
        final int OEM_DUMPSTATE = 0x03;
        final int OEM_KERNEL_LOG = 0x04;
        final int OEM_LOGCAT_CLEAR = 0x05;
        final int OEM_DBG_STATE_GET = 0x06;
        final int OEM_ENABLE_LOG = 0x07;
        final int OEM_IPC_DUMP_LOG = 0x08;
        final int OEM_IPC_DUMP_BIN = 0x09;
        final int OEM_RAMDUMP_MODE = 0x0a;
        final int OEM_RAMDUMP_STATE_GET = 0x0b;
        final int OEM_DPRAMDUMP_ON = 0x0e;
        final int OEM_NV_BACKUP = 0x11;
        /**
         * Action types kept in mActionType; NV_BACKUP and NV_DELETE also go out as the last packet
         * byte, where writeByte keeps only the low 8 bits.
         */
        final int NV_BACKUP = 1000;
        final int NV_DELETE = 1001;
        final int STORE_EFSDATA = 1002;
        static final int QUERY_DONE = 1009;
        static final int RIL_DUMP_DONE = 1008;
        static final int IPC_DUMP_DONE = 1007;
        static final int IPC_DUMP_BIN_DONE = 1006;
        static final int SYSDUMP_DPRAMDUMP_DONE = 1005;
        static final int SYSDUMP_NV_BACKUP_DONE = 1010;
        static final int SYSDUMP_NV_DELETE_DONE = 1011;
        static final int QUERY_FD_STATE_DONE = 1013;
        static final int REFRESH_DATARECOVERY_STATE = 1014;
        static final int REFRESH_APN_EDITABLE_STATE = 1015;
        static final int REFRESH_DOWNLOADBOOSTER_LOG_STATE = 1016;

        /**
         * Builds an 8-byte packet: the tag, the command, the big-endian short 8, then month, day,
         * hour and minute as one byte each. For command OEM_LOGCAT_RADIO with month "11", hour
         * "09" and minute "05", the bytes are 07 02 00 08 0B, then the day, then 09 05. The four
         * strings must already be filled by getCurrentTime; a null one makes Integer.parseInt
         * throw NumberFormatException, which the IOException catch does not handle.
         */
        byte[] StartSysDumpData(int nCmd) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int nSize = 8;

            try {
                dos.writeByte(OEM_SYSDUMP_FUNCTAG);
                dos.writeByte(nCmd);
                // The length counts the whole packet: 1 tag + 1 command + 2 length + 4 time bytes
                // = 8.
                dos.writeShort(nSize);
                dos.writeByte(Integer.parseInt(month));
                dos.writeByte(Integer.parseInt(day));
                dos.writeByte(Integer.parseInt(hour));
                dos.writeByte(Integer.parseInt(min));

            } catch (IOException e) {
                Log.d("RilDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return bos.toByteArray();
        }

        /**
         * Builds a 5-byte packet: the tag, the command, the short 5, then the sub-command byte.
         * With OEM_NV_BACKUP and NV_BACKUP (1000 = 0x3E8) the bytes are 07 11 00 05 E8; NV_DELETE
         * (1001) ends in E9. Closing the DataOutputStream in finally leaves the bytes already in
         * bos, so toByteArray still returns them.
         */
        byte[] StartNVBackupData(int nCmd, int nNVCmd) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int nSize = 5;

            try {
                dos.writeByte(OEM_SYSDUMP_FUNCTAG);
                dos.writeByte(nCmd);
                dos.writeShort(nSize);
                dos.writeByte(nNVCmd);

            } catch (IOException e) {
                Log.d("RilDump", "IOException in getServMQueryData!!!");
                return null;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {
                    }
                }
            }

            return bos.toByteArray();
        }
    }

    /**
     * Wraps the packet in a reply message whose what code tells mHandler how to report the result.
     * The RIL log, IPC log, IPC binary and DPRAM dump each have their own code, and any other
     * command, such as OEM_LOGCAT_CLEAR, gets QUERY_DONE, which the handler only logs.
     */
    private void SendData(int nCmd){
        byte[] data;
        // A null packet only comes from the IOException path in StartSysDumpData, and nothing is
        // sent then.
        if ((data = mOem.StartSysDumpData(nCmd)) == null) {
            Log.i("RilDump", " err - data is NULL");
        } else {
            if (nCmd == mOem.OEM_LOGCAT_RADIO) {
                invokeOemRilRequestRaw(data, mHandler.obtainMessage(OemCommands.RIL_DUMP_DONE));
            } else if (nCmd == mOem.OEM_IPC_DUMP_LOG) {
                invokeOemRilRequestRaw(data, mHandler.obtainMessage(OemCommands.IPC_DUMP_DONE));
            } else if (nCmd == mOem.OEM_IPC_DUMP_BIN) {
                invokeOemRilRequestRaw(data, mHandler.obtainMessage(OemCommands.IPC_DUMP_BIN_DONE));
            } else if (nCmd == mOem.OEM_DPRAMDUMP_ON) {
                invokeOemRilRequestRaw(data, mHandler.obtainMessage(OemCommands.SYSDUMP_DPRAMDUMP_DONE));
            } else { // Query
                invokeOemRilRequestRaw(data, mHandler.obtainMessage(OemCommands.QUERY_DONE));
            }
        }
    }

    /**
     * Only the NV_BACKUP and NV_DELETE sub-commands are sent; for any other value the packet is
     * built and dropped without a message.
     */
    private void SendNVBackupCmd(int nCmd, int nNVCmd){
        byte[] data;
        if ((data = mOem.StartNVBackupData(nCmd,nNVCmd)) == null) {
            Log.i("RilDump", " err - data is NULL");
        } else {
            if (nNVCmd == mOem.NV_BACKUP) {
                invokeOemRilRequestRaw(data, mHandler.obtainMessage(OemCommands.SYSDUMP_NV_BACKUP_DONE));

            } else if (nNVCmd == mOem.NV_DELETE) {
                invokeOemRilRequestRaw(data, mHandler.obtainMessage(OemCommands.SYSDUMP_NV_DELETE_DONE));
            }
        }
    }

    /**
     * Binds by explicit package and class name with BIND_AUTO_CREATE, so the service is created if
     * needed. The connection callback runs on the main thread after onCreate returns, so
     * mServiceMessenger is still null for the rest of onCreate.
     */
    private void connectToRilService() {
        Log.i("RilDump", "connect To Ril service");
        Intent intent = new Intent();
        intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        bindService(intent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reuses the reply Message itself as the request. The service reads the payload under
     * "request" and answers through replyTo. That answer reaches mHandler, which reads "error"
     * from the reply's data. A reply without that key reads as 0 and counts as success. Before
     * onServiceConnected and after a disconnect mServiceMessenger is null, and nothing is sent. On
     * RemoteException nothing is shown and no reply arrives.
     */
    private void invokeOemRilRequestRaw(byte[] data, Message response) {
        Message msg;
        Bundle data_bd;

        msg = response;

        data_bd = msg.getData();
        data_bd.putByteArray("request", data);
        msg.setData(data_bd);

        msg.replyTo = mSvcModeMessenger;
        if (mServiceMessenger == null) {
            Log.i("RilDump", "mServiceMessenger is null");
            return;
        }
        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ril_dump_main);
        // The command builder must exist before any click can reach SendData or checkpassword.
        mOem = new OemCommands();
        connectToRilService();

        mDpramDump = (Button) findViewById(R.id.dpram_dump);
        mLogcatRadio = (Button) findViewById(R.id.logcat_radio);
        mViewLog = (Button) findViewById(R.id.view_log);
        mClearLog = (Button) findViewById(R.id.clear_log);
        mIPCLog = (Button) findViewById(R.id.ipcdump_log);
        mViewIPCLog = (Button) findViewById(R.id.view_ipcdump_log);
        mIPCBin = (Button) findViewById(R.id.ipcdump_bin);
        mCopyToSdcard = (Button) findViewById(R.id.copy_to_sdcard);
        mMmsProvisioning = (Button) findViewById(R.id.mms_provisioning);
        mNvBackup = (Button) findViewById(R.id.nv_backup);
        mNvDelete = (Button) findViewById(R.id.nv_delete);
        mToggleFd = (Button) findViewById(R.id.dbg_state);
        mToggleDataRecovery = (Button) findViewById(R.id.dataRecovery_state);
        mToggleApnEdit = (Button) findViewById(R.id.apn_edit);
        mViewAPN = (Button) findViewById(R.id.view_apn);
        mToggleDB = (Button) findViewById(R.id.downloadbooster_log);
        mCscCompare = (Button) findViewById(R.id.csc_compare);
        mExit = (Button) findViewById(R.id.exit);
        mEfsData = (Button) findViewById(R.id.store_efsdata);

        // Each query posts a refresh message to mHandler, so the button labels are set after
        // onCreate returns rather than during these calls.
        queryFastDormancyState();
        queryDataRecoveryTime();
        queryApnEditState();
        queryDownloadBoosterState();

        // The view buttons stay disabled until a successful dump reports its file; infoRilLog and
        // infoIPCDumpLog enable them.
        mViewLog.setEnabled(false);

        mDpramDump.setOnClickListener(mClicked);
        mLogcatRadio.setOnClickListener(mClicked);
        mViewLog.setOnClickListener(mClicked);
        mClearLog.setOnClickListener(mClicked);
        mIPCLog.setOnClickListener(mClicked);
        mViewIPCLog.setOnClickListener(mClicked);
        mIPCBin.setOnClickListener(mClicked);
        mCopyToSdcard.setOnClickListener(mClicked);
        mMmsProvisioning.setOnClickListener(mClicked);
        mNvBackup.setOnClickListener(mClicked);
        mNvDelete.setOnClickListener(mClicked);
        mToggleFd.setOnClickListener(mClicked);
        mToggleDataRecovery.setOnClickListener(mClicked);
        mToggleApnEdit.setOnClickListener(mClicked);
        mViewAPN.setOnClickListener(mClicked);
        mToggleDB.setOnClickListener(mClicked);
        mCscCompare.setOnClickListener(mClicked);
        mExit.setOnClickListener(mClicked);
        mEfsData.setOnClickListener(mClicked);

        // Must be created before any DisplayMessageDialog call; the dump replies that use it can
        // only arrive after onCreate.
        builder = new AlertDialog.Builder(this);
        mViewLog.setEnabled(false);
        mViewIPCLog.setEnabled(false);

        // Taken once per onCreate, so every dump requested and every file looked up on this screen
        // use the same minute stamp.
        getCurrentTime();
        context = this;
    }

    /**
     * DecimalFormat("00") pads to two digits, and Calendar.MONTH counts from zero, hence the +1: a
     * MONTH value of 10 becomes "11", and hour 9 becomes "09". The year int followed by a String
     * concatenates as text, giving the year digits plus eight more.
     */
    private void getCurrentTime() {

        Calendar cal = Calendar.getInstance();
        DecimalFormat df = new DecimalFormat("00");

        month = df.format(cal.get(Calendar.MONTH) + 1);
        day = df.format(cal.get(Calendar.DAY_OF_MONTH));
        hour = df.format(cal.get(Calendar.HOUR_OF_DAY));
        min = df.format(cal.get(Calendar.MINUTE));
        rildump_time = (cal.get(Calendar.YEAR) + month + day + hour + min);
        Log.i("RilDump", "Ril Dump Time : " + rildump_time);
    }

    /**
     * Copies in to out with the shared buffer and returns 0 on success or -1 on any exception,
     * including a missing source or an unwritable target. The output file is created or truncated
     * before the copy begins.
     */
    private int WriteToSDcard(String in, String out, String dumpType) {
        int err = 0;
        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            int len;
            // read returns -1 only at end of file, so the loop stops there.
            while ((len = fis.read(buf)) > -1) {
                fos.write(buf, 0, len);
            }
            err = 0;
        } catch (FileNotFoundException fe) {
            System.err.println("// Exception from");
            err = -1;
        } catch (Exception e) {
            e.printStackTrace();
            err = -1;
        } finally {
            // Both streams are closed separately, and close failures are ignored, so they never
            // change the result code.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return err;
    }

    /**
     * Reports the size and path of the stamped RIL log after a successful dump reply. The size is
     * in whole kilobytes by integer division: 1500 bytes shows "1Kb", and anything under 1024
     * shows "0Kb". A missing file shows a failure dialog and leaves the view button disabled.
     */
    private void infoRilLog() {
        inFile = ("/data/log/ril_" + rildump_time + ".log");
        File oFile = new File(inFile);
        if (oFile.exists()) {
            file_len = oFile.length();
            dialog_message = "File size : " + (file_len / 1024) + "Kb"
                    + "\nSaved Location :\n" + oFile.getAbsoluteFile();

            DisplayMessageDialog(dialog_message);
            mViewLog.setEnabled(true);
        } else {
            DisplayMessageDialog("Ril Dump Fail!");
        }
    }

    /**
     * Does the same check for the IPC text dump; success enables the IPC view button.
     */
    private void infoIPCDumpLog() {
        inFile = ("/data/log/ipcdump_" + rildump_time + ".log");
        File oFile = new File(inFile);
        if (oFile.exists()) {
            file_len = oFile.length();
            dialog_message = "File size : " + (file_len / 1024) + "Kb"
                    + "\nSaved Location :\n" + oFile.getAbsoluteFile();

            DisplayMessageDialog(dialog_message);
            mViewIPCLog.setEnabled(true);
        } else {
            DisplayMessageDialog("IPC Dump Log Fail!");
        }
    }

    private void infoIPCDumpBin() {
        inFile = ("/data/log/ipcdump_" + rildump_time + ".bin");
        File oFile = new File(inFile);
        if (oFile.exists()) {
            file_len = oFile.length();
            dialog_message = "File size : " + (file_len) + "Bytes"
                    + "\nSaved Location :\n" + oFile.getAbsoluteFile();

            DisplayMessageDialog(dialog_message);
        } else {
            DisplayMessageDialog("IPC Dump Bin Fail!");
        }
    }

    @Override
    public void onDestroy() {
        // Ends the binding made in onCreate before the listener reference is dropped.
        unbindService(mSecPhoneServiceConnection);
        mSecPhoneServiceConnection = null;
        super.onDestroy();
    }

    /**
     * Each call overwrites the icon, title, message and button on the shared builder, so the
     * settings of a previous call never carry over, and show() creates a new dialog each time.
     */
    private void DisplayMessageDialog(String message) {
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Ril Dump");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
        builder.show();
    }

    public static boolean ExternalSDcardMounted() {
        // Only the exact value "mounted" counts; an unset property reads as "removed" and returns
        // false.
        String statusExternalSDcard = SystemProperties.get("EXTERNAL_STORAGE_STATE", "removed");
        boolean statusSD = false;

        if (statusExternalSDcard.equals("mounted")) {
            statusSD = true;
        }

        return statusSD;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // onUserLeaveHint runs before onPause when the user navigates away, for example with Home,
        // so the flag is already set when onPause checks it; the flag is never cleared, so every
        // later pause also finishes.
        bLeaveHint = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses without a leave hint, such as the screen turning off, keep the activity alive.
        if (bLeaveHint) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener mClicked = new View.OnClickListener() {
        // Each branch compares the clicked view by identity against one button field, so at most
        // one branch acts per tap on a distinct button.
        public void onClick(View view) {
            if (view == mMmsProvisioning) {
                Intent in = new Intent("com.sec.android.app.mmsprovision");
                // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages that are in the stopped
                // state still get the broadcast.
                in.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                in.putExtra("key", "MmsProvisioning");
                sendBroadcast(in);
            }

            if (view == mDpramDump) {
                SendData(mOem.OEM_DPRAMDUMP_ON);
            }

            if (view == mLogcatRadio) {
                SendData(mOem.OEM_LOGCAT_RADIO);
            }

            if (view == mViewLog) {
                // Both view buttons open the same activity and differ only in the "key" extra;
                // FLAG_ACTIVITY_NEW_TASK is set because the launch goes through the stored
                // context.
                Intent in = new Intent(Intent.ACTION_MAIN);
                in.setClass(context, ViewRilLog.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("key", "ViewRilLog");
                context.startActivity(in);
            }

            if (view == mClearLog) {
                SendData(mOem.OEM_LOGCAT_CLEAR);
                // The reply to the clear command goes to QUERY_DONE, which only logs, so this
                // dialog appears right away without waiting for the result.
                DisplayMessageDialog("Clear Ril Log");
            }

            if (view == mStorageInfo) {
                // Sizes are in thousands of bytes, labelled K. The remain delta subtracts a tenth
                // of the total from the free space: with a total of 1,000,000K and 150,000K free
                // it is 50,000K, and it turns negative when less than a tenth is free.
                mDataFileStats = new StatFs("/data");
                mTotalMemory = ((long) (mDataFileStats.getBlockCount()) * (long) (mDataFileStats
                        .getBlockSize())) / 1000;
                mFreeMem = (long) (mDataFileStats.getAvailableBlocks() * mDataFileStats
                        .getBlockSize()) / 1000;
                mRemainMemory = (long) (mFreeMem - mTotalMemory * 0.1);
                memory_info_msg = "/data memory information\n" + "\nTotal Memory : "
                        + mTotalMemory + "K" + "\nFree Memory: " + mFreeMem + "K"
                        + "\nremain delta: " + mRemainMemory + "K" + "\n";
                DisplayMessageDialog(memory_info_msg);
            }

            if (view == mIPCLog) {
                SendData(mOem.OEM_IPC_DUMP_LOG);
            }

            if (view == mViewIPCLog) {
                Intent in = new Intent(Intent.ACTION_MAIN);
                in.setClass(context, ViewRilLog.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("key", "ViewIPCDumpLog");
                context.startActivity(in);
            }

            if (view == mIPCBin) {
                SendData(mOem.OEM_IPC_DUMP_BIN);
            }

            if (view == mCopyToSdcard) {
                // Checked first, so no copy is tried while external storage is not mounted.
                if (ExternalSDcardMounted() != true) {
                    DisplayMessageDialog("External SD Card UnMounted!!");
                    return;
                }
                inFile = ("/data/log/ril_" + rildump_time + ".log");
                outFile = ("/sdcard/ril_" + rildump_time + ".log");
                // All three files are copied even if an earlier copy fails; OR-ing the results
                // keeps err nonzero once any copy returns -1 (0 | -1 = -1), so one missing file
                // gives the error dialog.
                int err = WriteToSDcard(inFile, outFile, "Ril log ");

                inFile = "";
                outFile = "";

                inFile = ("/data/log/ipcdump_" + rildump_time + ".log");
                outFile = ("/sdcard/ipcdump_" + rildump_time + ".log");
                err |= WriteToSDcard(inFile, outFile, "IPC Dump log ");

                inFile = "";
                outFile = "";

                inFile = ("/data/log/ipcdump_" + rildump_time + ".bin");
                outFile = ("/sdcard/ipcdump_" + rildump_time + ".bin");
                err |= WriteToSDcard(inFile, outFile, "IPC Dump Bin ");

                DisplayMessageDialog(err == 0 ? "Copy Success!!" : "exception error!!");
            }

            if (view == mCpRamdump) {
                if (ExternalSDcardMounted() != true) {
                    DisplayMessageDialog("External SD Card UnMounted!!");
                    return;
                }

                inFile = "";
                outFile = "";
                inFile = ("/data/dump_for_cp");
                outFile = ("/sdcard/dump_for_cp");
                File f = new File(inFile);
                // A missing source gets its own message instead of the generic copy error.
                if (f.exists()) {
                    int err = WriteToSDcard(inFile, outFile, "CP Ramdump ");
                    if (err == 0) {
                        DisplayMessageDialog("copy success!!");
                    } else {
                        DisplayMessageDialog("exception error!!");

                    }
                } else {
                    DisplayMessageDialog("dump_for_cp file is not exist");
                }
            }

            if (view == mNvBackup) {
                // Password entry comes first; the chosen action is stored in mActionType for
                // checkpassword to read when OK is pressed.
                mActionType = mOem.NV_BACKUP;
                showPassDialog();
            }

            if (view == mNvDelete) {
                mActionType = mOem.NV_DELETE;
                showPassDialog();
            }

            if (view == mEfsData) {
                mActionType = mOem.STORE_EFSDATA;
                showPassDialog();

            }
            if (view == mToggleFd) {
                Log.d("RilDump", "[RIL::FD] toggle btn clicked");
                // Advances the preference one step, stores it for the current operator and
                // re-queries, which reloads fdEnable and relabels the button.
                changeFDEnableState();
                EnableFastDormancy();
            }

            if (view == mCscCompare) {
                Log.d("RilDump", "csc compare btn clicked");
                showCscCompareCfrmDialog();
            }
            if (view == mToggleDataRecovery) {
                Log.d("RilDump", "DataRecovery toggle btn clicked");
                // Opens an input dialog; the setting changes only when OK or reset is pressed
                // there.
                changeDataRecoveryTime();
            }

            if (view == mToggleApnEdit) {
                Log.d("RilDump", "ApnEidt btn clicked");
                changeApnEditState();
            }
            if (view == mToggleDB) {
                Log.d("RilDump", "Download Booster clicked");
                changeDownloadBoosterState();
            }
            if (view == mExit) {
                finish();
            }

            if (view == mViewAPN) {
                Log.d("RilDump", "[RIL::ViewAPN] btn clicked");
                Intent in = new Intent(Intent.ACTION_MAIN);
                in.setClass(context, ViewApnInfo.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("key", "ViewApnInfo");
                context.startActivity(in);
            }
        }
    };

    /**
     * A non-cancelable prompt. OK broadcasts the CSC compare request, while Cancel closes it and
     * opens the factory-reset confirmation, so declining here leads to a reset prompt.
     */
    private void showCscCompareCfrmDialog() {
        AlertDialog.Builder cfrm_bld = new AlertDialog.Builder(this);

        cfrm_bld.setTitle("Inform");
        cfrm_bld.setMessage("This action must be tested after doing FullReset");
        cfrm_bld.setCancelable(false);

        cfrm_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent("android.intent.action.CSC_COMPARE_POPUP");
                context.sendBroadcast(i);
            }
        });

        cfrm_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
                showFactoryResetCfrmDialog();
            }
        });

        AlertDialog alert = cfrm_bld.create();
        alert.show();
    }

    /**
     * Copies three EFS files to /mnt/sdcard/log one by one. Each file gets its own streams and try
     * block, so a missing source is logged and the loop goes on to the next. existfile gathers the
     * names of the sources found so far, and a dialog listing them is shown after every completed
     * copy, so up to three dialogs may appear.
     */
    private void handleStoreEFSData() {
        Log.i("RilDump", "+handleStoreEFSData()");
        File[] src_log = new File[3];
        File[] dest_log = new File[3];
        int len;

        File dest_folder = new File("/mnt/sdcard/log");
        String existfile = "";

        byte[] buffer = new byte[1024];

        src_log[0] = new File("/efs/FactoryApp/test_nv");
        src_log[1] = new File("/efs/FactoryApp/hist_nv");
        src_log[2] = new File("/efs/nv.log");

        dest_log[0] = new File("/mnt/sdcard/log/test_nv");
        dest_log[1] = new File("/mnt/sdcard/log/hist_nv");
        dest_log[2] = new File("/mnt/sdcard/log/nv.log");

        for (int i = 0; i < 3; i++) {
            if (src_log[i].exists()) {
                existfile = existfile + src_log[i] + "\r\n";
                Log.e("RilDump", existfile + "src_log exist!!");
            }
            FileInputStream finstream = null;
            FileOutputStream foutstream = null;
            try {
                // mkdir creates only the last folder; if its parent is missing, the later
                // FileOutputStream fails and is caught like any other copy error.
                if (!dest_folder.exists()) {
                    dest_folder.mkdir();
                }
                finstream = new FileInputStream(src_log[i]);
                foutstream = new FileOutputStream(dest_log[i]);
                while ((len = finstream.read(buffer)) > 0) {
                    foutstream.write(buffer, 0, len);
                }
                DisplayMessageDialog(existfile + "COPY TO SDCARD(/sdcard/log/..) DONE!!");
            } catch (FileNotFoundException fe) {
                Log.e("RilDump", "fnfe : " + fe.getMessage());
                System.err.println("// Exception from");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // either stream stays null when its file could not be opened
                    if (finstream != null) {
                        finstream.close();
                    }
                    if (foutstream != null) {
                        foutstream.close();
                    }
                } catch (IOException i_error) {
                    i_error.printStackTrace();
                }
            }
        }
        Log.i("RilDump", "-handleStoreEFSData()");
    }

    /**
     * OK broadcasts a reset request with the extra factory=true; Cancel only closes the dialog.
     */
    private void showFactoryResetCfrmDialog() {
        AlertDialog.Builder cfrm_bld = new AlertDialog.Builder(this);

        cfrm_bld.setTitle("Inform");
        cfrm_bld.setMessage("Want to execute Full Reset?");
        cfrm_bld.setCancelable(false);

        cfrm_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent("android.intent.action.SEC_FACTORY_RESET");
                i.putExtra("factory", true);
                context.sendBroadcast(i);
            }
        });

        cfrm_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alert = cfrm_bld.create();
        alert.show();
    }

    /**
     * Digits-only, single-line, masked input; the text is checked only when OK is pressed, against
     * the action in mActionType at that moment.
     */
    private void showPassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText passwdText = new EditText(this);
        passwdText.setSingleLine(true);

        passwdText.setKeyListener(DigitsKeyListener.getInstance());
        // Adds the password variation to the current input type, keeping the class already set by
        // the digits listener.
        passwdText.setInputType(passwdText.getInputType()
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwdText.setTransformationMethod(new PasswordTransformationMethod());

        builder.setTitle("Input password");
        builder.setView(passwdText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String inputPasswd = passwdText.getText().toString();

                checkpassword(inputPasswd);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Picks the expected code for the current action type and compares it exactly. On a match,
     * STORE_EFSDATA copies files locally, while NV_BACKUP and NV_DELETE go to the modem as command
     * OEM_NV_BACKUP with the action type as the sub-command byte. A wrong code shows a short toast
     * and does nothing else.
     */
    private void checkpassword(String password) {
        String val = "";
        int type = mActionType;

        if (type == mOem.NV_BACKUP) {
            val = "873283";
        } else if (type == mOem.NV_DELETE) {
            val = "3352225";
        } else if (type == mOem.STORE_EFSDATA) {
            val = "3372679";
        }

        if (password.equals(val)) {
            if (type == mOem.STORE_EFSDATA) {
                handleStoreEFSData();
            } else {
                if (type == mOem.NV_BACKUP || type == mOem.NV_DELETE) {
                    SendNVBackupCmd(mOem.OEM_NV_BACKUP, type);
                } else {
                    DisplayMessageDialog("mActionType is wrong");
                }
            }
        } else {
            Toast.makeText(this, "Invalid password!!", Toast.LENGTH_SHORT).show();
        }
    }

    // *******************************************************************
    // RIL :: Fast Dormancy
    // *******************************************************************
    // Fast Dormancy Preference Enum
    private enum PreferenceFD {
        /**
         * Stored by name in the phone preferences, so the stored text must match SET_NOT,
         * SET_FALSE or SET_TRUE exactly for valueOf to accept it.
         */
        SET_NOT,
        SET_FALSE,
        SET_TRUE,
    }

    /**
     * Cycles SET_NOT to SET_TRUE to SET_FALSE and back to SET_NOT, one step per tap.
     */
    private void changeFDEnableState() {
        Log.d("RilDump", "[RIL::FD] Before fdEnable = " + fdEnable);

        if (fdEnable == PreferenceFD.SET_NOT) {
            fdEnable = PreferenceFD.SET_TRUE;
        } else if (fdEnable == PreferenceFD.SET_TRUE) {
            fdEnable = PreferenceFD.SET_FALSE;
        } else if (fdEnable == PreferenceFD.SET_FALSE) {
            fdEnable = PreferenceFD.SET_NOT;
        }

        Log.d("RilDump", "[RIL::FD] After fdEnable = " + fdEnable);
    }

    /**
     * Reads the fast-dormancy choice from the phone package's shared preferences through a package
     * context. The stored state is used only when the stored operator code equals operator. A
     * mismatch, a context that cannot be created, or a stored name that valueOf rejects with
     * IllegalArgumentException all give SET_NOT.
     */
    private PreferenceFD getFastdormancyState(String operator) {
        Log.d("RilDump", "[RIL::FD] getFastDormancyState");
        PreferenceFD fd = PreferenceFD.SET_NOT;
        Context context = null;

        try {
            context = createPackageContext("com.android.phone", Context.MODE_WORLD_READABLE
                    | Context.MODE_WORLD_WRITEABLE);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do
        }

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("fdormancy.preferences_name",
                    Context.MODE_PRIVATE);
            if (sp != null) {
                String stored_operator = sp.getString("fdormancy.key.mccmnc", "");
                if (stored_operator != null && stored_operator.length() > 0
                        && stored_operator.equals(operator)) {
                    Log.d("RilDump", "[RIL::FD] FD state from key string.");

                    String fdstate = sp.getString("fdormancy.key.state", "");
                    if (fdstate != null) {
                        try {
                            fd = PreferenceFD.valueOf(fdstate);
                        } catch (IllegalArgumentException e) {
                            Log.e("RilDump", "[RIL::FD] Unknown FD state in preference.");
                        }
                    }
                } else
                    Log.d("RilDump", "[RIL::FD] Preference is exist but MCCMNC dosen't match.");
            } else {
                Log.d("RilDump", "[RIL::FD] Preference has no FD setting value.");
            }
        } else
            Log.e("RilDump", "[RIL::FD] Can't get phone context");

        return fd;
    }

    /**
     * Writes the operator and the state name together with commit, which finishes before
     * returning, so the re-query in EnableFastDormancy reads the new values; it then notifies
     * observers of the carriers table.
     */
    private void setFastDormancyState(PreferenceFD fd, String operator) {
        Log.d("RilDump", "[RIL::FD] setFastDormancyState fdEnable = " + fd);

        Context context = null;
        try {
            context = createPackageContext("com.android.phone", Context.MODE_WORLD_READABLE
                    | Context.MODE_WORLD_WRITEABLE);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do
        }

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("fdormancy.preferences_name",
                    Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("fdormancy.key.mccmnc", operator);
                editor.putString("fdormancy.key.state", fd.toString());
                editor.commit();

                getContentResolver().notifyChange(Telephony.Carriers.CONTENT_URI, null);
            }
        } else
            Log.e("RilDump", "[RIL::FD] Can't get phone context");
    }

    /**
     * Resets fdEnable to SET_FALSE, then replaces it with the stored preference, except for
     * operator "45001", which keeps SET_FALSE. Every path posts QUERY_FD_STATE_DONE, so the label
     * is always refreshed.
     */
    private void queryFastDormancyState() {
        Message msg = mHandler.obtainMessage(OemCommands.QUERY_FD_STATE_DONE);
        String operator = String.valueOf(SystemProperties.get("gsm.operator.numeric"));

        fdEnable = PreferenceFD.SET_FALSE;

        if (operator == null) {
            Log.e("RilDump", "[RIL::FD] Operator numberic is null");
            msg.sendToTarget();
        } else if (operator.equals("45001")) {
            Log.d("RilDump", "[RIL::FD] Samsung Testbed");
            msg.sendToTarget();
        } else {
            fdEnable = getFastdormancyState(operator);
            msg.sendToTarget();
        }
    }

    /**
     * Saves the preference chosen by changeFDEnableState for the current operator, then
     * re-queries. For operator "45001" nothing is saved and the state is forced back to SET_FALSE,
     * so the toggle always ends up showing disabled there. Example: starting from SET_FALSE, a tap
     * makes SET_NOT, saves it, and the re-query reads SET_NOT back, giving the neutral label.
     */
    private void EnableFastDormancy() {
        String operator = String.valueOf(SystemProperties.get("gsm.operator.numeric"));

        if (operator == null) {
            Log.e("RilDump", "[RIL::FD] Operator numberic is null");
            queryFastDormancyState();
        } else if (operator.equals("45001")) {
            Log.d("RilDump", "[RIL::FD] Samsung Testbed");
            fdEnable = PreferenceFD.SET_FALSE;
            queryFastDormancyState();
        } else {
            setFastDormancyState(fdEnable, operator);
            queryFastDormancyState();
        }
    }

    private void queryDataRecoveryTime() {
        Message msg = mHandler.obtainMessage(OemCommands.REFRESH_DATARECOVERY_STATE);

        // Integer division turns the millisecond setting into minutes: an unset value defaults to
        // 60000 and gives 1, 90000 also gives 1, and anything under 60000 gives 0.
        dataRecoveryTime = android.provider.Settings.Secure.getInt(getContentResolver(),
                "data_stall_alarm_aggressive_delay_in_ms", 60000) / 60000;

        msg.sendToTarget();
    }

    private void changeDataRecoveryTime() {
        // Obtained once, up front, and sent by whichever of OK or reset is pressed; Cancel leaves
        // it unsent.
        final Message msg = mHandler.obtainMessage(OemCommands.REFRESH_DATARECOVERY_STATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText recoveryTime = new EditText(this);

        recoveryTime.setSingleLine(true);
        recoveryTime.setKeyListener(DigitsKeyListener.getInstance());
        recoveryTime.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Allows at most four digits, so valid input is 1 to 9999 minutes; 9999 * 60000 =
        // 599,940,000 ms still fits in an int.
        recoveryTime.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(4)
        });
        builder.setTitle("recovery time val(1~9999 min)");
        builder.setView(recoveryTime);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String sRecoveryTime = recoveryTime.getText().toString();
                int newDataRecoveryTime;

                try {
                    // Empty text or anything unparsable throws NumberFormatException and shows the
                    // same range hint as zero does.
                    newDataRecoveryTime = Integer.parseInt(sRecoveryTime);
                    Log.e("RilDump", " newDataRecoveryTime = " + newDataRecoveryTime);
                    if (newDataRecoveryTime > 0) {
                        dataRecoveryTime = newDataRecoveryTime;
                        android.provider.Settings.Secure.putInt(getContentResolver(),
                                "data_stall_alarm_aggressive_delay_in_ms", dataRecoveryTime * 60000);
                        // The result text asks for a reboot; this code only stores the setting.
                        changeDataRecoveryTimeResultMessage("Reboot Device\n\nDATA_STALL_ALARM_AGGRESSIVE_DELAY_IN_MS will set to "
                                + dataRecoveryTime + "min");
                        msg.sendToTarget();
                    } else {
                        changeDataRecoveryTimeResultMessage("Input a number 1~9999");
                    }
                } catch (Exception ex) {
                    changeDataRecoveryTimeResultMessage("Input a number 1~9999");
                }
            }
        });
        builder.setNeutralButton("reset", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reset writes 1 minute, which is 60000 ms, the same value queryDataRecoveryTime
                // assumes when the setting is absent.
                dataRecoveryTime = 1;
                android.provider.Settings.Secure.putInt(getContentResolver(),
                        "data_stall_alarm_aggressive_delay_in_ms", dataRecoveryTime * 60000);
                changeDataRecoveryTimeResultMessage("Reboot Device\n\nDATA_STALL_ALARM_AGGRESSIVE_DELAY_IN_MS will set to "
                        + dataRecoveryTime + "min");
                msg.sendToTarget();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void changeDataRecoveryTimeResultMessage(String message) {
        new AlertDialog.Builder(this);
        // Shows through the shared builder, overwriting the same fields DisplayMessageDialog sets.
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("result");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
        builder.show();
    }

    private void changeApnEditState() {

        Message msg = mHandler.obtainMessage(OemCommands.REFRESH_APN_EDITABLE_STATE);
        // Flips the flag, writes it to the system property as "true" or "false" so the state
        // outlives this activity, and posts a relabel.
        if (mApnEditable) {
            mApnEditable = false;
        } else {
            mApnEditable = true;
        }
        Log.d("RilDump", "apneditable state:" + mApnEditable);
        SystemProperties.set("ril.ipversion.editable", Boolean.toString(mApnEditable));

        msg.sendToTarget();
    }

    private void queryApnEditState() {
        Message msg = mHandler.obtainMessage(OemCommands.REFRESH_APN_EDITABLE_STATE);
        // Boolean.parseBoolean accepts only "true", in any letter case; an unset property reads as
        // "false".
        mApnEditable = (Boolean.parseBoolean(SystemProperties.get("ril.ipversion.editable", "false")));
        msg.sendToTarget();
    }

    private void changeDownloadBoosterState() {
        // Both download-booster helpers only post the refresh, whose handler sets a fixed label;
        // no state is read or changed.
        final Message msg = mHandler.obtainMessage(OemCommands.REFRESH_DOWNLOADBOOSTER_LOG_STATE);
        msg.sendToTarget();
    }

    private void queryDownloadBoosterState() {
        Message msg = mHandler.obtainMessage(OemCommands.REFRESH_DOWNLOADBOOSTER_LOG_STATE);
        msg.sendToTarget();
    }
}
