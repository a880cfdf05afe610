/*
 * Sends five-byte service-mode commands to a bound phone service and, when started with a TYPE
 * extra, saves a logcat buffer to a timestamped file under /data. onCreate binds to the service,
 * points every button at one click listener, records the current time and may run one log dump at
 * once. A click goes through SendData, which builds the packet with the inner OemCommands and
 * passes it to invokeOemRilRequestRaw; that method sends it only after the bind has supplied
 * mServiceMessenger. Replies arrive at mHandler, which only logs them, and a confirmation dialog
 * follows each click whether or not anything was sent.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Svc_Dbg_Dump extends Activity {
    private Messenger mServiceMessenger = null;
    private String SvcDebugMessage = "";
    private long file_len;
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    private byte buf[] = new byte[1024];

    private TextView mTextView;

    private Button mCPALL;
    private Button mCPMsg;
    private Button mCPCPLog;
    private Button mCPCPLog2;
    private Button mCPRamDump;
    private Button mCPDBGStringDisable;
    private Button mCPDBGStringLoopBack;
    private Button mCPDBGStringMSG;
    private Button mCPDBGStringLOG1;
    private Button mCPDBGStringLOG2;
    private Button mExit;

    ProgressDialog progressDialog = null;
    String month;
    String day;
    String hour;
    String min;
    public static String svcdbgdump_time;
    private String inFile;
    private String dialog_message;
    private AlertDialog.Builder builder;
    private OemCommands mOem = null;
    private Context context;

    /**
     * Receives messages delivered through mSvcModeMessenger. Code 1009 is the what value SendData
     * puts on every outgoing request, and code 1001 is not set anywhere in this class; both cases
     * only write a log line.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    android.util.Log.i("SvcDbgDump", "EVENT_TICK!");
                    break;
                case 1009:
                    android.util.Log.i("SvcDbgDump", "Svc dump Success");
                    break;
            }
        }
    };

    /**
     * Set as replyTo on each request so the service has a channel back into mHandler on this
     * activity's thread.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);
    /**
     * Supplies and clears mServiceMessenger, the only link used for sending, so requests can go
     * out only between a connect callback and a disconnect callback.
     */
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            android.util.Log.d("SvcDbgDump", "onServiceConnected()");
            mServiceMessenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            android.util.Log.d("SvcDbgDump", "onServiceDisconnected()");
            mServiceMessenger = null;
        }
    };

    /**
     * maincmd picks the packet builder (6 for dump, 7 for string) and subcmd becomes its single
     * data byte. For example, SendData(6, 4) calls StartDumpData(4), which yields the bytes 01 06
     * 00 05 04. Any other maincmd logs and sends nothing.
     */
    private void SendData(int maincmd, int subcmd) {
        byte data[];

        if (maincmd == mOem.OEM_SVC_MODE_SUB_FUNCTAG) // for DUMP
        {
            data = mOem.StartDumpData(subcmd);
        } else if (maincmd == mOem.OEM_SVC_MODE_SUB_STRINGTAG) // for String
        {
            data = mOem.StartStringData(subcmd);
        } else {
            android.util.Log.i("SvcDbgDump", " Unknown Main Command");
            return;
        }

        // The builders return null only when writing to the in-memory stream throws IOException.
        if (data == null) {
            android.util.Log.i("SvcDbgDump", " err - data is NULL");
            return;
        }

        invokeOemRilRequestRaw(data, mHandler.obtainMessage(1009));
    }

    /**
     * Holds the command constants and builds request packets: byte one is the main tag 1, byte two
     * the sub tag, then a two-byte length, then one command byte. Dump codes and string codes both
     * run 0 to 4, so a code's meaning depends on the sub tag it is sent with.
     */
    private class OemCommands {
        final int OEM_SVC_MODE_FUNCTAG = 1;
        final int OEM_SVC_MODE_SUB_FUNCTAG = 6;
        final int OEM_SVC_MODE_SUB_STRINGTAG = 7;

        final int OEM_CP_ALL = 0;
        final int OEM_CP_MSG = 1;
        final int OEM_CP_CP_LOG = 2;
        final int OEM_CP_CP_LOG2 = 3;
        final int OEM_CP_RAM_DUMP = 4;

        final int OEM_CP_STRING_DISABLE = 0;
        final int OEM_CP_STRING_LOOPBACK = 1;
        final int OEM_CP_STRING_MSG = 2;
        final int OEM_CP_STRING_LOG1 = 3;
        final int OEM_CP_STRING_LOG2 = 4;

        byte[] StartDumpData(int cmd) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The length field counts the whole packet, header included: 1 + 1 + 2 + 1 = 5.
            int fileSize = 5; // Main / Sub / Length (2Byte) / Data (1Byte) => total 5byte

            try {
                dos.writeByte(OEM_SVC_MODE_FUNCTAG);
                dos.writeByte(OEM_SVC_MODE_SUB_FUNCTAG);
                // DataOutputStream writes shorts high byte first, so 5 goes out as 00 05.
                dos.writeShort(fileSize);
                // writeByte keeps only the low eight bits of cmd; the codes used here (0 to 4) fit
                // unchanged.
                dos.writeByte(cmd);
            } catch (IOException e) {
                // This should never ever happen!
                android.util.Log.d("SvcDbgDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return bos.toByteArray();
        }

        /**
         * Same five-byte layout as StartDumpData; only the second byte differs (7 instead of 6).
         */
        byte[] StartStringData(int cmd) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            int fileSize = 5; // Main / Sub / Length (2Byte) / Data (1Byte) => total 5byte

            try {
                dos.writeByte(OEM_SVC_MODE_FUNCTAG);
                dos.writeByte(OEM_SVC_MODE_SUB_STRINGTAG);
                dos.writeShort(fileSize);
                dos.writeByte(cmd);
            } catch (IOException e) {
                // This should never ever happen!
                android.util.Log.d("SvcDbgDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return bos.toByteArray();
        }
    }


    /**
     * Binding is asynchronous and BIND_AUTO_CREATE starts the service if needed; mServiceMessenger
     * stays null until onServiceConnected runs, so clicks made before then send nothing.
     */
    private void connectToRilService() {
        android.util.Log.i("SvcDbgDump", "connect To Ril service");
        Intent intent = new Intent();
        intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        bindService(intent, mSecPhoneServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Sends nothing while mServiceMessenger is null: until the asynchronous bind completes, and
     * again after a disconnect.
     */
    private void invokeOemRilRequestRaw(byte[] request, Message response) {
        // The packet travels in the message's bundle under the key "request"; replyTo is attached
        // before the null check, so the message is fully prepared even when it is dropped.
        Bundle data = response.getData();
        data.putByteArray("request", request);
        response.setData(data);
        response.replyTo = mSvcModeMessenger;
        if (mServiceMessenger == null) {
            android.util.Log.i("SvcDbgDump", "mServiceMessenger is null");
            return;
        }
        try {
            mServiceMessenger.send(response);
        } catch (RemoteException ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.svc_dump_main);

        // mOem must exist before any button can be clicked, because every click branch reads its
        // constants.
        mOem = new OemCommands();
        connectToRilService();

        mTextView = (TextView) findViewById(R.id.svc_dump_label);

        mCPALL = (Button) findViewById(R.id.all);
        mCPALL.setText("Dump]   ALL");
        mCPMsg = (Button) findViewById(R.id.msg);
        mCPMsg.setText("Dump]   MSG");
        mCPCPLog = (Button) findViewById(R.id.cp_log);
        mCPCPLog.setText("Dump]   CP LOG");
        mCPCPLog2 = (Button) findViewById(R.id.cp_log2);
        mCPCPLog2.setText("Dump]   CP LOG2");
        mCPRamDump = (Button) findViewById(R.id.ramdump);
        mCPRamDump.setText("Dump]   ramdump");

        mCPDBGStringLoopBack = (Button) findViewById(R.id.dbgstringLoopBack);
        mCPDBGStringLoopBack.setText("String]   LoopBack");
        mCPDBGStringMSG = (Button) findViewById(R.id.dbgstringMSG);
        mCPDBGStringMSG.setText("String]   MSG");
        mCPDBGStringLOG1 = (Button) findViewById(R.id.dbgstringLOG1);
        mCPDBGStringLOG1.setText("String]   LOG1");
        mCPDBGStringLOG2 = (Button) findViewById(R.id.dbgstringLOG2);
        mCPDBGStringLOG2.setText("String]   LOG2");
        mCPDBGStringDisable = (Button) findViewById(R.id.dbgstringdisable);
        mCPDBGStringDisable.setText("String]   Disable");

        mExit = (Button) findViewById(R.id.exit);

        mCPALL.setOnClickListener(mClicked);
        mCPMsg.setOnClickListener(mClicked);
        mCPCPLog.setOnClickListener(mClicked);
        mCPCPLog2.setOnClickListener(mClicked);
        mCPRamDump.setOnClickListener(mClicked);

        mCPDBGStringLoopBack.setOnClickListener(mClicked);
        mCPDBGStringMSG.setOnClickListener(mClicked);
        mCPDBGStringLOG1.setOnClickListener(mClicked);
        mCPDBGStringLOG2.setOnClickListener(mClicked);
        mCPDBGStringDisable.setOnClickListener(mClicked);
        mExit.setOnClickListener(mClicked);
        progressDialog = new ProgressDialog(this);
        builder = new AlertDialog.Builder(this);
        // Must run before the TYPE handling below, since both dump methods build their file names
        // from svcdbgdump_time.
        getCurrentTime();
        context = this;
        Intent intent = getIntent();
        // TYPE "0" saves the radio log buffer and "1" the main buffer; without the extra, or with
        // any other value, no dump is made.
        if (intent.hasExtra("TYPE")) {
            String type = intent.getStringExtra("TYPE");

            if (type.equals("0")) {
                android.util.Log.i("SvcDbgDump", "RIL log");
                RILDumpInfo();
            }
            if (type.equals("1")) {
                android.util.Log.i("SvcDbgDump", "System log");
                SystemDumpInfo();
            }
        }
    }

    /**
     * Builds a zero-padded stamp of year followed by MMddHHmm. Calendar.MONTH starts at 0, hence
     * the +1: month index 2 becomes "03", and hour 9 becomes "09", so the stamp is always the year
     * digits plus eight more.
     */
    private void getCurrentTime() {
        Calendar today = Calendar.getInstance();
        DecimalFormat format = new DecimalFormat("00");

        month = format.format(today.get(Calendar.MONTH) + 1);
        day = format.format(today.get(Calendar.DAY_OF_MONTH));
        hour = format.format(today.get(Calendar.HOUR_OF_DAY));
        min = format.format(today.get(Calendar.MINUTE));

        // Static and public, so the value is shared by all instances and replaced on each
        // onCreate.
        svcdbgdump_time = today.get(Calendar.YEAR) + month + day + hour + min;
        android.util.Log.i("SvcDbgDump", "SVC Debug Dump Time : " + svcdbgdump_time);
    }

    /**
     * Matches the clicked view by identity against each button field. Every command branch sends
     * the packet, logs, then opens a dialog; Exit only finishes the activity, after which
     * onDestroy unbinds the service.
     */
    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {

            if (v == mCPALL) {
                SendData(mOem.OEM_SVC_MODE_SUB_FUNCTAG, mOem.OEM_CP_ALL);
                android.util.Log.i("SvcDbgDump", "all clicked");
                infoLog("ALL");
            }
            if (v == mCPMsg) {
                SendData(mOem.OEM_SVC_MODE_SUB_FUNCTAG, mOem.OEM_CP_MSG);
                android.util.Log.i("SvcDbgDump", "msg clicked");
                infoLog("MSG");
            }
            if (v == mCPCPLog) {
                SendData(mOem.OEM_SVC_MODE_SUB_FUNCTAG, mOem.OEM_CP_CP_LOG);
                android.util.Log.i("SvcDbgDump", "cp_log clicked");
                infoLog("CP_LOG");
            }
            if (v == mCPCPLog2) {
                SendData(mOem.OEM_SVC_MODE_SUB_FUNCTAG, mOem.OEM_CP_CP_LOG2);
                android.util.Log.i("SvcDbgDump", "cp_log2 clicked");
                infoLog("CP_LOG2");
            }
            if (v == mCPRamDump) {
                SendData(mOem.OEM_SVC_MODE_SUB_FUNCTAG, mOem.OEM_CP_RAM_DUMP);
                android.util.Log.i("SvcDbgDump", "ramdump clicked");
                infoLog("RAMDUMP");
            }

            if (v == mCPDBGStringLoopBack) {
                SendData(mOem.OEM_SVC_MODE_SUB_STRINGTAG, mOem.OEM_CP_STRING_LOOPBACK);
                android.util.Log.i("SvcDbgDump", "mCPDBGStringLoopBack clicked");
                infoLog("mCPDBGStringLoopBack");
            }
            if (v == mCPDBGStringMSG) {
                SendData(mOem.OEM_SVC_MODE_SUB_STRINGTAG, mOem.OEM_CP_STRING_MSG);
                android.util.Log.i("SvcDbgDump", "mCPDBGStringMSG clicked");
                infoLog("mCPDBGStringMSG");
            }
            if (v == mCPDBGStringLOG1) {
                SendData(mOem.OEM_SVC_MODE_SUB_STRINGTAG, mOem.OEM_CP_STRING_LOG1);
                android.util.Log.i("SvcDbgDump", "mCPDBGStringLOG1 clicked");
                infoLog("mCPDBGStringLOG1");
            }
            if (v == mCPDBGStringLOG2) {
                SendData(mOem.OEM_SVC_MODE_SUB_STRINGTAG, mOem.OEM_CP_STRING_LOG2);
                android.util.Log.i("SvcDbgDump", "mCPDBGStringLOG2 clicked");
                infoLog("mCPDBGStringLOG2");
            }
            if (v == mCPDBGStringDisable) {
                SendData(mOem.OEM_SVC_MODE_SUB_STRINGTAG, mOem.OEM_CP_STRING_DISABLE);
                android.util.Log.i("SvcDbgDump", "mCPDBGStringDisable clicked");
                infoLog("mCPDBGStringDisable");
            }
            if (v == mExit) {
                finish();
            }
        }
    };
    /**
     * Finishes the activity when any button of a dialog it is attached to is pressed.
     */
    private final DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    };

    /**
     * Shows the same fixed "success" text for every command, built from the label passed in.
     */
    private void infoLog(String target) {
        dialog_message = "send EVENT " + target + " success!";
        DisplayMessageDialog(dialog_message);

    }

    /**
     * logcat -d dumps the radio buffer and exits, and -f names the output file. commandLineReport
     * waits for the process to end, so the file is complete before its length is read.
     * File.length() gives 0 if the file is missing, and the size is divided by 1024 with integer
     * division, so 2047 bytes shows as 1Kb.
     */
    private void RILDumpInfo() {
        android.util.Log.i("SvcDbgDump", "RILDumpInfo");
        commandLineReport("logcat -b radio -d -f /data/dump_" + svcdbgdump_time + ".log");

        inFile = "/data/dump_" + svcdbgdump_time + ".log";

        File oFile = new File(inFile);
        file_len = oFile.length();

        dialog_message = "Make success!\n\nFile size : " + file_len / 1024 + "Kb" + "\nSaved Location :\n" + oFile.getAbsoluteFile();

        DisplayMessageDialog(dialog_message);
    }

    /**
     * Same steps as RILDumpInfo, but for the main log buffer and a file prefixed main_ instead of
     * dump_.
     */
    private void SystemDumpInfo() {

        commandLineReport("logcat -b main -d -f /data/main_" + svcdbgdump_time + ".log");

        inFile = "/data/main_" + svcdbgdump_time + ".log";

        File oFile = new File(inFile);
        file_len = oFile.length();

        dialog_message = "Make success!\n\nFile size : " + file_len / 1024 + "Kb" + "\nSaved Location :\n" + oFile.getAbsoluteFile();

        DisplayMessageDialog(dialog_message);
    }

    @Override
    public void onDestroy() {
        // Releases the binding taken in onCreate; it runs before super.onDestroy, while the
        // activity's context is still valid.
        unbindService(mSecPhoneServiceConnection);
        mSecPhoneServiceConnection = null;

        super.onDestroy();
    }

    /**
     * Reuses the one builder created in onCreate, so each call replaces the icon, title and
     * message set by the previous call. The OK button has a null listener, so pressing it only
     * closes the dialog and leaves the activity open.
     */
    private void DisplayMessageDialog(String message) {
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("SVC Debug Dump");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Runtime.exec splits the command on spaces and runs it without a shell. waitFor blocks the
     * calling thread, here the UI thread, until logcat exits. Any exception is printed to standard
     * error and the method returns normally.
     */
    private void commandLineReport(String command) {

        Runtime runtime = Runtime.getRuntime();
        try {
            Process p = runtime.exec(command);
            p.waitFor();
        } catch (Exception e) {
            System.err.println("// Exception from");
            System.err.println(e.toString());
        }

    }

    /**
     * Passes every key straight to the default Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
