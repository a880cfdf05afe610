package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.UserInfo;
import android.hardware.display.IDisplayManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SysDump extends Activity implements View.OnTouchListener {

    /**
     * Empty by default. It is placed before the timestamp in dump file names, for example
     * "dumpState_" + "" + time + ".log".
     */
    private String version_name = "";
    private String mZipFileName;
    /**
     * Read once at class load, trimmed and compared case-insensitively. The default "Unknown" does
     * not match.
     */
    private final static boolean isMarvell = "mrvl".equalsIgnoreCase(SystemProperties.get("ro.board.platform", "Unknown").trim());
    private Messenger mServiceMessenger = null;
    /**
     * onClick raises this to 120000 on SGH-I537 models.
     */
    private int cp_timout = 70000; // 70s
    private OemCommands mOem = null;
    private boolean newActivityCalled = false;
    private static int iRamdumpMode;
    private static boolean isWlanFirmwareDump;
    /**
     * Read once at class load.
     */
    private static String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();
    private static String sDropDumpOn;
    private AlertDialog.Builder builder;
    private static final boolean isEOS2;

    private static final boolean isShipBuild;

    private Button mUhinformation;
    private Button mBrightnessInformation;

    private Button mMarlinDump;
    private Button mPcmDump;
    private Button mCPRamLogging;
    private Button mSilentLog;
    private Button mToggleRampdumpState;
    private Button mToggleUploadModeState;
    private Button mToggleSecLog;
    private Button mDeleteDump;
    private Button mCopyDump;
    private Button mRunCopyDump;
    private Button mExit;
    private Button mAPCPLog;
    private Button mModemLog;
    private Button mCPForceCrash;
    private Button mCopyToSdcard;
    private Button mCopyToExternal;
    private Button mMdlog;

    private Button mCopyKernelLog;
    private Button mStartRilLog;
    private Button mCopyLuckyRilLogToSdcard;
    private Button mTcpDump;
    private Button mDropDump;
    private Button mBatterystatsReset;
    private Button mLBDump;
    private Button mGPIODump;
    private Button mWake;
    private Button mWlanFirmwareDump;
    private Button mShutdownBroadcast;
    private Button mEnableSilentLogFromBootButton;
    private Button mGnssLogging;
    private String outFile;
    private String inFile;

    private String outFile_panic;
    private String inFile_panic;
    private boolean isDumpstateRunning = false;
    /**
     * While this is false when the timer fires, message 1020 is posted.
     */
    private boolean iscpdumpdone = false;
    Timer mCPTimoutTimer = null;
    private String sysdump_time;
    public String mCurrentRemoteRunningItem = null;
    public boolean mIsRemoteMode = false;
    private BluetoothAdapter mBluetoothAdapter;

    public static Context mContext;
    public static boolean mSdCardMounted;
    public static String mExtSdcardRoot;

    public static class BrightnessDialogFragment extends DialogFragment {
        /**
         * The title goes into the arguments Bundle, so it is restored when the fragment is
         * recreated.
         */
        public static BrightnessDialogFragment newInstance(int title) {
            BrightnessDialogFragment frag = new BrightnessDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");

            AlertDialog.Builder bUilder = new AlertDialog.Builder(getActivity());

            IDisplayManager displaymanager = IDisplayManager.Stub.asInterface(ServiceManager.getService("display"));
            return bUilder.create();
        }
    }
    /**
     * Scan completion is only logged.
     */
    private static class MediaScanCompletedListner
        implements MediaScannerConnection.OnScanCompletedListener {
            @Override
        public void onScanCompleted(String path, Uri uri) {
                Log.i("SysDump", "onScanCompleted");
            }
        }

    /**
     * Any message dismisses the progress dialog; the message's what value is not inspected.
     */
    private Handler handler = new Handler() {  //Dismiss progressdialog
        public void handleMessage(Message msg) {
            Log.i("SysDump", "progress dialog dismiss");
            hideProgressDialog();
        }
    };


    /**
     * A single listener serves every button. The checks below are independent ifs, so they are
     * tested in source order, and any return ends the whole click.
     */
    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {
            mHandler.removeMessages(1032);
            // Every click pushes message 1032 out to 600000 ms (10 minutes) from now, so it fires
            // only after 10 minutes with no button press. Removing it first keeps a single copy
            // pending.
            mHandler.sendEmptyMessageDelayed(1032, 600000L);
            // While a remote run is in progress, every button is blocked, including the timeout
            // change below. The idle timer above has already been reset by then.
            if (mIsRemoteMode && mCurrentRemoteRunningItem != null){
                Toast localToast = Toast.makeText(SysDump.this, "", Toast.LENGTH_SHORT);
                localToast.setText("This is in USB Dump mode\nPlease wait...");
                localToast.setGravity(17, 0, 0);
                localToast.show();
                return;
            }
            // Raises the modem-dump timeout from 70000 ms to 120000 ms (120 s) on SGH-I537 models.
            // Nothing in this handler lowers it again.
            if(SystemProperties.get("ro.product.model","Unknown").contains("SGH-I537"))
                cp_timout = 120000;

            if (v == mSilentLog) {
                // Without authority level 1, the OTP dialog is shown instead of toggling anything.
                if (checkForNoAuthority(1)) {
                    showOTPAlertDialogForAuth();
                }else{
                    if (String.valueOf(SystemProperties.get("ril.modem.board", "Unknown")).startsWith("XMM")) {
                        Log.d("SysDump","Silence saving : start now! ");
                        byte[] dm_on={0x31,0x00};//1
                        byte[] dm_off={0x30,0x00};//0
                        // The state lives in dev.silentlog.on, and the button label is set from
                        // whichever branch is taken.
                        if (String.valueOf(SystemProperties.get("dev.silentlog.on")).equalsIgnoreCase("On")) {
                            mSilentLog.setText("Silent Log : Off");
                            SendData_Silentlog(false);
                            setSysfsFile("sys/devices/virtual/misc/umts_dm0/dm_state", dm_off); //Request to stop dm_on
                            Log.i("SysDump", "Send Silent LOG false.");
                            SystemProperties.set("dev.silentlog.on","Off");
                            // Mode 664 gives owner and group read and write access and others read
                            // access to the collected files once logging stops.
                            DoShellCmd("chmod 664 /data/slog/*");
                        }else{
                            mSilentLog.setText("Silent Log : On");
                            // Old silent logs are removed before logging restarts, so the new
                            // session begins with an empty /data/slog.
                            DoShellCmd("rm /data/slog/*");
                            SendData_Silentlog(true);
                            setSysfsFile("sys/devices/virtual/misc/umts_dm0/dm_state", dm_on);  //Request to start dm_on
                            Log.i("SysDump", "Send Silent LOG true.");
                            SystemProperties.set("dev.silentlog.on","On");
                        }
                    }else if (isSprdModel()) {
                        // persist.log.sprd is a persistent property, so the chosen state survives
                        // a reboot.
                        if (String.valueOf(SystemProperties.get("persist.log.sprd")).equalsIgnoreCase("On")) {
                            mSilentLog.setText("Silent Log : Off");
                            DoShellCmd("slogctl disable");
                            SendData_Silentlog(false);
                            Log.i("SysDump", "Send Silent LOG false.");
                            SystemProperties.set("persist.log.sprd","Off");
                        }else{
                            mSilentLog.setText("Silent Log : On");
                            DoShellCmd("slogctl enable");
                            chooseSprdLog();
                            Log.i("SysDump", "Send Silent LOG true.");
                            DoShellCmd("slogctl enable");
                            SystemProperties.set("persist.log.sprd","On");
                        }
                }else {

                // Only the owner user (id 0) may toggle silent logging from here.
                if (UserHandle.myUserId() != 0) {
                    Toast toast = Toast.makeText(SysDump.this, "", Toast.LENGTH_SHORT);
                    toast.setText("It is Sub user mode.\nPlease Turn on/off SilentLog in Owner mode");
                    toast.setGravity(17, 0, 0);
                    toast.show();
                    return;
                }
                String silent = SystemProperties.get("dev.silentlog.on");
                if ("On".equalsIgnoreCase(String.valueOf(silent))) {
                    Log.d("SysDump","Silence saving : start now! ");
                    Intent intent = new Intent();
                    intent.setClassName("com.sec.modem.settings", "com.sec.modem.settings.cplogging.SilentLogService");
                    intent.putExtra("action", 2);
                    startService(intent);

                    Log.i("SysDump", "progress dialog show");
                    showProgressDialog("Wait...");

                    // The service gets 10 seconds to save before 1004 is posted.
                    new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(10000);
                                        mHandler.sendEmptyMessage(1004);
                                    } catch (Exception e) {
                                        Log.e("SysDump", "exceptoin : " + e.toString());
                                    }
                                }
                            }).start();
                } else {
                    chooseSilentLog();
                    if (isCHNTRModel()) {
                        Log.i("SysDump", "Send Silent Log CP2");
                        SendData_Silentlog_CP2(true);
                    }
                }
                }
                }
            }
            if (v == mEnableSilentLogFromBootButton) {
                if (checkForNoAuthority(1)) {
                    showOTPAlertDialogForAuth();
                }else{
                    createSilentLogBootQcomFile();
                }
            }

            if (v == mLBDump) {
                try {
                    // Turning the dump on also resets LOW_BATTERY_DUMP_COUNT to 0. Turning it off
                    // leaves the count unchanged.
                    if (Settings.System.getInt(getContentResolver(), "LOW_BATTERY_DUMP", 0) == 0) {
                        Settings.System.putInt(getApplicationContext().getContentResolver(), "LOW_BATTERY_DUMP", 1);
                        Settings.System.putInt(getApplicationContext().getContentResolver(), "LOW_BATTERY_DUMP_COUNT", 0);
                        mLBDump.setText("Low battery dump : On");
                    } else {
                        Settings.System.putInt(getApplicationContext().getContentResolver(), "LOW_BATTERY_DUMP", 0);
                        mLBDump.setText("Low battery dump : Off");
                    }
                } catch (Exception e) {
                    Log.e("SysDump", "exceptoin : " + e.toString());
                }
            }

            if (v == mWake) {
                try {
                    byte[] wake_on = { 0x4E, 0x00 };
                    byte[] wake_off = { 0x59, 0x00 };
                    // The WAKE setting records which value was last written to wake_enabled, and
                    // the label follows that setting.
                    if (Settings.System.getInt(getContentResolver(), "WAKE", 0) == 0) {
                        Settings.System.putInt(getApplicationContext().getContentResolver(), "WAKE", 1);
                        setSysfsFile("/sys/module/qpnp_power_on/parameters/wake_enabled", wake_on);
                        mWake.setText("Reset without Wakeup : On");
                    } else {
                        Settings.System.putInt(getApplicationContext().getContentResolver(), "WAKE", 0);
                        setSysfsFile("/sys/module/qpnp_power_on/parameters/wake_enabled", wake_off);
                        mWake.setText("Reset without Wakeup : Off");
                    }
                } catch (Exception e) {
                    Log.e("SysDump", "exceptoin : " + e.toString());
                }
            }

            if (v == mGPIODump) {
                try {
                    byte[] dm_on = { 0x31, 0x00 };//1
                    byte[] dm_off = { 0x30, 0x00 };//0
                    // The same pattern applies here: GPIO_DUMP records which value was last
                    // written to secdebug.
                    if (Settings.System.getInt(getContentResolver(), "GPIO_DUMP", 0) == 0) {
                        Settings.System.putInt(getApplicationContext().getContentResolver(), "GPIO_DUMP", 1);
                        setSysfsFile("/sys/module/lpm_levels/parameters/secdebug", dm_on);
                        mGPIODump.setText("GPIO Dump : On");
                    } else {
                        Settings.System.putInt(getApplicationContext().getContentResolver(), "GPIO_DUMP", 0);
                        setSysfsFile("/sys/module/lpm_levels/parameters/secdebug", dm_off);
                        mGPIODump.setText("GPIO Dump : Off");
                    }
                } catch (Exception e) {
                    Log.e("SysDump", "exceptoin : " + e.toString());
                }
            }
            if (v == mTcpDump)  //add tcpdump option.
            {
                // Without authority level 2, a valid EM token still allows the dump; otherwise the
                // OTP dialog is shown.
                if (checkForNoAuthority(2)) {
                    Log.e("SysDump", "TCPDUMP in ship do nothing ");
                    if (checkEmAuth()) {
                        Log.e("SysDump", "TCPDUMP is running with Em token ");
                        doTCPDump();
                    }else {
                        showOTPAlertDialogForAuth();
                    }
                    Log.e("SysDump", "alertOTP show ");
                }else {
                    Log.e("SysDump", "TCPDUMP in no ship ");
                    doTCPDump();
                }
            }

            if (v == mDropDump)  // enable/disable dropdump run time trigger.
            {
                // A null sDropDumpOn does not compare equal to "On", so the first press turns the
                // trigger on. The static value is then mirrored into sys.dropdump.on.
                if ("On".equalsIgnoreCase(sDropDumpOn)) {
                    mDropDump.setText("TCP DROPDUMP : Off");
                    sDropDumpOn = "Off";
                } else {
                    mDropDump.setText("TCP DROPDUMP : On");
                    sDropDumpOn = "On";
                }
                SystemProperties.set("sys.dropdump.on", sDropDumpOn);
                Log.i("SysDump", "DropDump trigger changed, sDropDumpOn = " + sDropDumpOn);
            }

            if (v == mCopyLuckyRilLogToSdcard) {
                if (!ExternalSDcardMounted()) {
                    ResultMessage("External SD Card UnMounted!!");
                    return;
                }
                inFile = "/data/log/lucky_ril.log";
                outFile = "/mnt/sdcard/lucky_ril_" + getTimeToString() + ".log";
                // The source log is deleted only when WriteToSDcard reports success. If the copy
                // fails, the file stays in /data/log.
                if (WriteToSDcard(inFile, outFile,"main")) {
                    try {
                        File tmp = new File(inFile);
                        tmp.delete();
                    } catch (Exception e) {
                    }
                }
                ResultMessage("Copy RIL log Success!");
                SendData(13);
            }

            if (v == mStartRilLog) {
                SendData(12);
                ResultMessage("Start RIL log !");
            }

            if (v == mDeleteDump) {
                // These directories are removed whole. The err and abox directories below keep the
                // directory itself and lose only their contents.
                deleteDirectory("/data/log");
                deleteDirectory("/tombstones/mdm");
                deleteDirectory("/data/vendor/log/cbd");
                deleteErrDirectoryContents("/data/log/err");
                deleteErrDirectoryContents("/data/vendor/log/err");
                deleteErrDirectoryContents("/data/vendor/log/abox");

                deleteGnssLogs();
                ResultMessage("Delete Dump !");

                // Also removes the alwaysdump PCM captures under external storage.
                String logRootDirectory = Environment.getExternalStorageDirectory().getPath() + "/log";
                String pcmRootDirectory = logRootDirectory + "/audiopcm";
                File pcmAlwaysDir = new File(pcmRootDirectory + "/alwaysdump");
                deleteDirectory((String) pcmAlwaysDir.getPath());
            }

            if (v == mCopyDump) {
               // Refused while isRunningDumpstate() is true.
               if( isRunningDumpstate() )
               {
                   Toast.makeText(mContext, "now Create Log, Please try again later." , Toast.LENGTH_LONG).show();
                   return;
               }
                Log.i("SysDump", "--select - run dumpstate/logcat");
                Log.i("SysDump", "progress dialog show");
                // Task 1005 is queued before the thread starts, and the thread posts 1005 when it
                // finishes.
                addToTaskQueue(1005);
                notifyStartDumpstate();
                showProgressDialog("Wait...");

                SendData(9);

                new Thread(new Runnable() {
                            public void run() {
                                File dataLogRootDirectory = new File("/data/log");
                                File dataCPLogRootDirectory = new File("/data/vendor/log");
                                // mkdir creates only the last path level. /data/log and
                                // /data/vendor/log are created if absent, so the shell redirects
                                // below have a target directory.
                                if (!dataLogRootDirectory.exists()) {
                                    dataLogRootDirectory.mkdir();
                                }
                                if (!dataCPLogRootDirectory.exists()) {
                                    dataCPLogRootDirectory.mkdir();
                                }

                                mif_dump();

                                getBluetoothLog();

                                // The gardaltetmo product uses dumpstate -r, and every other
                                // product uses bugreport -mt. Both write into /data/log.
                                if ("gardaltetmo".equals(SystemProperties.get("ro.product.name","UNKNOWN"))){
                                    DoShellCmd("dumpstate -r > /data/log/dumpState_" + version_name + getTimeToString() + ".log");
                                }else{
                                    DoShellCmd("bugreport -mt > /data/log/dumpState_" + version_name + getTimeToString() + ".log");
                                }
                                getSEAndroidLogs();
                                getTSPLogs();
                                getTSPSpongeLogs();

                                // stop tcpdump
                                sendTcpdumpStopEvent();
                                logWinScopeTrace();

                                // Extra logs are collected only when this package is installed.
                                // Ship builds get the encoded XML; other builds get
                                // getSprOmadmLogs.
                                if (isPackageInstalled("com.samsung.sprint.chameleon")){
                                    if (!isShipBuild){
                                        getSprOmadmLogs();
                                    }else{
                                        getEncodedChameleonXml();
                                    }
                                }
                                mHandler.sendEmptyMessage(1005);
                            }
                        }).start();
            }

            if (v == mRunCopyDump)
            {
              if( isRunningDumpstate() )
              {
                  Toast.makeText(mContext, "now Create Log, Please try again later." , Toast.LENGTH_LONG).show();
                  return;
              }
                AlertDialog.Builder builder = new AlertDialog.Builder(SysDump.this);
                builder.setTitle(getResources().getString(R.string.run_copy_dump));
                builder.setMessage("Enter file name to be saved in sdcard");
                final EditText editText = new EditText(SysDump.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setHint("dumpState_" + version_name + getTimeToString());
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                editText.setEllipsize(TextUtils.TruncateAt.END);
                editText.setLayoutParams(params);
                // Posted, so focus and the soft keyboard are requested after the EditText is
                // attached to the dialog.
                editText.post(new Runnable() {
                    @ Override
                    public void run() {
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.showSoftInput(editText, 0);
                    }
                });
                final int padding = (int)getResources().getDimension(R.dimen.sysdump_dialog_padding);
                LinearLayout container = new LinearLayout(SysDump.this);
                container.addView(editText);
                container.setPadding(padding, 0, padding, 0);
                builder.setView(container);

                // Cleared before the dialog opens, so a name from an earlier run cannot carry into
                // this one.
                mZipFileName = null;
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mZipFileName = editText.getText().toString();
                                // An empty entry falls back to the same default name that is shown
                                // as the hint.
                                if (mZipFileName ==  null || mZipFileName.isEmpty()) {
                                    // Default. if null
                                    mZipFileName = "dumpState_" + version_name + getTimeToString();
                                }

                                // Checks run in this order: traversal, then forbidden characters,
                                // then an existing zip. Any failure returns before the progress
                                // dialog, the services or the threads are started.
                                if (!isSafeDumpZipFilePath(mZipFileName)) {
                                    Toast.makeText(mContext,
                                    "You can't try path traversal",
                                    Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // The name is not cleaned here. A changed result only proves that
                                // a forbidden character is present. For example, "a:b" becomes
                                // "a_b", differs from the input, and is rejected.
                                String filteredZipFile = mZipFileName
                                    .replaceAll("[|?*<\":>+\\[\\]/']", "_");

                                if (!mZipFileName.equals(filteredZipFile)) {
                                    Toast.makeText(mContext,
                                    "This name(" + mZipFileName + ") contains unavailable characters"
                                    +"(|?*<\":>+\\[\\]/')",
                                    Toast.LENGTH_LONG).show();
                                    return;
                                }

                                if (isExistDumpZipFile(mZipFileName)) {
                                    Toast.makeText(mContext,
                                    "This name(" + mZipFileName + ") already exists",
                                    Toast.LENGTH_LONG).show();
                                    return;
                                }

                                Log.i("SysDump", "zip file: " + mZipFileName);

                                // 0: stopped, 1: running
                                String silentlogging_MTK = String.valueOf(SystemProperties.get("vendor.mdlogger.Running"));

                                showProgressDialog("Wait...");

                                addToTaskQueue(2001);
                                Log.d("SysDump", "Silence saving : save now! ");
                                Intent silentService = new Intent();
                                silentService.setClassName("com.sec.modem.settings", "com.sec.modem.settings.cplogging.SilentLogService");
                                silentService.putExtra("action", 3);
                                startService(silentService);

                                SendData(9);

                                setIsRunningDumpstate(true);

                                new Thread(new Runnable() {
                                            public void run() {
                                                Log.i("SysDump", "run dumpstate");
                                                File dataLogRootDirectory = new File("/data/log");
                                                File dataCPLogRootDirectory = new File("/data/vendor/log");

                                                if (!dataLogRootDirectory.exists()) {
                                                    dataLogRootDirectory.mkdir();
                                                }
                                                if (!dataCPLogRootDirectory.exists()) {
                                                    dataCPLogRootDirectory.mkdir();
                                                }

                                                mif_dump();

                                                getBluetoothLog( );
                                                if ("gardaltetmo".equals(SystemProperties.get("ro.product.name","UNKNOWN"))){
                                                    DoShellCmd("dumpstate -r > /data/log/dumpState_" + version_name + getTimeToString() + ".log");
                                                }else{
                                                    DoShellCmd("bugreport -mt > /data/log/dumpState_" + version_name + getTimeToString() + ".log");
                                                }
                                                getSEAndroidLogs();
                                                getTSPLogs();
                                                getTSPSpongeLogs();
                                                logWinScopeTrace();

                                                if (isPackageInstalled("com.samsung.sprint.chameleon")){
                                                    if (!isShipBuild){
                                                        getSprOmadmLogs();
                                                    }else{
                                                        getEncodedChameleonXml();
                                                    }
                                                }

                                                File sdcardLogRootDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/log");
                                                String baseSDCardPath = Environment.getExternalStorageDirectory().getPath() + "/log";
                                                // In remote mode each run gets its own subfolder,
                                                // such as log/log_<ro.build.PDA>_<time>, so runs do
                                                // not write into the same folder.
                                                if (mIsRemoteMode && mCurrentRemoteRunningItem != null)
                                                    baseSDCardPath = baseSDCardPath + "/" + "log_" + SystemProperties.get("ro.build.PDA", "NONE") + "_" + getTimeToString();
                                                Log.i("SysDump", "baseSDCardPath = " + baseSDCardPath);
                                                File baseSDCardDirectory = new File(baseSDCardPath);

                                                // File.mkdir creates one level only, so the log root
                                                // must exist before the per-run subfolder is made.
                                                if (!sdcardLogRootDirectory.exists()) {
                                                    Log.d("SysDump", "sdcardLogRootDirectory not exists, mkdir");
                                                    sdcardLogRootDirectory.mkdir();
                                                }
                                                if (!baseSDCardDirectory.exists()) {
                                                    baseSDCardDirectory.mkdir();
                                                }

                                                // The zip is built only after waitForDumpstate
                                                // returns.
                                                waitForDumpstate(100);

                                                // The message is sent whether or not the zip was
                                                // made. "error" is 0 when the zip was written and 1
                                                // when the dumpstate file was missing.
                                                Message msg = new Message();
                                                msg.what = 2001;
                                                Bundle bundle = new Bundle();
                                                msg.setData(bundle);

                                                // The lookup uses sysdump_time, while the bugreport
                                                // above was named with getTimeToString(). The two
                                                // must give the same text, or this reports error 1
                                                // and no zip is made.
                                                File dumpstateFile = new File("/data/log/dumpState_" + version_name + sysdump_time + ".log");
                                                if (dumpstateFile.exists()) {
                                                    // For example, the name "mylog" with remote mode off
                                                    // gives <external storage>/log/mylog.zip.
                                                    final String zipPath = baseSDCardDirectory + "/" + mZipFileName + ".zip";
                                                    compress(new String[] { dumpstateFile.getAbsolutePath() }, zipPath);
                                                    bundle.putInt("error", 0);
                                                } else {
                                                    Log.w("SysDump", "dump file doesn't exist! => " + dumpstateFile.getAbsolutePath());
                                                    bundle.putInt("error", 1);
                                                }
                                                mHandler.sendMessage(msg);
                                            }
                                        }).start();

                                // The radio logcat and the modem-dump request run on their own
                                // thread, in parallel with the dumpstate thread above.
                                new Thread(new Runnable() {
                                            public void run() {

                                                DoShellCmd("logcat -v threadtime -b radio -d -f /data/log/radio_" + sysdump_time + ".log");
                                                Log.i("SysDump", "SendData(mOem.OEM_MODEM_LOG)");
                                                // Where isEOS2 holds, setting the trace property is
                                                // the whole request. The dump is marked done at
                                                // once, so the timer below does not post 1020.
                                                if (isEOS2) {
                                                    SystemProperties.set("sys.trace.control", "path=dump");
                                                    iscpdumpdone = true;
                                                    Log.i("SysDump", "MODEMLOG_DONE Success, isEOS2=true");
                                                } else {
                                                    SendData(18);
                                                    if (mServiceMessenger != null) {
                                                        mHandler.sendEmptyMessage(1019);
                                                    }
                                                }
                                            }
                                        }).start();

                                // After cp_timout ms (70 s, or 120 s on SGH-I537), message 1020 is
                                // posted unless iscpdumpdone has been set by then.
                                mCPTimoutTimer = new Timer();
                                mCPTimoutTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        if(!iscpdumpdone) {
                                             mHandler.sendEmptyMessage(1020);
                                        }

                                    }

                                }, cp_timout);

                                // On isMarvell boards, data/com_DDR_RW.bin is copied into
                                // data/log/NVM when present. These paths are relative.
                                if( isMarvell ) {
                                    File logNVMDirectory = new File("data/com_DDR_RW.bin");
                                    if (!logNVMDirectory.exists()) {
                                        Log.i("SysDump", "com_DDR_RW.bin file is not exist");
                                    } else {
                                        Log.d("SysDump", "com_DDR_RW.bin file is exist");
                                        File NVMDirectory = new File("data/log/NVM/");
                                        if (!NVMDirectory.exists()) {
                                            Log.i("SysDump", "SDCARD/log/NVM is not exist");
                                            NVMDirectory.mkdir();
                                        }
                                        File srcdir = new File("data/log/NVM/com_DDR_RW.bin");
                                        copyDirectory(logNVMDirectory,srcdir);
                                    }
                                }

                                // Each modem RAM image under /proc is captured only if its node
                                // exists, so a board may produce any subset of the three files.
                                if(isSprdModel() ){
                                    File cpramdumpProc = new File("/proc/cptl/mem");
                                    if (cpramdumpProc.exists()) {
                                        Log.i("SysDump", "cpramdumpProc:" + cpramdumpProc);
                                        DoShellCmd("cat /proc/cptl/mem"+ " > " + "/data/log/" + "CPRamDumpLTE" + sysdump_time + ".lst");
                                    }

                                    cpramdumpProc = new File("/proc/cpw/mem");
                                    if (cpramdumpProc.exists()) {
                                        Log.i("SysDump", "cpramdumpProc:" + cpramdumpProc);
                                        DoShellCmd("cat /proc/cpw/mem"+ " > " + "/data/log/" + "CPRamDumpWCDMA" + sysdump_time + ".lst");
                                    }

                                    cpramdumpProc = new File("/proc/cpt/mem");
                                    if (cpramdumpProc.exists()) {
                                        Log.i("SysDump", "cpramdumpProc:" + cpramdumpProc);
                                        DoShellCmd("cat /proc/cpt/mem"+ " > " + "/data/log/" + "CPRamDumpTDSCDMA" + sysdump_time + ".lst");
                                    }
                                }

                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();

            }

            if (v.getId() == R.id.auto_bench) {
                Log.i("SysDump", "Launch AutoBench...");
                Intent goAutoBenchActivity = new Intent("com.sec.android.autobench.MAIN");
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(goAutoBenchActivity, 0);
                // Checking for a handler first keeps startActivity from throwing
                // ActivityNotFoundException when no app answers the action. Without a handler, the
                // click does nothing.
                boolean isIntentSafe = list.size() > 0;

                if (isIntentSafe)
                    startActivity(goAutoBenchActivity);
            }

            if (v.getId() == R.id.audiocore_debug) {
                Log.i("SysDump", "Launch AudioCoreDebug...");
                Intent goAudioCoreDebugActivity = new Intent("com.sec.android.app.audiocoredebug.MAIN");
                goAudioCoreDebugActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(goAudioCoreDebugActivity, 0);
                boolean isIntentSafe = list.size() > 0;

                if (isIntentSafe)
                    startActivity(goAudioCoreDebugActivity);
            }

            if (v.getId() == R.id.systemaudio_debug) {
                Log.i("SysDump", "Launch SystemAudioDebug...");
                Log.i("SysDump", "Start SystemAudio Debug");
                Intent goSystemAudioDebugActivity = new Intent("com.sec.android.systemaudiodebug.MAIN");
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(goSystemAudioDebugActivity, 0);
                boolean isIntentSafe = list.size() > 0;

                if (isIntentSafe) {
                    // Set only when the activity is actually launched.
                    newActivityCalled = true;
                    startActivity(goSystemAudioDebugActivity);
                }
            }

            if (v.getId() == R.id.media_db_dump) {
                // Dumps the media database of each user into its own file. A null descriptor skips
                // that user, and an IOException is logged while the loop moves on to the next
                // user.
                Thread t = new Thread(() -> {
                    UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
                    List<UserInfo> users = userManager.getUsers();
                    ContentResolver resolver = getContentResolver();
                    for (UserInfo user : users) {
                        File file = getMediaDumpFile(user.id);
                        // try-with-resources closes both the output stream and the descriptor,
                        // including on the continue path.
                        try (FileOutputStream os = new FileOutputStream(file);
                             ParcelFileDescriptor pfd = resolver.openFile(Uri.parse("content://"+ user.id +"@secmedia/dbdump"), "r", null)) {
                            if (pfd == null) {
                                Log.e("SysDump", "Fail to get FD of " + user.id + "DB");
                                continue;
                            }

                            FileUtils.copy(pfd.getFileDescriptor(), os.getFD());
                        } catch (IOException e) {
                            Log.e("SysDump", "Can't create log " + file, e);
                        }
                    }

                    // Posted once, after every user has been processed.
                    mHandler.sendEmptyMessage(1031);
                });

                // Shown before the thread starts, so the completion message cannot arrive before
                // the dialog exists.
                showProgressDialog("Media DB dump Wait... a few minute");
                t.start();
            }

            if (v.getId() == R.id.wlan_firmware_dump) {
                // The current upload-mode state decides which way to switch. The label changes
                // only when the setter returns true, and WLAN must restart before the change
                // applies.
                isWlanFirmwareDump =  isUploadModeEnabled();

                Log.i("SysDump", "isWlanUploadMode Value= " + isWlanFirmwareDump);

                if( isWlanFirmwareDump==false ) {
                    Log.i("SysDump", "WLAN Upload Mode ON");
                    if (setUploadModeEnabled(true) ) {
                        Toast.makeText(SysDump.this, "Restart WLAN to apply this", Toast.LENGTH_LONG).show();
                        mWlanFirmwareDump.setText(R.string.wlan_firmware_dump_on);
                    }
                } else {
                    Log.i("SysDump", "WLAN Upload Mode OFF");
                    if (setUploadModeEnabled(false) ) {
                        Toast.makeText(SysDump.this, "Restart WLAN to apply this", Toast.LENGTH_LONG).show();
                        mWlanFirmwareDump.setText(R.string.wlan_firmware_dump_off);
                    }
                }
            }

            if (v.getId() == R.id.wlan_advanced_debug) {
                makeWLANAdvancedDebugDialog();
            }

            // button action for bluetooth logging hidden menu.
            if (v.getId() == R.id.bluetooth_sco_dump) {
                // Flips persist.bluetooth.scodump, which is read as false when unset.
                boolean sco_dump = SystemProperties.getBoolean("persist.bluetooth.scodump", false);
                setBluetoothScoDump( !sco_dump );
            }

            if (v.getId() == R.id.bluetooth_sco_loopback) {
                Log.i("SysDump", "Start Bluetooth SCO Loopback");
                // A null adapter short-circuits before configScoLoopback is called. Both a null
                // adapter and a false return log the failure.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.configScoLoopback(true, 1) )
                    Log.i("SysDump", "Fail to Start Bluetooth SCO Loopback");
            }

            // This is not tied to any button. It runs for every click that reaches this point,
            // that is, every click that did not return early above.
            sendUPSMandEMAdvancedDebugIntent();

            if (v.equals(mMdlog)) {
                Log.i("SysDump", "v == mMdlog");
                // When the mdlog property is on, both kill commands run in parallel on separate
                // threads while klog is stopped through ctl.start.
                if (checkMdlogProperty()) {
                    SystemProperties.set("sys.mdlogproperty", "Off");
                    Thread t1 = new Thread(new Runnable() {
                                public void run() {
                                    DoShellCmd("/system/bin/diag_mdlog --kill");
                                    mHandler.sendEmptyMessage(1026);
                                }
                            });
                    Thread t2 = new Thread(new Runnable() {
                                public void run() {
                                    DoShellCmd("/system/bin/log_logcat -k");
                                    mHandler.sendEmptyMessage(1028);
                                }
                            });
                    showProgressDialog("Wait...");
                    Log.i("SysDump", "killing diag_mdlog");
                    t1.start();
                    Log.i("SysDump", "killing log_logcat");
                    t2.start();
                    Log.i("SysDump", "killing klog");
                    SystemProperties.set("ctl.start", "killklog");
                    mMdlog.setText("mdlog klog: Off");
                    // The progress dialog is hidden after a fixed 5 seconds, whether or not the
                    // kill threads have finished.
                    new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(5000);
                                        hideProgressDialog();
                                    } catch (InterruptedException e) {
                                        Log.e("SysDump", "exceptoin : " + e.toString());
                                    }
                                }
                            }).start();
                } else {
                    Log.d("SysDump", "Starting diag mdlog option activity ");
                    chooseDiagMdlogOption();
                }
            }

            if (v == mAPCPLog) {
                if( isRunningDumpstate() )
                {
                    Toast.makeText(mContext, "now Create Log, Please try again later." , Toast.LENGTH_LONG).show();
                    return;
                }
                // 0: stopped, 1: running
                String silentlogging_MTK = String.valueOf(SystemProperties.get("vendor.mdlogger.Running"));
                notifyStartDumpstate();
                showProgressDialog("Wait...");
                addToTaskQueue(1005);
                Log.d("SysDump", "Silence saving : save now! ");
                Intent silentService = new Intent();
                silentService.setClassName("com.sec.modem.settings", "com.sec.modem.settings.cplogging.SilentLogService");
                silentService.putExtra("action", 3);
                startService(silentService);
                SendData(9);
                setIsRunningDumpstate(true);

                // Same collection steps as mCopyDump, plus the silent-log save, the radio log and
                // the modem dump that start around this thread.
                new Thread(new Runnable() {
                            public void run() {
                                Log.i("SysDump", "run dumpstate");

                                File dataLogRootDirectory = new File("/data/log");
                                File dataCPLogRootDirectory = new File("/data/vendor/log");

                                if (!dataLogRootDirectory.exists()) {
                                    dataLogRootDirectory.mkdir();
                                }
                                if (!dataCPLogRootDirectory.exists()) {
                                    dataCPLogRootDirectory.mkdir();
                                }
                                mif_dump( );
                                getBluetoothLog( );
                                if ("gardaltetmo".equals(SystemProperties.get("ro.product.name","UNKNOWN"))){
                                    DoShellCmd("dumpstate -r > /data/log/dumpState_" + version_name + getTimeToString() + ".log");
                                }else{
                                    DoShellCmd("bugreport -mt > /data/log/dumpState_" + version_name + getTimeToString() + ".log");
                                }
                                getSEAndroidLogs();
                                getTSPLogs();

                                // stop tcpdump
                                sendTcpdumpStopEvent();
                                logWinScopeTrace();

                                if (isPackageInstalled("com.samsung.sprint.chameleon")){
                                    if (!isShipBuild){
                                        getSprOmadmLogs();
                                    }else{
                                        getEncodedChameleonXml();
                                    }
                                }

                                mHandler.sendEmptyMessage(1005);
                            }
                        }).start();

                new Thread(new Runnable() {
                            public void run() {

                                DoShellCmd("logcat -v threadtime -b radio -d -f /data/log/radio_" + sysdump_time + ".log");
                                Log.i("SysDump", "SendData(mOem.OEM_MODEM_LOG)");
                                if (isEOS2) {
                                    SystemProperties.set("sys.trace.control", "path=dump");
                                    iscpdumpdone = true;
                                    Log.i("SysDump", "MODEMLOG_DONE Success, isEOS2=true");
                                } else {
                                    SendData(18);
                                    if (mServiceMessenger != null) {
                                        mHandler.sendEmptyMessage(1019);
                                    }
                                }
                            }
                        }).start();

                mCPTimoutTimer = new Timer();
                mCPTimoutTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                if (!iscpdumpdone) {
                                    mHandler.sendEmptyMessage(1020);
                                }
                            }

                        }, cp_timout);

                if (isMarvell) {
                    File logNVMDirectory = new File("data/com_DDR_RW.bin");
                    if (!logNVMDirectory.exists()) {
                        Log.i("SysDump", "com_DDR_RW.bin file is not exist");
                    } else {
                        Log.d("SysDump", "com_DDR_RW.bin file is exist");
                        File NVMDirectory = new File("data/log/NVM/");
                        if (!NVMDirectory.exists()) {
                            Log.i("SysDump", "SDCARD/log/NVM is not exist");
                            NVMDirectory.mkdir();
                        }
                        File srcdir = new File("data/log/NVM/com_DDR_RW.bin");
                        copyDirectory(logNVMDirectory,srcdir);
                    }
                }

                if( isSprdModel() ){
                    File cpramdumpProc = new File("/proc/cptl/mem");
                    if (cpramdumpProc.exists()) {
                        Log.i("SysDump", "cpramdumpProc:" + cpramdumpProc);
                        DoShellCmd("cat /proc/cptl/mem" + " > " +
                                "/data/log/" + "CPRamDumpLTE" + sysdump_time + ".lst");
                    }

                    cpramdumpProc = new File("/proc/cpw/mem");
                    if (cpramdumpProc.exists()) {
                        Log.i("SysDump", "cpramdumpProc:" + cpramdumpProc);
                        DoShellCmd("cat /proc/cpw/mem" + " > " +
                                "/data/log/" + "CPRamDumpWCDMA" + sysdump_time + ".lst");
                    }

                    cpramdumpProc = new File("/proc/cpt/mem");
                    if (cpramdumpProc.exists()) {
                        Log.i("SysDump", "cpramdumpProc:" + cpramdumpProc);
                        DoShellCmd("cat /proc/cpt/mem" + " > " +
                                "/data/log/" + "CPRamDumpTDSCDMA" + sysdump_time + ".lst");
                    }
                }
            }

            if (v == mModemLog) {
                showProgressDialog("Wait...");
                if (isMarvell){
                    Intent modemDump = new Intent();
                    modemDump.setClassName("com.marvell.logtools", "com.marvell.logtools.logSettings.LogToolsMain");
                    modemDump.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try{
                        startActivity(modemDump);
                    } catch (Exception e) {
                        Log.d("SysDump", "startActivity is failed");
                    }
                } else {
                    // On U8420 the modem trace is triggered by writing a command to a local socket
                    // on port 2001. Connection errors are ignored, and the dialog is hidden either
                    // way.
                    if (isU8420()) {
                        new Thread(new Runnable() {
                            public void run() {
                                DoCPDump();
                                Log.i("SysDump", "DoCPDump()");
                                hideProgressDialog();
                            }

                            private void DoCPDump() {
                                Socket mSocket = null;
                                BufferedOutputStream out = null;

                                try {
                                    Log.d("SysDump", "[ModemLog] Send Modem log Command.");
                                    mSocket = new Socket("127.0.0.1", 2001);
                                    Log.d("SysDump", "[ModemLog] Socket Created.");
                                    out = new BufferedOutputStream(mSocket.getOutputStream());
                                    Log.d("SysDump", "[ModemLog] Connect In-out Stream.");

                                    out.write("trace --trigger_report".getBytes());
                                    out.flush();
                                    Log.d("SysDump", "[ModemLog] Write Command complete.");

                                } catch (IOException localIOException) {
                                } finally {
                                    // Each close is guarded separately, so a failure while closing
                                    // the socket still lets the stream close run.
                                    try {
                                        if (mSocket != null) mSocket.close();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        if (out != null)
                                            out.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }).start();
                    }else {
                        isDumpstateRunning = false;
                        SendData(18);    // Request CP to Save Modem dump File ( No noti )
                        mif_dump( );

                    }
                }
            }

            if (v == mCPForceCrash) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SysDump.this);

                // Not cancelable, so only an explicit yes or no closes it.
                alertDialogBuilder.setMessage(R.string.foced_cpcrash)
                    .setCancelable(false).setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Outside KOREA the progress dialog always shows. In KOREA it
                                    // shows only when iRamdumpMode is non-zero.
                                    if (!"KOREA".equals(mCountryCode)) {
                                        showProgressDialog("Wait...");
                                    } else {
                                        if (iRamdumpMode != 0) {
                                            showProgressDialog("Wait...");
                                        }
                                    }
                                    // Request CP to Crash( No noti )
                                    if ("CHM".equals(SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase()) || "CHC".equals(SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase())) {
                                        // For the CHM and CHC sales codes, the dialog just shown
                                        // is closed again before the broadcast.
                                        hideProgressDialog();
                                    }
                                    // The crash request is sent as a secret-code broadcast, and
                                    // its flags are given as a raw value.
                                    Intent intent = new Intent("com.samsung.android.action.SECRET_CODE", Uri.parse("android_secret_code://CP_RAMDUMP"));
                                    intent.addFlags(16777216);
                                    sendBroadcast(intent);
                                }
                            }).setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setTitle(R.string.foced_cpcrash_title);
                alertDialog.show();
            }

            if (v == mCopyKernelLog) {
                if (!ExternalSDcardMounted()) {
                    ResultMessage("External SD Card UnMounted!!");
                    return;
                }
                inFile_panic = "/data/panic";
                File aFile = new File(inFile_panic);
                //requesting kernel dump file to kernel.
                SendData(4);
                // The kernel dump request above is sent before /data/panic is checked. The panic
                // copy happens only if that file already exists.
                if (aFile.exists()) {
                    outFile_panic = "/mnt/sdcard/panic";
                    WriteToSDcard(inFile_panic, outFile_panic, "panic");
                }

                inFile = "/data/anr/traces.txt";
                outFile = "/mnt/sdcard/traces.txt";
                aFile = new File(inFile);
                // The status message reflects only traces.txt, not the panic copy.
                if (!aFile.exists()) {
                    ResultMessage("Kernel Log Not Exist!!");
                } else {
                    WriteToSDcard(inFile, outFile, "traces.txt");
                    ResultMessage("Copy success!!");
                }
            }

            if (v == mCopyToSdcard) {
                checkCopyToSdcard();
            }

            if (v.equals(mCopyToExternal)) {
                // mSdCardMounted and mExtSdcardRoot are read only after
                // isMountedStateCheck(mContext) has run.
                isMountedStateCheck(mContext);

                // check mounted external sdcard
                final File sdcard = new File(mExtSdcardRoot);
                if (mSdCardMounted == false) {
                    ResultMessage("External SD Card UnMounted!!\nplease check SD card is not inserted");
                    return;
                }
                showProgressDialog("Wait...");

                new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //write ramdump adb log to sdcard
                            File dataLogRootDirectory = new File("/data/log");
                            File dataSilentLogDirectory = new File("/data/slog");
                            File dataLogErrRootDirectory = new File("/data/log/err");
                            File dataLogFsErrorLogDirectory = new File("/data/log/fsdbg");
                            File dataLogEFSErrorLogDirectory = new File("/efs/root/ERR");
                            File dataLogMdmTombstonesDirectory = new File("/tombstones/mdm");
                            File sdcardLogRootDirectory = new File(mExtSdcardRoot + "/log");
                            File sdcardCPLogRootDirectory = new File(mExtSdcardRoot + "/log/cp");
                            File btlog = new File("/data/app/bt.log");
                            File cplogTombstones = new File("/data/cp_log");
                            File cbd_logs = new File("/data/vendor/log/cbd");
                            File dataLogAbox = new File("/data/vendor/log/abox");
                            File sdcardLogAbox = new File(mExtSdcardRoot + "/log/abox");
                            File sdcardLogVaultKeeper = new File(mExtSdcardRoot + "/log/vaultkeeper");
                            File dataLogVaultKeeper = new File("/data/vendor/log/vaultkeeper");
                            File dataNVMDirectory = new File("/NVM");
                            File dataNVMlogRootDirectory = new File("data/log/NVM");
                            File sdcardNVMlogRootDirectory = new File(mExtSdcardRoot + "/log/NVM");

                            String logRootDirectory = getFlogDirectory(Environment.getExternalStorageDirectory().getPath() + "/log");
                            File baseSDCardFlogDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/log/" + logRootDirectory);
                            File baseSDCardDirectory_EXT = new File(sdcardLogRootDirectory + "/" + logRootDirectory);

                            File sdcardLogDMDirectory = new File("/data/mdlog/bootupLog");

                            if (!sdcardLogRootDirectory.exists()) {
                                sdcardLogRootDirectory.mkdir();
                            }
                            File userInfo = new File("/data/system/users/service/data");
                            copyDirectory(userInfo, sdcardLogRootDirectory);

                            //dropbox
                            File dropbox = new File("/data/system/dropbox");
                            File dropbox_dir = new File("/storage/extSdCard/log/dropbox");
                            copyDirectory(dropbox, dropbox_dir);

                            //CP Log
                            File dataCPLogDirectory = new File("/data/radio");
                            copyDirectory(dataCPLogDirectory, sdcardLogRootDirectory);

                            // The wait comes after the user, dropbox and radio copies and before
                            // /data/log is copied.
                            waitForDumpstate(100);

                            copyDirectory(dataLogRootDirectory, sdcardLogRootDirectory);
                            copyDirectory(dataSilentLogDirectory, sdcardLogRootDirectory);
                            copyDirectory(dataLogMdmTombstonesDirectory, sdcardCPLogRootDirectory);


                            copyDirectory(cplogTombstones, sdcardCPLogRootDirectory);
                            copyDirectory(cbd_logs, sdcardLogRootDirectory);
                            copyDirectory(dataLogAbox, sdcardLogAbox);
                            copyDirectory(dataLogVaultKeeper, sdcardLogVaultKeeper);

                            if (isMarvell){
                                copyDirectory(dataNVMDirectory, sdcardNVMlogRootDirectory);
                                copyDirectory(dataNVMlogRootDirectory, sdcardNVMlogRootDirectory);
                            }
                            // "/data/log/err" contains "/data/log", so it is skipped here because
                            // the /data/log copy already carried it.
                            if (!dataLogErrRootDirectory.getPath().contains(dataLogRootDirectory.getPath())) {
                                copyDirectory(dataLogErrRootDirectory, sdcardLogRootDirectory);
                            }

                            File dataCPLogDirectoryMT6762 = new File("/data/vendor/log/err");
                            File sdcardCPLogDirectoryMT6762 =  new File(sdcardLogRootDirectory + "/err");
                            if (dataCPLogDirectoryMT6762.exists()) {
                                Log.i("SysDump", "dataCPLogDirectory_MT6762.exists == true");
                                copyDirectory(dataCPLogDirectoryMT6762, sdcardCPLogDirectoryMT6762);
                            }

                            // "/data/log/fsdbg" also lies under "/data/log", so it is skipped for
                            // the same reason.
                            if (!dataLogFsErrorLogDirectory.getPath().contains(dataLogRootDirectory.getPath())) {
                                copyDirectory(dataLogFsErrorLogDirectory, sdcardLogRootDirectory);
                            }
                            // "/efs/root/ERR" does not contain "/data/log", so this check always
                            // lets the copy run.
                            if (!dataLogEFSErrorLogDirectory.getPath().contains(dataLogRootDirectory.getPath())) {
                                copyDirectory(dataLogEFSErrorLogDirectory, sdcardLogRootDirectory);
                            }

                            //bt log
                            if (btlog.exists()) {
                                Log.i("SysDump", "btlog.exists == true");
                                WriteToSDcard("/data/app/bt.log", mExtSdcardRoot + "/log/bt.log",
                                                "bt.log");
                            }

                            // The earlier copy on the card is deleted before recopying, so files
                            // that are gone from the source do not remain in the copy.
                            if (baseSDCardFlogDirectory.exists()) {
                                deleteDirectory(sdcardLogRootDirectory + "/" + logRootDirectory);
                                copyDirectory(baseSDCardFlogDirectory, baseSDCardDirectory_EXT);
                            }

                            // Dismisses the progress dialog before the media scan starts.
                            // Completion is still reported separately by message 1018.
                            handler.sendEmptyMessage(0); // infinite progressDialog dismiss prevent

                            Log.i("SysDump", "broadcast media mounted = " + sdcard.getPath());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // For example, "/mnt/media_rw/1234-ABCD" becomes
                                // "/storage/1234-ABCD", so the scan is asked for the storage path
                                // form.
                                String externalSdCardPath = mExtSdcardRoot.replace("mnt/media_rw", "storage");
                                try {
                                    // Looked up by reflection, so a build without
                                    // semScanDirectories only logs NoSuchMethodException instead
                                    // of failing to run this code.
                                    Method method = MediaScannerConnection.class.getMethod("semScanDirectories", new Class[] { Context.class, String[].class, MediaScannerConnection.OnScanCompletedListener.class });
                                    Log.i("SysDump", "mCopyToExternal - request to scan");
                                    // The method is invoked with a null receiver, so it has to be
                                    // static.
                                    method.invoke(null, mContext, new String[]{ externalSdCardPath }, new MediaScanCompletedListner());
                                } catch (NoSuchMethodException e) {
                                    Log.e("SysDump", "Can not find the method semScanDirectories()");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent intent = new Intent("com.samsung.MEDIA_SCAN", Uri
                                            .parse("file://" + sdcard.getPath()));
                                sendBroadcast(intent);
                            }

                            mHandler.sendEmptyMessage(1018);
                        }
                    }).start();
            }

            if (v.getId() == R.id.shutdown_broadcast){
                String Prop_value = String.valueOf(SystemProperties.get("dev.shutdownbroadcast.on"));
                Log.i("SysDump","properties is " + Prop_value);
                if ("On".equalsIgnoreCase(Prop_value)) {
                    Log.i("SysDump","shutdown broadcast current on, change to off");
                    mShutdownBroadcast.setText(R.string.shutdown_broadcast_off);
                    SystemProperties.set("dev.shutdownbroadcast.on","Off");
                } else {
                    Log.i("SysDump","shutdown broadcast current off, change to on");
                    mShutdownBroadcast.setText(R.string.shutdown_broadcast_on);
                    SystemProperties.set("dev.shutdownbroadcast.on","On");
                }
            }
			
            if (v == mExit) {
                checkAndFinishSysDump();
            }

            if (v == mToggleRampdumpState) {
                displayDialog();
            }

            if (v == mToggleUploadModeState) {
                displayUploadDialog();
            }

            if (v == mToggleSecLog) {
                // Turning the switchable log on needs confirmation. Turning it off takes effect at
                // once.
                boolean getSlog = getSwitchableLogProperty();
                if (getSlog == false) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SysDump.this);

                alertDialogBuilder.setMessage(R.string.switchable_log_alert)
                    .setCancelable(false).setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    toggleSwitchableLogProperty();
                                }
                            }).setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setTitle(R.string.switchable_log_alert_title);
                    alertDialog.show();

                } else {
                    toggleSwitchableLogProperty();
                }
            }

            if (v == mUhinformation) {
                UhDialogFragment.newInstance(R.string.uh_inform).show(getFragmentManager(), "dialog");
            }

            if (v == mBrightnessInformation) {
                DialogFragment newFragment = BrightnessDialogFragment.newInstance(R.string.brightness_window_title);
                newFragment.show(getFragmentManager(), "brightness");
            }

            if (v == mMarlinDump) {
                int isEnable = getMarlinDumpEnable();
                // 0 means off. Enabling also starts a background cat of dev/slog_wcn into
                // data/log/marlin.log.
                if (isEnable == 0) {
                    setMarlinDumpEnable(1);
                    mMarlinDump.setText(R.string.marlin_debug_on);
                    DoShellCmd("echo at+armlog=1\r > /proc/mdbg/at_cmd");
                    DoShellCmd("cat dev/slog_wcn > data/log/marlin.log &");
                } else {
                    setMarlinDumpEnable(0);
                    mMarlinDump.setText(R.string.marlin_debug_off);
                    DoShellCmd("echo at+armlog=0\r > /proc/mdbg/at_cmd");
                }
            }
            if (v == mPcmDump) {
                try {
                    byte[] pcm_on = { 0x31, 0x00 };
                    byte[] pcm_off = { 0x30, 0x00 };
                    // Enabling requires an active call (CALL_STATE_OFFHOOK), and with no
                    // TelephonyManager nothing happens. Disabling works at any time.
                    if (Settings.System.getInt(getContentResolver(), "PCM_INT_DEBUG", 0) == 0) {
                        TelephonyManager tm = (TelephonyManager) getSystemService(
                                                  Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                                Settings.System.putInt(getApplicationContext().getContentResolver(), "PCM_INT_DEBUG", 1);
                                setSysfsFile("/sys/class/earsmart/control/always_stream_fs_on", pcm_on);
                                mPcmDump.setText("2MIC PCM DUMP : On");
                            } else {
                                Toast.makeText(getApplicationContext(), "Please run the dump during the call", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Settings.System.putInt(getApplicationContext().getContentResolver(), "PCM_INT_DEBUG", 0);
                        setSysfsFile("/sys/class/earsmart/control/always_stream_fs_on", pcm_off);
                        mPcmDump.setText("2MIC PCM DUMP : Off");
                    }
                } catch (Exception e) {
                    Log.e("SysDump", "exceptoin : " + e.toString());
                }
            }

            if (v == mCPRamLogging)
                chooseCPRamLogging();

            if (v == mBatterystatsReset) {
                String cmd = "dumpsys batterystats --reset";
                ExecuteShellCmd(cmd);
                Toast.makeText(mContext, "Batterystats reset done." , Toast.LENGTH_SHORT).show();
            }

            if (v.getId() == R.id.dump_sink_button) {
                getAlertDialogForDumpSink().show();
            }

            if (v.getId() == R.id.gnssLogging) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SysDump.this);
                builder.setTitle("Gnss Logging");

                builder.setMessage("Do you want to turn " + (isGnssLoggingOn() ? "OFF" : "ON") + " GNSS logging?");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The state is read again when OK is pressed, rather than taken from the
                        // message built earlier. Only turning logging on can require
                        // authorization.
                        if (isGnssLoggingOn()) {
                            setGnssLogging(false);
                            mGnssLogging.setText(R.string.gnss_logging_off);
                        } else {
                            if (checkForNoAuthorityForGnss()) {
                                showOTPAlertDialogForAuth();
                            } else {
                                setGnssLogging(true);
                                mGnssLogging.setText(R.string.gnss_logging_on);
                            }

                        }
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };
}
