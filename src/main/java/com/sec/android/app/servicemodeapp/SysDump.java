/*
 * Runs a diagnostic screen that gathers device and modem logs, copies them to storage, and
 * switches a range of debug settings. Every button press goes to one click listener. The listener
 * starts shell commands, worker threads or dialogs, or builds a raw request with OemCommands and
 * sends it through invokeOemRilRequestRaw to a bound phone service. The service replies with
 * messages whose 'what' codes reach mHandler, which updates labels, hides the progress dialog and
 * shows results. Shared state includes sysdump_time and its month/day/hour/min parts, the
 * running-dump flag kept in a system property plus shared preferences, and, in remote mode, a
 * queue of pending reply codes. When that queue empties, a result broadcast is sent and the
 * activity finishes; onCreate must bind the service and create mOem before any request can be
 * built.
 */
package com.sec.android.app.servicemodeapp;

import LibOTPSecurity.OTPSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.UserInfo;
import android.content.res.Configuration;
import android.hardware.display.IDisplayManager;
import android.media.MediaScannerConnection;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.samsung.android.service.EngineeringMode.EngineeringModeManager;
import com.samsung.android.wifi.SemWifiManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The touch listener is attached to the scroll view in onCreate so that every finger lift pushes
 * back the ten-minute idle finish (message 1032). Most other behaviour hangs off the click
 * listener mClicked and the reply handler mHandler.
 */
public class SysDump extends Activity implements View.OnTouchListener {

    /**
     * Holds the build PDA value plus a trailing underscore and is filled in onCreate. Together
     * with sysdump_time it forms the dumpState file name, so the writer thread and infoLog must
     * both see the same two values to find the same file.
     */
    private String version_name = "";
    /**
     * Set by onUserLeaveHint. onPause finishes the activity when this is set, unless the audio
     * debug button launched another activity in the same pause cycle.
     */
    private boolean bLeaveHint = false;

    /**
     * Every DoShellCmd call sets this to true. The 1005 and 2001 replies and the modem-log button
     * set it back to false. While it is true, the 1014 and 1020 handlers leave the progress dialog
     * showing, because a dump thread still owns it.
     */
    private boolean isDumpstateRunning = false;

    /**
     * Read once when the class loads. It enables the external log tool launch, the NVM file copies
     * and the com_DDR_RW.bin handling in the dump and copy paths.
     */
    private static final boolean isMarvell = "mrvl".equalsIgnoreCase(SystemProperties.get(
            "ro.board.platform", "Unknown").trim());

    /**
     * A fixed false value, so onCreate chooses its button layout from isEOS2 alone.
     */
    private static final boolean isBroadcom = false;

    /**
     * True when the boot hardware property contains "qcom". It controls the mdlog button, the boot
     * silent-log file button, mif_dump and isQcomGnss.
     */
    private static final boolean isQcom = SystemProperties.get("ro.boot.hardware").contains("qcom");

    /**
     * Static so that AlertDialogFragment can read it. "KOREA" changes which buttons show, when the
     * CP crash progress dialog appears, whether back and home are blocked during progress, and
     * whether HIGH is offered.
     */
    private static String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();

    /**
     * Compared with "mdm" in checkCopyToSdcard. A match turns on the copy and removal of SDX
     * folders from the vendor tombstones directory.
     */
    private static final String isBasebandProp = SystemProperties.get("ro.baseband");

    /**
     * True when the board platform starts with "EOS2" or "u2". On these boards the modem dump is
     * started through a trace-control property and no OEM request is sent, and several modem
     * buttons are hidden.
     */
    private static final boolean isEOS2 = SystemProperties.get("ro.board.platform", "Unknown").trim()
            .startsWith("EOS2")
            || SystemProperties.get("ro.board.platform", "Unknown").trim().startsWith("u2");

    /**
     * True when the carrier property is "wifi-only" or the no-RIL property is "yes". onCreate then
     * hides the modem-related buttons.
     */
    private static final boolean wifiOnly = "wifi-only".equalsIgnoreCase(SystemProperties.get("ro.carrier", "Unknown").trim())
            || "yes".equalsIgnoreCase(SystemProperties.get("ro.radio.noril", "no").trim());

    /**
     * True only when the ship property is exactly "true". Many gates depend on it: OTP checks,
     * menu visibility, omadm log handling and checkDumpSink.
     */
    private static final boolean isShipBuild = "true".equals(SystemProperties.get("ro.product_ship", "false").trim());

    /**
     * True when the user-trial property is "TRUE". checkDumpSink then allows the dump-sink and RDX
     * features even on ship builds.
     */
    private static final boolean isUserTrial = "TRUE".equals(SystemProperties.get("ro.user_trial", "FALSE").trim());

    /**
     * Two-digit strings written by getTimeToString. OemCommands.StartSysDumpData parses them into
     * payload bytes for commands 1, 2, 3 and 9, so getTimeToString must have run before those
     * commands are built. onCreate runs it early for that reason.
     */
    String month, min, hour, day;

    /**
     * Current ramdump level: 0 low, 1 mid, 2 high, 3 auto. It is set from the boot property in
     * getDebugLevel or from the 1011 reply. The CP force-crash dialog reads it on Korean builds to
     * decide whether to show progress.
     */
    private static int iRamdumpMode = 0;
    /**
     * 1 means enabled and 2 means disabled; it starts at 2. Command 27 sends the opposite of this
     * value, and the 1022 reply flips it once the modem accepts.
     */
    private static int iCPPopupUIState = 2;
    /**
     * Static cache of the WLAN upload-mode state, refreshed from the Wi-Fi manager on create and
     * on every press of the firmware dump button.
     */
    private static boolean isWlanFirmwareDump;
    /**
     * Bit mask of the WLAN advanced debug options chosen in this process. Bits 0x1 to 0x20 are
     * ORed in one by one, and Reset clears them. changeWLANAdvancedDebugOptionString renders the
     * mask as the button label.
     */
    private static int mWlanAdvancedDebugState = 0x0;

    /**
     * Static copy of the drop-dump property read at class load. The drop-dump button flips it
     * between "On" and "Off" and writes it back, so the label follows this field rather than a
     * fresh read of the property.
     */
    private static String sDropDumpOn = SystemProperties.get("sys.dropdump.on", "Off").trim();
 // change completion messge to notification in test mode for run it on remote

    private ProgressDialog progressDialog;

    /**
     * Application context stored in onCreate. Static helpers, worker threads and toasts use it, so
     * it outlives the activity instance.
     */
    public static Context mContext = null;
    /**
     * Guards the one-time lookup of mStorageManager in isMountedStateCheck, which can run from
     * different callers.
     */
    private static final Object mKey_sync = new Object();
    /**
     * Looked up lazily in isMountedStateCheck and then reused for every volume scan.
     */
    public static StorageManager mStorageManager = null;
    /**
     * Overwritten by isMountedStateCheck with the path of the last removable volume found mounted.
     * The copy-to-external thread builds all of its target paths from this value.
     */
    public static String mExtSdcardRoot = "/storage/extSdCard";
    /**
     * Reset to false at the start of every isMountedStateCheck scan and set to true only when a
     * mounted removable volume is found.
     */
    public static boolean mSdCardMounted = false;
	private NfcAdapter mNfcAdapter = null;

    /**
     * Set before starting the audio debug activity so that the next onPause does not finish this
     * screen. onPause clears it again.
     */
    private boolean newActivityCalled = false;

    /**
     * Recreated in onResume and cleared in onPause. ResultMessage shows nothing while it is null,
     * so result dialogs that arrive while paused are dropped.
     */
    private AlertDialog.Builder builder;

    /**
     * Size in bytes of the last dumpState file that infoLog or infoLogAll found, used for the KB
     * figure in the result text.
     */
    private long dumpstate_file_len;
    /**
     * Source path for the single-file copies done by the RIL and kernel log buttons, which pass it
     * to WriteToSDcard.
     */
    private String inFile;

    /**
     * Full dumpState path rebuilt by infoLog and infoLogAll from version_name and sysdump_time.
     */
    private String inFile_dumpState;
    /**
     * Panic file path checked by the kernel log button before copying it to storage.
     */
    private String inFile_panic;

    private Button mAPCPLog;
    private Button mAudioCoreDebug;
    private Button mAutodata;
    private Button mBatterystatsReset;
    private BluetoothAdapter mBluetoothAdapter;
    private Button mBluetoothScoDump;
    private Button mBluetoothScoLoopback;
    private Button mBrightnessInformation;
    private Button mCPForceCrash;
    private Button mCPRamLogging;
    private Button mCopyDump;

    private Button mCopyKernelLog;
    private Button mCopyLuckyRilLogToSdcard;
    private Button mCopyToExternal;
    private Button mCopyToSdcard;
    private Button mDeleteDump;
    private Button mDropDump;
    private Button mEnableSilentLogFromBootButton;
    private Button mExit;
    private Button mGPIODump;
    private Button mGnssLogging;
    private Button mLBDump;
    private Button mLoggingSetting;

    private Button mMarlinDump;
    private Button mMdlog;
    private Button mMediaDbDump;
    private Button mModemLog;
    private Button mPcmDump;
    private Button mRunCopyDump;
    private ScrollView mScrollView;
    private Button mShutdownBroadcast;
    private Button mSilentLog;
    private Button mStartRilLog;
    private Button mSystemAudioDebug;
    private Button mTcpDump;
    private Button mToggleCPPopupUIState;

    private Button mToggleDbgState;
    private Button mToggleRampdumpState;

    private Button mToggleSecLog;
    private Button mToggleUploadModeState;

    private Button mUhinformation;
    private Button mWake;
	// For WLAN Advanced Debug	
	private Button mWlanAdvancedDebug;
    private Button mWlanFirmwareDump;
 // 1: Enabled, 2:Disabled
    private String mZipFileName;
    /**
     * Target path for WriteToSDcard copies. getBluetoothLog overwrites it for each file it copies.
     */
    private String outFile;

    /**
     * Destination of the panic file copy made by the kernel log button.
     */
    private String outFile_panic;

    /**
     * Timestamp string written by each getTimeToString call: the year followed by two-digit month,
     * day, hour and minute. Radio, ipc, Bluetooth and proc log names use it, and infoLog rebuilds
     * the dumpState path from it. It must still hold the value from the call that named the file.
     */
    private String sysdump_time;

    /**
     * Messenger to the first phone service, set in onServiceConnected. invokeOemRilRequestRaw
     * sends every raw request through it.
     */
    private Messenger mServiceMessenger = null;
    /**
     * Messenger to the second phone service, bound only when the second ril daemon is running.
     * Only request 1012 is also copied to it.
     */
    private Messenger mServiceMessenger2 = null;

    /**
     * Set to 1 by onServiceConnected and cleared in onCreate and onDestroy. invokeOemRilRequestRaw
     * waits on it, up to ten tries of 200 ms, before sending.
     */
    private int bindservice_flag = 0;
    /**
     * Key string extra from the launching intent. The Korean path compares it with one fixed value
     * to switch to the silent-log-only layout.
     */
    private String mKeyString = "";
    /**
     * Milliseconds after which the CP timer posts 1020 if no modem-log reply has arrived. Each
     * click raises it to 120000 for one model family.
     */
    private int cp_timout = 70000;

    /**
     * Read from the "mode" extra. When true, several buttons are hidden, labels say "Modem Log"
     * instead of "Silent Log", and the modem-log result uses infoModemLogTMO.
     */
    private boolean isTMOUserMenu = false;

    /**
     * Shared 1024-byte read buffer used by WriteToSDcard for its chunked copies.
     */
    private byte[] buf = new byte[1024];
 // 70s
    private OemCommands mOem = null;
    /**
     * Interface chosen in the TCP dump dialog, default "any". OemCommands also embeds it as the
     * payload of command 21.
     */
    private String TCPDUMP_INTERFACE = "any";
    /**
     * Cleared when a modem dump starts (1019) and set by the 1014 reply or the EOS2 path. The CP
     * timer task posts the 1020 timeout only while it is still false.
     */
    private boolean iscpdumpdone = false;

    /**
     * One-shot timer started by the dump-all buttons. It is cancelled by the 1014 reply or by a
     * failed send in invokeOemRilRequestRaw.
     */
    Timer mCPTimoutTimer = null;
    /**
     * Last result of the engineering-mode check in checkDumpSink. It is true only when status 38
     * returned 1.
     */
    private boolean isEM_rdx_dump = false;

    /**
     * Name of the remote item being run, or null. sendResultResponse reports it and then clears
     * it. While it is set, taps are refused and output goes into a per-run subfolder.
     */
    public String mCurrentRemoteRunningItem = null;
    /**
     * Read from the "remote" extra in remoteSetting. When true, the task queue exists and the
     * broadcast receiver is registered.
     */
    public boolean mIsRemoteMode = false;
    /**
     * Chooses the package that receives the remote result broadcast: the service-mode app when
     * true, the factory app otherwise.
     */
    public boolean mIsNotiMode = false;
    /**
     * Reply codes still awaited in remote mode. It is null outside remote mode, which turns
     * addToTaskQueue and the handler bookkeeping into no-ops. A concurrent queue is used because
     * worker threads and the main thread both touch it.
     */
    private ConcurrentLinkedQueue<Integer> mTaskQueue = null;

    /**
     * Built with the looper of the thread that creates the activity, so worker threads, the timer
     * and service replies all post here. That is why labels and dialogs can be changed inside
     * handleMessage. The codes arrive either as replyTo answers for SendData requests or as plain
     * messages from threads.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String silentLog = null;

            // Remote-mode bookkeeping runs before the normal switch. The matching code is removed,
            // and once none remain, OK or NG follows this message's error value and the activity
            // finishes. Example: run-and-copy queues 2001, then SendData(9) adds 1012 and
            // SendData(18) adds 1014. The result is sent by whichever of the three arrives last,
            // and the switch below still runs for that message.
            if (mTaskQueue != null) {
                if(mTaskQueue.contains(msg.what)){
                    Log.i("SysDump", "mHandler-mTaskQueue - msg.what = " + msg.what);
                    removeTaskInQueue(msg.what);
                    if(isEmptyTaskQueue()){
                        Log.i("SysDump", "mHandler - mTaskQueue is empty send response");
                        int errorCode = msg.getData().getInt("error");
                        if(errorCode == 0)
                            sendResultResponse("OK");
                        else
                            sendResultResponse("NG");
                        finish();
                    } else {
                        Log.i("SysDump", "mHandler - mTaskQueue has " + mTaskQueue.size() + " task");
                    }
                }
            }
            // The silent-log property is read once per message. Several cases below use it to
            // relabel the silent-log button.
            silentLog = String.valueOf(SystemProperties
                    .get("dev.silentlog.on"));

            switch (msg.what) {
            // Checks that the reply echoes main command 7 and sub command 6, with a total length
            // whose low byte is 5. It then reads the single payload byte at index 4. Zero means
            // debug logging is off, and the button then offers to enable it.
            case 1010: // debug state query result
                Log.d("SysDump", "QUERY_DBG_STATE_DONE : buf[3] : " + buf[3]);
                if (msg.getData().getInt("error") == 0) {
                    byte[] response = msg.getData().getByteArray("response");
                    if ((response != null) && (response.length > 4)) {
                        if ((response[0] == 7)
                                && (response[1] == 6)
                                && (response[3] == 0x05)) {
                            if (response[4] == 0) {
                                isWlanFirmwareDump = false;
                                mToggleDbgState.setText("Enable debug log");
                            } else {
                                isWlanFirmwareDump = true;
                                mToggleDbgState.setText("Disable debug log");
                            }
                        } else {
                            Log.e("SysDump", "QUERY_DBG_STATE_DONE error#1");
                        }
                    } else {
                        Log.e("SysDump", "null buf");
                    }
                } else {
                    Log.e("SysDump", "QUERY_DBG_STATE_DONE error#2");
                }
                break;
            // SendData(6) queries the new state, and its answer comes back as 1010, which relabels
            // the toggle. The toggle button itself is therefore only updated from that second
            // reply.
            case 1008: // debug log toggled, query the new state
                Log.i("SysDump", "ENABLE_DBG_DONE");
                SendData(6);
                break;
            // Handlers for Ramdump Mode/Debug Level
            case 1007: // ramdump mode set, query the new state
                Log.i("SysDump", "RAMDUMP_MODE_DONE");
                SendData(11);
                break;
            // The reply must echo command 7, sub command 11 and a length low byte of 5. Byte 4
            // then maps 0 to 3 onto the four labels and onto iRamdumpMode. Any other value resets
            // the mode to 0 and reports a read failure. Example: payload byte 2 gives iRamdumpMode
            // 2 and the HIGH label.
            case 1011: // ramdump state query result
                byte[] response_ramdumpstate = null;
                if (msg.getData().getInt("error") == 0) {
                    response_ramdumpstate = msg.getData().getByteArray(
                            "response");
                    if ((response_ramdumpstate != null)
                            && (response_ramdumpstate.length > 4)) {
                        Log.d("SysDump",
                                "QUERY_RAMDUMP_STATE_DONE : buf[0]:" + response_ramdumpstate[0]
                                        + " / buf[1]:" + response_ramdumpstate[1]
                                        + " / buf[3]:" + response_ramdumpstate[3]);
                        if ((response_ramdumpstate[0] == 7)
                                && (response_ramdumpstate[1] == 11)
                                && (response_ramdumpstate[3] == 0x05)) {
                            Log.d("SysDump",
                                    "QUERY_RAMDUMP_STATE_DONE : state buf[4] : "
                                            + response_ramdumpstate[4]);

                            if (response_ramdumpstate[4] == 0) { // Get Single byte value to check current
                                // Ramdump Mode
                                iRamdumpMode = 0;
                                mToggleRampdumpState
                                        .setText("Debug Level Disabled/LOW");
                            } else if (response_ramdumpstate[4] == 1) {
                                iRamdumpMode = 1;
                                mToggleRampdumpState
                                        .setText("Debug Level Enabled/MID");
                            } else if (response_ramdumpstate[4] == 2) {
                                iRamdumpMode = 2;
                                mToggleRampdumpState
                                        .setText("Debug Level Enabled/HIGH");
                            } else if (response_ramdumpstate[4] == 3) {
                                iRamdumpMode = 3;
                                mToggleRampdumpState
                                        .setText("Debug Level Enabled/AUTO");
                            } else {
                                iRamdumpMode = 0;
                                mToggleRampdumpState
                                        .setText("Fail to read Ramdump Mode");
                            }
                        } else {
                            Log.e("SysDump", "QUERY_RAMDUMP_STATE_DONE error#1");
                        }
                    }
                } else {
                    Log.e("SysDump", "QUERY_RAMDUMP_STATE_DONE error#2");
                }
                break;
            // Modem-log reply. It marks the dump done and cancels the CP timer so that a late 1020
            // does not fire. The progress dialog is left up while a dumpstate thread still owns it
            // (isDumpstateRunning).
            case 1014: // modem log done
                int errorCode = msg.getData().getInt("error");
                iscpdumpdone = true;
                if (mCPTimoutTimer != null) {
                    mCPTimoutTimer.cancel();
                }
                if (errorCode == 0) {
                    if (!isDumpstateRunning) {
                        hideProgressDialog();
                    }
                    if (!isTMOUserMenu) {
                        infoModemLog();
                    } else {
                        infoModemLogTMO();
                    }
                    Log.i("SysDump", "MODEMLOG_DONE Success");
                } else {
                    if (!isDumpstateRunning) {
                        hideProgressDialog();
                    }
                    Log.i("SysDump", "MODEMLOG_DONE fail");
                }
                break;
            // Posted by the dump threads when the dumpstate run ends, or as the reply to request
            // 3. infoLog then reports where the file is and how large it is. Both running flags
            // are cleared so that another dump can start.
            case 1005: // dumpstate done
                if (msg.getData().getInt("error") == 0) {
                    hideProgressDialog();
                    infoLog();
                    Log.i("SysDump", "DUMPSTATE_DONE Success");
                } else {
                    hideProgressDialog();
                    Log.i("SysDump", "DUMPSTATE_DONE fail");
                }
                setIsRunningDumpstate(false);
                isDumpstateRunning = false;
                Log.i("SysDump", "Silent Log : " + silentLog);
                // Relabels the silent-log button from the property, because the dump may have been
                // started while a silent-log change was in progress.
                if (isTMOUserMenu) {
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Modem Log : On");
                    } else {
                        mSilentLog.setText("Modem Log : Off");
                    }
                } else { 
		    // On boards whose platform starts with "sc", the label follows a different property.
		    // The break leaves the switch early, so the generic relabel below does not run for
		    // them.
		    if (isSprdModel()) {
                        if ("On".equalsIgnoreCase(String
                                .valueOf(SystemProperties
                                        .get("persist.log.sprd")))) {
                            mSilentLog.setText("Silent Log : On");
                        } else {
                            mSilentLog.setText("Silent Log : Off");
                        }
                        break;
			}
                    Log.i("SysDump", "Silent Log : " + silentLog);
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                    }
                }
                break;
            // Reply to request 19 (a modem dump after sys-dump mode). It reports the dumpState
            // file plus the two modem trace file patterns through infoLogAll.
            case 1016: // dumpstate with all logs done
                if (msg.getData().getInt("error") == 0) {
                    hideProgressDialog();
                    infoLogAll();
                    Log.i("SysDump", "DUMPSTATE_DONE Success");
                } else {
                    hideProgressDialog();
                    Log.i("SysDump", "DUMPSTATE_DONE fail");
                }
                setIsRunningDumpstate(false);
                break;

            // Posted by the run-and-copy dump thread. The error value says whether the dumpState
            // file existed and was zipped into the chosen name.
            case 2001: // run and copy dump done
                int lErrorCode = msg.getData().getInt("error");

                if (lErrorCode == 0) {
                    hideProgressDialog();
                    Log.i("SysDump", "DUMPSTATE_RUN_AND_COPY_DONE Success");
                } else {
                    hideProgressDialog();
                    Log.i("SysDump", "DUMPSTATE_RUN_AND_COPY_DONE fail");
                }
                setIsRunningDumpstate(false);
                isDumpstateRunning = false;
                Log.i("SysDump", "Silent Log : " + silentLog);
                if (isTMOUserMenu) {
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Modem Log : On");
                    } else {
                        mSilentLog.setText("Modem Log : Off");
                    }
                } else if (isSprdModel()) {
                    if ("On".equalsIgnoreCase(String.valueOf(SystemProperties
                            .get("persist.log.sprd")))) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                    }

                } else {
                    Log.i("SysDump", "Silent Log : " + silentLog);
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                    }
                }
                // In remote mode the queue code above may already have called finish for this same
                // message. The result dialog is skipped then, because it would be shown over a
                // closing activity.
                if (isFinishing()) {
                    Log.w("SysDump", "run&copy dump: SysDump finished already");
                    break;
                }
                if (lErrorCode == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SysDump.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("Dump Result");
                    builder.setMessage(getResources().getString(
                            R.string.run_copy_dump)
                            + " Success!\nSaved Location:\n/sdcard/log/"
                            + mZipFileName + ".zip");
                    // Opens a file browser at the external storage log folder through an explicit
                    // action. Any failure to start it, such as no handler, is only logged.
                    builder.setPositiveButton("Go to My Files",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    try {
                                        Intent intent = new Intent(
                                                "samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                                        intent.putExtra(
                                                "samsung.myfiles.intent.extra.START_PATH",
                                                Environment
                                                .getExternalStorageDirectory()
                                                .getPath()
                                                + File.separator
                                                + "log");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                final int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    AlertDialog ad = builder.create();
                    // Centres the dialog only on devices whose first API level is above 28, as
                    // decided in setDialogToCenter.
                    setDialogToCenter(ad);
                    ad.show();

                } else {
                    ResultMessage(getResources().getString(
                            R.string.run_copy_dump)
                            + " Fail!");
                }
                break;
            // Posted ten seconds after a silent-log stop, from onActivityResult after the option
            // screen, or with the "volte" object. It relabels the button from the current
            // property.
            case 1004: // silent log toggled
                if (isTMOUserMenu) {
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Modem Log : On");
                    } else {
                        mSilentLog.setText("Modem Log : Off");
                    }

                } else if (isSprdModel()) {
                    if ("On".equalsIgnoreCase(String.valueOf(SystemProperties
                            .get("persist.log.sprd")))) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                    }
                } else {
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                        // On the two models matched by isCHNTRModel, turning silent log off also
                        // sends the CP2 stop packet.
                        if (isCHNTRModel()) {
                            Log.i("SysDump", "Send Silent Log CP2");
                            SendData_Silentlog_CP2(false);
                        }

                    }
                }
                hideProgressDialog();
                // When the SCO dump menu is hidden (ship user builds), the Bluetooth SCO dump is
                // turned on or off together with silent logging instead.
                if (!isScoDumpMenuVisible()) {
                    if (isSprdModel()) {
                        if ("On".equalsIgnoreCase(String.valueOf(SystemProperties
                                .get("persist.log.sprd")))) {
                            setBluetoothScoDump(true);
                        } else {
                            setBluetoothScoDump(false);
                        }
                    } else {
                        if ("On".equalsIgnoreCase(silentLog)) {
                            setBluetoothScoDump(true);
                        } else {
                            setBluetoothScoDump(false);
                        }
                    }
                }
                break;
            // Reached two seconds after the platform-specific silent-log screen returns OK. It
            // only logs the resulting property.
            case 1006:
                Log.i("SysDump", "Sprd persist" + SystemProperties.get("persist.log.sprd", "UNKOWN"));
                break;
                
	 // Reply code shared by many requests: silent-log starts and stops, the CP2 packet, and
	 // SendData codes 1, 2, 12, 13, 22 and 23. It only hides the progress dialog.
	 case 1009: // sys dump done
                hideProgressDialog();
                Log.i("SysDump", "Sys dump Success");
                break;
                
            // Answer to command 21. Error 0 means capture started, so the button then offers STOP.
            case 1017: // tcp dump query result
                if (msg.getData().getInt("error") == 0) {
                    hideProgressDialog();
                    Log.i("SysDump", "QUERY_TCP_DUMP_DONE Success");
                    mTcpDump.setText("TCP DUMP STOP");
                } else {
                    hideProgressDialog();
                    mTcpDump.setText("TCP DUMP START");
                    ResultMessage("TCP DUMP error\n(bind: Network is down)");
                    Log.i("SysDump", "QUERY_TCP_DUMP_DONE fail");
                }
                break;
            // Posted by the media DB dump thread after it has looped over every user.
            case 1031: // media db query done
                    Log.i("SysDump", "QUERY_MEDIA_DB_DONE success");
                    hideProgressDialog();
                    break;
            // Posted at the end of both copy threads. In remote mode 1018 is queued, so this
            // message also triggers the remote result and finish.
            case 1018: // copy to card done
                Log.i("SysDump", "QUERY_COPY_CARD_DONE");
                ResultMessage("Copy Success!");
                break;
            // Posted right after a modem-dump request. A 'title' string is shown if one is in the
            // data; empty messages carry none and fall back to "Wait...".
            case 1019: // cp dump started
                iscpdumpdone = false;
                String title = msg.getData().getString("title");
                Log.i("SysDump","get QUERY_CP_DUMP_START Title = " + title);
                if(title == null)
                    showProgressDialog("Wait...");
                else
                    showProgressDialog(title);
                break;                
            // Posted by the CP timer task when no 1014 arrived within cp_timout milliseconds.
            case 1020: // modem log timed out
                if (!isDumpstateRunning) {
                    hideProgressDialog();
                }
                ResultMessage("modem log response time expired");
                break;
            // After request 20 sets the modem into sys-dump mode, request 19 starts the actual
            // modem dump. Its answer arrives as 1016.
            case 1015: // sys dump mode set, start the modem dump
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "start modem dump");
                    SendData(19);
                } else {
		   hideProgressDialog(); 
                    Log.i("SysDump", "DUMPSTATE_DONE fail");
                }
                break;
            // msg.obj comes from startStopWiFiTcpdump: 0 for an OK after start, 1 for an OK after
            // stop, 2 for any other two-byte reply.
            case 1029: // wifi tcp dump result
                Integer tcpdump = (Integer) msg.obj;
                if (tcpdump == 0) {
                    mTcpDump.setText("TCP DUMP STOP");
                } else if (tcpdump == 1) {
                    mTcpDump.setText("TCP DUMP START");
                } else {
                    ResultMessage("TCP DUMP error\n(bind: Network is down)");
                    Log.i("SysDump", "WIFI_TCPDUMP_DONE fail");
                }
                break;
            case 1030: // install done
                hideProgressDialog();
                ResultMessage("install Success!");
                break;
            case 1013:
                Log.d("SysDump", "[f-d] QUERY_FD_STATE_DONE");
                break;
            // Answer to command 26. Only the first payload byte is read: 1 is enabled, 2 is
            // disabled, and anything else is reported as unreadable and treated as disabled.
            case 1021: // cp popup ui state query result
                if (msg.getData().getInt("error") == 0) {
                    byte[] response = msg.getData().getByteArray("response");
                    if ((response != null) && (response.length > 0)) {
                        Log.d("SysDump",
                                "QUERY_CP_POPUP_UI_STATE_DONE : result :" + response[0]);

                        if (response[0] == 1) {
                            iCPPopupUIState = 1;
                            mToggleCPPopupUIState
                            .setText("CP Debugging Popup UI : Enabled");
                        } else if (response[0] == 2) {
                            iCPPopupUIState = 2;
                            mToggleCPPopupUIState
                            .setText("CP Debugging Popup UI : Disabled");
                        } else {
                            iCPPopupUIState = 2;
                            mToggleCPPopupUIState
                            .setText("Fail to read CP Debugging Popup UI State");
                        }
                    } else {
                        iCPPopupUIState = 2;
                        mToggleCPPopupUIState
                        .setText("Fail to read CP Debugging Popup UI State");
                    }
                } else {
                    Log.e("SysDump", "QUERY_CP_POPUP_UI_STATE_DONE error");
                }
                break;
            // Accepts the toggle sent with command 27 and flips the cached state. The new label
            // therefore mirrors the value OemCommands placed in the packet.
            case 1022: // cp popup ui state toggled
                if (msg.getData().getInt("error") == 0) {
                    hideProgressDialog();
                    Log.i("SysDump", "TOGGLE_CP_POPUP_UI_STATE_DONE Success");
                    if (iCPPopupUIState == 2) {
                        iCPPopupUIState = 1;
                        mToggleCPPopupUIState
                        .setText("CP Debugging Popup UI : Enabled");
                    } else {
                        iCPPopupUIState = 2;
                        mToggleCPPopupUIState
                        .setText("CP Debugging Popup UI : Disabled");
                    }
                } else {
                    hideProgressDialog();
                    ResultMessage("CP POPUP UI ERROR\n(Not Supported)");
                    Log.i("SysDump", "TOGGLE_CP_POPUP_UI_STATE_DONE fail");
                }
                break;
            // The codes from 1023 to 1028 are posted by the mdlog, klog and logcat start and kill
            // threads. They are only logged.
            case 1023:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "KLOG_DONE success");
                } else {
                    Log.i("SysDump", "KLOG_DONE failed");
                }
                break;
            case 1024:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "KLOG_KILL_DONE success");
                } else {
                    Log.i("SysDump", "KLOG_KILL_DONE failed");
                }
                break;
            case 1025:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "MDLOG_DONE success");
                } else {
                    Log.i("SysDump", "MDLOG_DONE failed");
                }
                break;
            case 1026:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "MDLOG_KILL_DONE success");
                } else {
                    Log.i("SysDump", "MDLOG_KILL_DONE failed");
                }
                break;
            case 1027:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "LOGCAT_DONE success");
                } else {
                    Log.i("SysDump", "LOGCAT_DONE failed");
                }
                break;
            case 1028:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "LOGCAT_KILL_DONE success");
                } else {
                    Log.i("SysDump", "LOGCAT_KILL_DONE failed");
                }
                break;
           // Idle timeout. Every click, touch-up and onResume cancels it and posts it again with a
           // delay of 600000 ms (ten minutes); onPause only cancels it.
           case 1032:
                Log.i("SysDump", "TIMEOUT : MSG_CALL_FINISH");
                finish();
                break;
           default:
                break;
            }
        }
    };

    /**
     * Sent as replyTo with every raw request, so the phone service answers straight into mHandler
     * with the 'what' code chosen in SendData.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);

    /**
     * One connection object serves both bindings. The component class name decides which messenger
     * slot is filled, and either connection sets bindservice_flag to 1.
     */
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName,
                IBinder iBinder) {
            Log.d("SysDump", "onServiceConnected()");

            if (componentName.getClassName().equals(
                    "com.sec.phone.SecPhoneService2")) {
                mServiceMessenger2 = new Messenger(iBinder);
            } else {
                mServiceMessenger = new Messenger(iBinder);
            }
            bindservice_flag = 1;

        }

        // Clears only the messenger of the service that dropped, leaving the other binding usable.
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("SysDump", "onServiceDisconnected()");

            if (componentName.getClassName().equals(
                    "com.sec.phone.SecPhoneService2")) {
                mServiceMessenger2 = null;
            } else {
                mServiceMessenger = null;
            }
        }
    };

    /**
     * Receiver for remote run commands, created in registerRemoteController and removed in
     * unregisterRemoteController.
     */
    private BroadcastReceiver mRemoteServerBroadcastReceiver = null;

    /**
     * Any message posted here dismisses the progress dialog. The copy threads use it to close the
     * dialog from the main thread before the media scan starts.
     */
    private Handler handler = new Handler() {  //Dismiss progressdialog
        public void handleMessage(Message msg) {
            Log.i("SysDump", "progress dialog dismiss");
            hideProgressDialog();
        }
    };

    /**
     * Dialog that shows the current brightness of the default display, read from the display
     * manager binder when the dialog is created.
     */
    public static class BrightnessDialogFragment extends DialogFragment {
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

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Looks up the display service binder directly. A RemoteException while reading the
            // brightness turns into a fallback message instead of an error.
            IDisplayManager displaymanager = IDisplayManager.Stub.asInterface(ServiceManager.getService(Context.DISPLAY_SERVICE));
            builder.setTitle(title);
            try {
                builder.setMessage("Brightness: " + displaymanager.getBrightness(Display.DEFAULT_DISPLAY));
            } catch (RemoteException e) {
                builder.setMessage("Brightness could not be read");
            }
            return builder.create();
        }
    }
    /**
     * Callback handed to the media-scan call made by reflection. It only logs when the scan
     * completes.
     */
    private static class MediaScanCompletedListner
        implements MediaScannerConnection.OnScanCompletedListener {
            @Override
        public void onScanCompleted(String path, Uri uri) {
                Log.i("SysDump", "onScanCompleted");
            }
        }

    /**
     * One handler for every button. Each branch compares v with a button field or checks its id.
     * Several branches can in principle match one view, because the checks are independent ifs
     * rather than an else chain.
     */
    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {
            mHandler.removeMessages(1032);
            // Every click pushes the ten-minute idle finish back, so an active user is never cut
            // off.
            mHandler.sendEmptyMessageDelayed(1032, 600000L);
            // While a remote item is running, manual taps are refused with a toast. Remote
            // commands run their item before recording it, so they pass this check.
            if (mIsRemoteMode && mCurrentRemoteRunningItem != null){
                Toast toast = Toast.makeText(SysDump.this, "", Toast.LENGTH_SHORT);
                toast.setText("This is in USB Dump mode\nPlease wait...");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // That model family needs longer for the modem dump, so the CP timeout goes from 70000
            // to 120000 ms.
            if(SystemProperties.get("ro.product.model","Unknown").contains("SGH-I537"))
                cp_timout = 120000;

            // Silent-log toggle. Modem boards whose name starts with XMM write a sysfs switch and
            // send a packet directly. Boards with an "sc" platform use the platform tool and its
            // option screen. All others go through a separate silent-log service, or through the
            // option activity when turning on.
            if (v == mSilentLog) {
                if (checkForNoAuthority(1)) {
                    showOTPAlertDialogForAuth();
                }else{
                    // On XMM modems the state lives in dev.silentlog.on. Stopping sends the stop
                    // packet, clears the sysfs state and loosens log file permissions; starting
                    // clears old logs first.
                    if (String.valueOf(SystemProperties.get("ril.modem.board", "Unknown")).startsWith("XMM")) {
                        Log.d("SysDump","Silence saving : start now! ");
                        byte[] dm_on={0x31,0x00};//1
                        byte[] dm_off={0x30,0x00};//0
                        if (String.valueOf(SystemProperties.get("dev.silentlog.on")).equalsIgnoreCase("On")) {
                            mSilentLog.setText("Silent Log : Off");
                            SendData_Silentlog(false);
                            setSysfsFile("sys/devices/virtual/misc/umts_dm0/dm_state", dm_off); //Request to stop dm_on
                            Log.i("SysDump", "Send Silent LOG false.");
                            SystemProperties.set("dev.silentlog.on","Off");
                            DoShellCmd("chmod 664 /data/slog/*");
                        }else{
                            mSilentLog.setText("Silent Log : On");
                            DoShellCmd("rm /data/slog/*");
                            SendData_Silentlog(true);
                            setSysfsFile("sys/devices/virtual/misc/umts_dm0/dm_state", dm_on);  //Request to start dm_on
                            Log.i("SysDump", "Send Silent LOG true.");
                            SystemProperties.set("dev.silentlog.on","On");
                        }
                    }else if (isSprdModel()) {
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

                // Only the owner user (id 0) may change silent logging; other users get a toast
                // and nothing else happens.
                if (UserHandle.myUserId() != 0) {
                    Toast toast = Toast.makeText(SysDump.this, "", Toast.LENGTH_SHORT);
                    toast.setText("It is Sub user mode.\nPlease Turn on/off SilentLog in Owner mode");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String silent = SystemProperties.get("dev.silentlog.on");
                if ("On".equalsIgnoreCase(String.valueOf(silent))) {
                    Log.d("SysDump","Silence saving : start now! ");
                    // Action 2 tells the silent-log service to stop. After a fixed ten-second
                    // wait, 1004 relabels the button from the property the service is expected to
                    // have changed.
                    Intent intent = new Intent();
                    intent.setClassName("com.sec.modem.settings", "com.sec.modem.settings.cplogging.SilentLogService");
                    intent.putExtra("action", 2);
                    startService(intent);

                    Log.i("SysDump", "progress dialog show");
                    showProgressDialog("Wait...");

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
                    // Opens the option screen with request code 0. Its result falls into the final
                    // branch of onActivityResult, which posts 1004.
                    chooseSilentLog();
                    if (isCHNTRModel()) {
                        Log.i("SysDump", "Send Silent Log CP2");
                        SendData_Silentlog_CP2(true);
                    }
                }
                }
                }
            }
            // Writes a marker file that the boot-time silent-log feature reads. It is gated by the
            // same OTP check as the silent-log toggle.
            if (v == mEnableSilentLogFromBootButton) {
                if (checkForNoAuthority(1)) {
                    showOTPAlertDialogForAuth();
                }else{
                    createSilentLogBootQcomFile();
                }
            }

            // Turning the low-battery dump on also resets its counter to 0. Turning it off leaves
            // the counter as it is.
            if (v == mLBDump) {
                try {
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

            // The WAKE setting records the state, and the two fixed two-byte values are written to
            // the power-on module parameter. onCreate later rebuilds the label by reading that
            // parameter back.
            if (v == mWake) {
                try {
                    byte[] wake_on = { 0x4E, 0x00 };
                    byte[] wake_off = { 0x59, 0x00 };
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

            // The GPIO_DUMP setting and the low-power-mode debug parameter are kept in step, with
            // "1" or "0" followed by a zero byte.
            if (v == mGPIODump) {
                try {
                    byte[] dm_on = { 0x31, 0x00 };//1
                    byte[] dm_off = { 0x30, 0x00 };//0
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
            // Type 2 means the OTP check applies on any ship build. checkEmAuth decides between
            // starting the dump directly and showing the OTP dialog.
            if (v == mTcpDump)  //add tcpdump option.
            {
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

            // Flips the cached drop-dump value, relabels the button to match, and writes the value
            // to the system property, which acts as the run-time trigger.
            if (v == mDropDump)  // enable/disable dropdump run time trigger.
            {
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

            // Copies the lucky RIL log to storage under a timestamped name and deletes the source
            // only when WriteToSDcard reports success. SendData(13) is then sent, and its reply
            // returns as 1009.
            if (v == mCopyLuckyRilLogToSdcard) {
                if (!ExternalSDcardMounted()) {
                    ResultMessage("External SD Card UnMounted!!");
                    return;
                }
                inFile = "/data/log/lucky_ril.log";
                outFile = "/mnt/sdcard/lucky_ril_" + getTimeToString() + ".log";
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

            // Request 12 starts RIL logging; its reply arrives as 1009.
            if (v == mStartRilLog) {
                SendData(12);
                ResultMessage("Start RIL log !");
            }

            // deleteDirectory keeps /data/log and its protected subfolders. The err folders are
            // only emptied, so the folders themselves stay in place for the tools that write into
            // them.
            if (v == mDeleteDump) {
                deleteDirectory("/data/log");
                deleteDirectory("/tombstones/mdm");
                deleteDirectory("/data/vendor/log/cbd");
                deleteErrDirectoryContents("/data/log/err");
                deleteErrDirectoryContents("/data/vendor/log/err");
                deleteErrDirectoryContents("/data/vendor/log/abox");

                // Runs the shell lines listed in the vendor GNSS delete-command file, if that file
                // exists.
                deleteGnssLogs();
                ResultMessage("Delete Dump !");

                // The always-on PCM dump folder under external storage is removed as a whole,
                // including the folder itself.
                String logRootDirectory = Environment.getExternalStorageDirectory().getPath() + "/log";
                String pcmRootDirectory = logRootDirectory + "/audiopcm";
                File pcmAlwaysDir = new File(pcmRootDirectory + "/alwaysdump");
                deleteDirectory(pcmAlwaysDir.getPath());
            }

            // AP dump. It refuses to start while another dumpstate is marked running (for less
            // than ten minutes), queues 1005 for remote mode, and sends request 9, whose answer is
            // 1012. The heavy work runs on a thread that posts 1005 when it finishes.
            if (v == mCopyDump) {
               if( isRunningDumpstate() )
               {
                   Toast.makeText(mContext, "now Create Log, Please try again later." , Toast.LENGTH_LONG).show();
                   return;
               }
                Log.i("SysDump", "--select - run dumpstate/logcat");
                Log.i("SysDump", "progress dialog show");
                addToTaskQueue(1005);
                notifyStartDumpstate();
                showProgressDialog("Wait...");

                SendData(9);

                new Thread(new Runnable() {
                            public void run() {
                                // Creates the data and vendor log roots only if they are missing.
                                // mkdir makes a single level, so /data and /data/vendor must
                                // already exist.
                                File dataLogRootDirectory = new File("/data/log");
                                File dataCPLogRootDirectory = new File("/data/vendor/log");
                                if (!dataLogRootDirectory.exists()) {
                                    dataLogRootDirectory.mkdir();
                                }
                                if (!dataCPLogRootDirectory.exists()) {
                                    dataCPLogRootDirectory.mkdir();
                                }

                                // IPC logs are gathered first (Qcom only), then Bluetooth logs,
                                // and only then the bugreport. All of them share the same
                                // sysdump_time stamp.
                                mif_dump();

                                getBluetoothLog();

                                // One product runs dumpstate directly; every other product runs
                                // bugreport. The output is redirected into /data/log with
                                // version_name plus a fresh timestamp, and that timestamp also
                                // updates sysdump_time.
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
                                // Window and SurfaceFlinger proto dumps are requested only on
                                // builds whose ship property is exactly "false".
                                logWinScopeTrace();

                                // When that carrier package is installed, non-ship builds copy the
                                // raw omadm and carrier files, while ship builds store only a
                                // Base64 copy of the carrier XML.
                                if (isPackageInstalled("com.samsung.sprint.chameleon")){
                                    if (!isShipBuild){
                                        getSprOmadmLogs();
                                    }else{
                                        getEncodedChameleonXml();
                                    }
                                }
                                // Posted straight to the handler, not as a service reply. The
                                // success dialog appears when this thread ends, whatever the state
                                // of request 9.
                                mHandler.sendEmptyMessage(1005);
                            }
                        }).start();
            }

            // Run-and-copy. It asks for a zip name and then runs the same collection as the AP
            // dump, while a second thread collects the modem dump. The timer, board-specific RAM
            // dumps and the zip step all hang off the OK button.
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
                // The hint shows the default name that an empty entry falls back to.
                editText.setHint("dumpState_" + version_name + getTimeToString());
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                editText.setEllipsize(TextUtils.TruncateAt.END);
                editText.setLayoutParams(params);
                // Focus and the soft keyboard are requested in a posted runnable, so they run
                // after the dialog view is attached and the keyboard has a window to attach to.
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

                // Cleared before the dialog opens, so the 2001 message shows the name chosen in
                // this dialog and not one from an earlier run.
                mZipFileName = null;
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mZipFileName = editText.getText().toString();
                                if (mZipFileName ==  null || mZipFileName.isEmpty()) {
                                    // Default. if null
                                    mZipFileName = "dumpState_" + version_name + getTimeToString();
                                }

                                // Rejects names that resolve outside the log folder, such as one
                                // containing "../", before any other check.
                                if (!isSafeDumpZipFilePath(mZipFileName)) {
                                    Toast.makeText(mContext,
                                    "You can't try path traversal",
                                    Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Each character from the listed set becomes an underscore. If
                                // that changed the name, the name is rejected rather than renamed.
                                // Example: "a:b" becomes "a_b", differs from the input, and the
                                // toast is shown.
                                String filteredZipFile = mZipFileName
                                    .replaceAll("[|?*<\":>+\\[\\]/']", "_");

                                if (!mZipFileName.equals(filteredZipFile)) {
                                    Toast.makeText(mContext,
                                    "This name(" + mZipFileName + ") contains unavailable characters"
                                    +"(|?*<\":>+\\[\\]/')",
                                    Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // An existing zip of the same name is never overwritten; the user
                                // must pick another name.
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

                                // 2001 is queued first, and SendData(9) and SendData(18) add 1012
                                // and 1014. In remote mode all three answers must arrive before
                                // the result is sent.
                                addToTaskQueue(2001);
                                Log.d("SysDump", "Silence saving : save now! ");
                                // Action 3 asks the silent-log service to save its current logs,
                                // so they are flushed before the dump copies them.
                                Intent silentService = new Intent();
                                silentService.setClassName("com.sec.modem.settings", "com.sec.modem.settings.cplogging.SilentLogService");
                                silentService.putExtra("action", 3);
                                startService(silentService);

                                SendData(9);

                                // Marks the dump as running in the property and stamps the start
                                // time. isRunningDumpstate then blocks new dumps for up to ten
                                // minutes.
                                setIsRunningDumpstate(true);

                                // Collects the same AP logs as the AP dump and then zips only the
                                // dumpState file into the chosen name.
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

                                                // In remote mode the zip goes into a per-run folder
                                                // named with the build PDA and the current minute.
                                                // Otherwise it goes straight into the log folder on
                                                // external storage.
                                                File sdcardLogRootDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/log");
                                                String baseSDCardPath = Environment.getExternalStorageDirectory().getPath() + "/log";
                                                if (mIsRemoteMode && mCurrentRemoteRunningItem != null)
                                                    baseSDCardPath = baseSDCardPath + "/" + "log_" + SystemProperties.get("ro.build.PDA", "NONE") + "_" + getTimeToString();
                                                Log.i("SysDump", "baseSDCardPath = " + baseSDCardPath);
                                                File baseSDCardDirectory = new File(baseSDCardPath);

                                                if (!sdcardLogRootDirectory.exists()) {
                                                    Log.d("SysDump", "sdcardLogRootDirectory not exists, mkdir");
                                                    sdcardLogRootDirectory.mkdir();
                                                }
                                                if (!baseSDCardDirectory.exists()) {
                                                    baseSDCardDirectory.mkdir();
                                                }

                                                // Polls once a second, for up to 100 seconds, until
                                                // both the dumpstate and compact_dump services
                                                // report stopped.
                                                waitForDumpstate(100);

                                                Message msg = new Message();
                                                msg.what = 2001;
                                                Bundle bundle = new Bundle();
                                                msg.setData(bundle);

                                                // The file name is rebuilt from sysdump_time, so it
                                                // matches the name from the bugreport step only if
                                                // no other getTimeToString call ran in between.
                                                File dumpstateFile = new File("/data/log/dumpState_" + version_name + sysdump_time + ".log");
                                                if (dumpstateFile.exists()) {
                                                    // The zip holds a single entry named after the last
                                                    // path segment of the dumpState file.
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

                                // Runs alongside the AP thread. It writes the radio log buffer to
                                // a file and then starts the modem dump.
                                new Thread(new Runnable() {
                                            public void run() {

                                                DoShellCmd("logcat -v threadtime -b radio -d -f /data/log/radio_" + sysdump_time + ".log");
                                                Log.i("SysDump", "SendData(mOem.OEM_MODEM_LOG)");
                                                // EOS2 boards trigger the modem dump through a
                                                // trace-control property and mark it done right
                                                // away, so the CP timer never posts 1020 for them.
                                                if (isEOS2) {
                                                    SystemProperties.set("sys.trace.control", "path=dump");
                                                    iscpdumpdone = true;
                                                    Log.i("SysDump", "MODEMLOG_DONE Success, isEOS2=true");
                                                } else {
                                                    // Request 18 asks the modem to save its dump; the
                                                    // answer arrives as 1014. 1019 is posted only when
                                                    // the first service is bound, and it clears
                                                    // iscpdumpdone and shows the progress dialog.
                                                    SendData(18);
                                                    if (mServiceMessenger != null) {
                                                        mHandler.sendEmptyMessage(1019);
                                                    }
                                                }
                                            }
                                        }).start();

                                // One-shot timeout. After cp_timout milliseconds it posts 1020,
                                // unless 1014 or the EOS2 path has set iscpdumpdone.
                                mCPTimoutTimer = new Timer();
                                mCPTimoutTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        if(!iscpdumpdone) {
                                             mHandler.sendEmptyMessage(1020);
                                        }

                                    }

                                }, cp_timout);

                                // Copies the DDR dump file into an NVM folder under the data log
                                // directory. The paths have no leading slash, so they resolve
                                // against the process working directory.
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

                                // On boards whose platform starts with "sc", the three CP RAM proc
                                // nodes that exist are written into /data/log with the current
                                // timestamp.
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

                                // Reached only when every name check passed; a rejected name
                                // returns before this line.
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

            // Starts the benchmark activity only when some activity resolves the action, because
            // startActivity would throw if none does.
            if (v.getId() == R.id.auto_bench) {
                Log.i("SysDump", "Launch AutoBench...");
                Intent goAutoBenchActivity = new Intent("com.sec.android.autobench.MAIN");
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(goAutoBenchActivity, 0);
                boolean isIntentSafe = list.size() > 0;

                if (isIntentSafe)
                    startActivity(goAutoBenchActivity);
            }

            // Launched as a new task after checking that the action resolves. Unlike the system
            // audio screen, it does not set newActivityCalled.
            if (v.getId() == R.id.audiocore_debug) {
                Log.i("SysDump", "Launch AudioCoreDebug...");
                Intent goAudioCoreDebugActivity = new Intent("com.sec.android.app.audiocoredebug.MAIN");
                goAudioCoreDebugActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(goAudioCoreDebugActivity, 0);
                boolean isIntentSafe = list.size() > 0;

                if (isIntentSafe)
                    startActivity(goAudioCoreDebugActivity);
            }

            // Sets newActivityCalled before launching, so the onPause that follows does not finish
            // this screen.
            if (v.getId() == R.id.systemaudio_debug) {
                Log.i("SysDump", "Launch SystemAudioDebug...");
                Log.i("SysDump", "Start SystemAudio Debug");
                Intent goSystemAudioDebugActivity = new Intent("com.sec.android.systemaudiodebug.MAIN");
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(goSystemAudioDebugActivity, 0);
                boolean isIntentSafe = list.size() > 0;

                if (isIntentSafe) {
                    newActivityCalled = true;
                    startActivity(goSystemAudioDebugActivity);
                }
            }

            // For each user, the media provider's dump URI is copied into a new zip under
            // /data/log. A null descriptor or an IOException skips only that user, and 1031 is
            // posted after the loop.
            if (v.getId() == R.id.media_db_dump) {
                Thread t = new Thread(() -> {
                    UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
                    List<UserInfo> users = userManager.getUsers();
                    ContentResolver resolver = getContentResolver();
                    for (UserInfo user : users) {
                        File file = getMediaDumpFile(user.id);
                        try (FileOutputStream os = new FileOutputStream(file);
                             ParcelFileDescriptor pfd = resolver.openFile(Uri.parse("content://"+ user.id +"@secmedia/dbdump"), "r", null)) {
                            if (pfd == null) {
                                Log.e("SysDump", "Fail to get FD of " + user.id + "DB");
                                continue;
                            }

                            // Copies between raw file descriptors, so no Java-side buffer is
                            // involved.
                            FileUtils.copy(pfd.getFileDescriptor(), os.getFD());
                        } catch (IOException e) {
                            Log.e("SysDump", "Can't create log " + file, e);
                        }
                    }

                    mHandler.sendEmptyMessage(1031);
                });

                showProgressDialog("Media DB dump Wait... a few minute");
                t.start();
            }

            // Re-reads the upload mode from the Wi-Fi manager before toggling. The label changes
            // only when the manager reports that the change took effect.
            if (v.getId() == R.id.wlan_firmware_dump) {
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

            // Opens the option list; the selection updates the bit mask and broadcasts the chosen
            // mode.
            if (v.getId() == R.id.wlan_advanced_debug) {
                makeWLANAdvancedDebugDialog();
            }

            // button action for bluetooth logging hidden menu.
            if (v.getId() == R.id.bluetooth_sco_dump) {
                // Inverts the persisted SCO dump flag. setBluetoothScoDump tries the adapter
                // extension first and falls back to the property.
                boolean sco_dump = SystemProperties.getBoolean("persist.bluetooth.scodump", false);
                setBluetoothScoDump( !sco_dump );
            }

            // Calls configScoLoopback(true, 1) by reflection and only logs if the adapter is
            // absent or the call is not reported as successful.
            if (v.getId() == R.id.bluetooth_sco_loopback) {
                Log.i("SysDump", "Start Bluetooth SCO Loopback");
                if (mBluetoothAdapter == null || !callExtension(mBluetoothAdapter, "configScoLoopback", new Class[] { boolean.class, int.class }, true, 1) )
                    Log.i("SysDump", "Fail to Start Bluetooth SCO Loopback");
            }

            // Sent on every click that reaches this point. Branches that return early, such as
            // refused dump starts, skip it.
            sendUPSMandEMAdvancedDebugIntent();

            // When mdlog is marked on, the mdlog, logcat and klog tools are stopped and the
            // property set to Off. Otherwise the option activity is opened, and its result starts
            // them through diagMdlog.
            if (v.equals(mMdlog)) {
                Log.i("SysDump", "v == mMdlog");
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
                    // Starts the init service that stops klog, through the init control property.
                    SystemProperties.set("ctl.start", "killklog");
                    mMdlog.setText("mdlog klog: Off");
                    // The progress dialog is dismissed after a fixed five seconds, whether or not
                    // the kill threads have finished.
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

            // AP+CP dump. It follows the run-and-copy steps without the zip step and reports
            // through 1005, with infoLog.
            if (v == mAPCPLog) {
                if( isRunningDumpstate() )
                {
                    Toast.makeText(mContext, "now Create Log, Please try again later." , Toast.LENGTH_LONG).show();
                    return;
                }
                // 0: stopped, 1: running
                String silentlogging_MTK = String.valueOf(SystemProperties.get("vendor.mdlogger.Running"));
                // Queues 1005 and saves silent logs before marking the dump as running.
                // SendData(9) adds 1012 and the modem thread adds 1014, so remote mode waits for
                // all three.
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

                // AP part: it runs the bugreport and the log helpers, stops any TCP dump and posts
                // 1005. It does not call getTSPSpongeLogs.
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

                // Modem part, the same as in run-and-copy: the radio log buffer, then either the
                // EOS2 trace property or request 18.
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

                // The same one-shot CP timeout as in run-and-copy, measured from the moment the
                // button is pressed.
                mCPTimoutTimer = new Timer();
                mCPTimoutTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                if (!iscpdumpdone) {
                                    mHandler.sendEmptyMessage(1020);
                                }
                            }

                        }, cp_timout);

                // The same DDR dump copy as in run-and-copy.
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

                // The same CP RAM proc dumps as in run-and-copy.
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

            // Modem dump only. One board launches an external log tool activity, one chip sends a
            // trigger over a local TCP socket, and all others send request 18.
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
                    // The trigger command goes to port 2001 on the loopback address. Any
                    // IOException is swallowed, and the progress dialog is hidden once the thread
                    // ends.
                    if (isU8420()) {
                        new Thread(new Runnable() {
                            public void run() {
                                DoCPDump();
                                Log.i("SysDump", "DoCPDump()");
                                hideProgressDialog();
                            }

                            // Opens, writes and closes one socket per call; nothing is read back,
                            // so success is not checked.
                            private void DoCPDump() {
                                Socket socket = null;
                                BufferedOutputStream out = null;

                                try {
                                    Log.d("SysDump", "[ModemLog] Send Modem log Command.");
                                    socket = new Socket("127.0.0.1", 2001);
                                    Log.d("SysDump", "[ModemLog] Socket Created.");
                                    out = new BufferedOutputStream(socket.getOutputStream());
                                    Log.d("SysDump", "[ModemLog] Connect In-out Stream.");

                                    out.write("trace --trigger_report".getBytes());
                                    out.flush();
                                    Log.d("SysDump", "[ModemLog] Write Command complete.");

                                } catch (IOException e) {
                                } finally {
                                    try {
                                        if (socket != null) socket.close();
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
                        // Clearing the flag lets the 1014 reply hide the progress dialog. Request
                        // 18 is sent before the IPC logs are gathered.
                        isDumpstateRunning = false;
                        SendData(18);    // Request CP to Save Modem dump File ( No noti )
                        mif_dump( );

                    }
                }
            }

            // Asks for confirmation and then requests a CP crash through a broadcast. Depending on
            // country, sales code and ramdump mode, the progress dialog is shown or left hidden.
            if (v == mCPForceCrash) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SysDump.this);

                alertDialogBuilder.setMessage(R.string.foced_cpcrash)
                    .setCancelable(false).setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // On Korean builds the progress dialog is shown only when a
                                    // ramdump is expected, that is when iRamdumpMode is not 0.
                                    if (!"KOREA".equals(mCountryCode)) {
                                        showProgressDialog("Wait...");
                                    } else {
                                        if (iRamdumpMode != 0) {
                                            showProgressDialog("Wait...");
                                        }
                                    }
                                    // Request CP to Crash( No noti )
                                    if ("CHM".equals(SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase()) || "CHC".equals(SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase())) {
                                        hideProgressDialog();
                                    }
                                    // The crash request is sent as a secret-code broadcast, and
                                    // it reaches background receivers too.
                                    Intent intent = new Intent("com.samsung.android.action.SECRET_CODE", Uri.parse("android_secret_code://CP_RAMDUMP"));
                                    // Secret-code intents are implicit broadcasts, so this flag is
                                    // needed for receivers registered in manifests to get it.
                                    intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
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

            // Requires mounted primary external storage. It copies the panic file and the ANR
            // traces file, reporting the traces result only.
            if (v == mCopyKernelLog) {
                if (!ExternalSDcardMounted()) {
                    ResultMessage("External SD Card UnMounted!!");
                    return;
                }
                inFile_panic = "/data/panic";
                File aFile = new File(inFile_panic);
                //requesting kernel dump file to kernel.
                SendData(4);
                // The panic file is copied only if it exists; its copy result is not shown.
                if (aFile.exists()) {
                    outFile_panic = "/mnt/sdcard/panic";
                    WriteToSDcard(inFile_panic, outFile_panic, "panic");
                }

                inFile = "/data/anr/traces.txt";
                outFile = "/mnt/sdcard/traces.txt";
                aFile = new File(inFile);
                if (!aFile.exists()) {
                    ResultMessage("Kernel Log Not Exist!!");
                } else {
                    WriteToSDcard(inFile, outFile, "traces.txt");
                    ResultMessage("Copy success!!");
                }
            }

            // The copy work runs on a thread in checkCopyToSdcard, which posts 1018 when it is
            // done.
            if (v == mCopyToSdcard) {
                checkCopyToSdcard();
            }

            // Scans the volumes first, so mExtSdcardRoot points at the removable card before any
            // target path is built.
            if (v.equals(mCopyToExternal)) {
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
                            // Sources and targets for the external card copy. The targets are
                            // built from the root that isMountedStateCheck found.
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

                            // Finds the first Flog_ folder on primary storage. It is copied onto
                            // the card later, after any older copy there has been deleted.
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
                            // The dropbox target uses a fixed card path rather than
                            // mExtSdcardRoot.
                            File dropbox_dir = new File("/storage/extSdCard/log/dropbox");
                            copyDirectory(dropbox, dropbox_dir);

                            //CP Log
                            File dataCPLogDirectory = new File("/data/radio");
                            // Radio logs are copied before the dumpstate wait; the /data/log tree
                            // is copied after it.
                            copyDirectory(dataCPLogDirectory, sdcardLogRootDirectory);

                            // Waits up to 100 seconds for dumpstate and compact_dump to stop, so
                            // that an ongoing dump's files in /data/log are complete before they
                            // are copied.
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
                            // Skips folders whose path already lies under /data/log, since the
                            // copy above included them. Example: "/data/log/err" contains
                            // "/data/log" and is skipped, while "/efs/root/ERR" does not and is
                            // copied.
                            if (!dataLogErrRootDirectory.getPath().contains(dataLogRootDirectory.getPath())) {
                                copyDirectory(dataLogErrRootDirectory, sdcardLogRootDirectory);
                            }

                            File dataCPLogDirectoryMT6762 = new File("/data/vendor/log/err");
                            File sdcardCPLogDirectoryMT6762 =  new File(sdcardLogRootDirectory + "/err");
                            if (dataCPLogDirectoryMT6762.exists()) {
                                Log.i("SysDump", "dataCPLogDirectory_MT6762.exists == true");
                                copyDirectory(dataCPLogDirectoryMT6762, sdcardCPLogDirectoryMT6762);
                            }

                            if (!dataLogFsErrorLogDirectory.getPath().contains(dataLogRootDirectory.getPath())) {
                                copyDirectory(dataLogFsErrorLogDirectory, sdcardLogRootDirectory);
                            }
                            if (!dataLogEFSErrorLogDirectory.getPath().contains(dataLogRootDirectory.getPath())) {
                                copyDirectory(dataLogEFSErrorLogDirectory, sdcardLogRootDirectory);
                            }

                            //bt log
                            if (btlog.exists()) {
                                Log.i("SysDump", "btlog.exists == true");
                                WriteToSDcard("/data/app/bt.log", mExtSdcardRoot + "/log/bt.log",
                                                "bt.log");
                            }

                            // Deletes any older Flog copy on the card before copying the current
                            // one, so stale files from a previous copy do not remain.
                            if (baseSDCardFlogDirectory.exists()) {
                                deleteDirectory(sdcardLogRootDirectory + "/" + logRootDirectory);
                                copyDirectory(baseSDCardFlogDirectory, baseSDCardDirectory_EXT);
                            }

                            handler.sendEmptyMessage(0); // infinite progressDialog dismiss prevent

                            Log.i("SysDump", "broadcast media mounted = " + sdcard.getPath());
                            // From N on, the card path is changed from the media_rw mount to its
                            // storage path and scanned through a hidden scanner method called by
                            // reflection. Older releases broadcast a scan intent instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                String externalSdCardPath = mExtSdcardRoot.replace("mnt/media_rw", "storage");
                                try {
                                    Method method = MediaScannerConnection.class.getMethod("semScanDirectories", new Class[] { Context.class, String[].class, MediaScannerConnection.OnScanCompletedListener.class });
                                    Log.i("SysDump", "mCopyToExternal - request to scan");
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

                            // Posts 1018, which shows "Copy Success!" and, in remote mode,
                            // completes the queued task.
                            mHandler.sendEmptyMessage(1018);
                        }
                    }).start();
            }

            // Toggles the shutdown broadcast property between "On" and "Off". The label follows
            // the value just written.
            if (v.getId() == R.id.shutdown_broadcast){
                String propValue = String.valueOf(SystemProperties.get("dev.shutdownbroadcast.on"));
                Log.i("SysDump","properties is " + propValue);
                if ("On".equalsIgnoreCase(propValue)) {
                    Log.i("SysDump","shutdown broadcast current on, change to off");
                    mShutdownBroadcast.setText(R.string.shutdown_broadcast_off);
                    SystemProperties.set("dev.shutdownbroadcast.on","Off");
                } else {
                    Log.i("SysDump","shutdown broadcast current off, change to on");
                    mShutdownBroadcast.setText(R.string.shutdown_broadcast_on);
                    SystemProperties.set("dev.shutdownbroadcast.on","On");
                }
            }
			
            // Exit simply finishes; onDestroy then unbinds the service and unregisters the remote
            // receiver.
            if (v == mExit) {
                checkAndFinishSysDump();
            }

            // The debug level dialog reboots the device with the chosen level; nothing changes
            // here until a button is pressed.
            if (v == mToggleRampdumpState) {
                displayDialog();
            }

            // Toggles the CP debugging popup; the 1022 reply flips the label.
            if (v == mToggleCPPopupUIState) {
                // Request 27 carries the opposite of iCPPopupUIState, as built in OemCommands.
                showProgressDialog("Wait...");
                SendData(27);
            }

            // The upload mode dialog reboots with the force-upload value as the reason.
            if (v == mToggleUploadModeState) {
                displayUploadDialog();
            }

            // Enabling the switchable log level asks for confirmation first. Disabling it toggles
            // immediately.
            if (v == mToggleSecLog) {
                boolean slogEnabled = getSwitchableLogProperty();
                if (slogEnabled == false) {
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

            // Shows the dm-verity, RKP and kernel config summary built by UhDialogFragment.
            if (v == mUhinformation) {
                UhDialogFragment.newInstance(R.string.uh_inform).show(getFragmentManager(), "dialog");
            }

            // Shows the brightness dialog; the value is read only when the dialog is created.
            if (v == mBrightnessInformation) {
                DialogFragment newFragment = BrightnessDialogFragment.newInstance(R.string.brightness_window_title);
                newFragment.show(getFragmentManager(), "brightness");
            }

            // The marlin dump flag is kept in a secure setting. Turning it on also starts a
            // background copy of the WCN log into /data/log, while turning it off only stops the
            // ARM log.
            if (v == mMarlinDump) {
                int isEnable = getMarlinDumpEnable();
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
            // The PCM dump can only be turned on during an active call (off-hook). Turning it off
            // works at any time, and the setting, the sysfs value and the label are kept in step.
            if (v == mPcmDump) {
                try {
                    byte[] pcm_on = { 0x31, 0x00 };
                    byte[] pcm_off = { 0x30, 0x00 };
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

            // Opens the confirmation dialog, which reboots to switch the CP reserved memory.
            if (v == mCPRamLogging)
                chooseCPRamLogging();

            // Resets battery statistics through dumpsys and shows a toast once the command has
            // exited.
            if (v == mBatterystatsReset) {
                String cmd = "dumpsys batterystats --reset";
                ExecuteShellCmd(cmd);
                Toast.makeText(mContext, "Batterystats reset done." , Toast.LENGTH_SHORT).show();
            }

            // The dialog's three buttons each reboot the device with a different dump-sink reason.
            if (v.getId() == R.id.dump_sink_button) {
                getAlertDialogForDumpSink().show();
            }

            // The question shown is based on the state at the time of the press; the OK handler
            // reads the state again before acting. Turning logging on is gated by the GNSS OTP
            // check.
            if (v.getId() == R.id.gnssLogging) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SysDump.this);
                builder.setTitle("Gnss Logging");

                builder.setMessage("Do you want to turn " + (isGnssLoggingOn() ? "OFF" : "ON") + " GNSS logging?");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Scans all storage volumes and records the last removable one in the mounted state. It
     * returns without scanning while the system is in the minimal framework used during
     * decryption, leaving the previous values untouched.
     */
    public static void isMountedStateCheck(Context context) {
        String key = SystemProperties.get("vold.decrypt", "");
        if ("trigger_restart_min_framework".equals(key)) {
            return;
        }
        synchronized (mKey_sync) {
            if (mStorageManager == null) {
                mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            }
        }
        StorageVolume[] storageVolumeList = mStorageManager.getVolumeList();
        int length = storageVolumeList.length;
        mSdCardMounted = false;
        for (int i = 0; i < length; i++) {
            StorageVolume storageVolume = storageVolumeList[i];
            if (storageVolume.isRemovable() && Environment.MEDIA_MOUNTED.equals(storageVolume.getState())) {
                mExtSdcardRoot = storageVolume.getPath();
                mSdCardMounted = true;
            }
        }
    }

    /**
     * Reads at most two bytes into buf and returns the count. A failed open or read returns 0, and
     * an empty file returns -1. onCreate relies on a non-zero result to decide whether the PCM
     * node exists.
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
     * Writes the whole buffer to a sysfs node, opening and closing it on each call. Errors are
     * only logged, so callers cannot tell whether the write took effect.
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
     * Runs the command through sh -c and blocks until it exits, so redirects and pipes in the
     * string work. It returns 1 once the process has ended, whatever its exit code, and -1 on an
     * exception. It also sets isDumpstateRunning.
     */
    int DoShellCmd(String shellCmd) {
        isDumpstateRunning = true;
        String shellPath = "/system/bin/sh";
        String shellOption = "-c";
        Log.i("SysDump", "DoShellCmd : " + shellCmd);
        String[] command = new String[]{shellPath, shellOption, shellCmd};
        try {
            Log.i("SysDump", "exec command");
            Runtime.getRuntime().exec(command).waitFor();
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
        Log.i("SysDump", "DoShellCmd done: " + shellCmd);
        return 1;
    }

    /**
     * The same as DoShellCmd except that isDumpstateRunning is left alone, so it can run without
     * affecting the dump progress dialog.
     */
    int ExecuteShellCmd(String shellCmd) {

        String shellPath = "/system/bin/sh";
        String shellOption = "-c";
        Log.i("SysDump", "ExecuteShellCmd : " + shellCmd);
        String[] command = new String[]{shellPath, shellOption, shellCmd};
        try {
            Log.i("SysDump", "exec command");
            Runtime.getRuntime().exec(command).waitFor();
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
        Log.i("SysDump", "ExecuteShellCmd done: " + shellCmd);
        return 1;
    }

    /**
     * Chooses the platform-specific packet for "sc" boards and the standard silent-log packet
     * otherwise. The reply code is 1009, which only hides the progress dialog.
     */
    private void SendData_Silentlog(boolean start) {
        byte[] caller_command = null;
        if (isSprdModel()) {
            caller_command = mOem.StartSilentDataSPRD(start);
        } else {
            caller_command = mOem.StartSilentData(start);
        }
        if (caller_command == null) {
            Log.i("SysDump", " err - data is NULL");
            return;
        }
        invokeOemRilRequestRaw(caller_command, mHandler
                .obtainMessage(1009));
    }

    /**
     * Builds the packet for a sys-dump code, maps the code to the reply 'what' the handler
     * expects, queues that reply for remote mode and sends the request. Any code without a
     * mapping, 4 among them, builds a packet but sends nothing.
     */
    private void SendData(int msg) {
        byte[] caller_command = null;
        int caller_WHAT = -1;

        // messages 19 and 20 reuse the dump data of messages 18 and 3
        int sysDumpMsg = msg;
        // Codes 19 and 20 use the packets for 18 and 3 but expect their own replies (1016 and
        // 1015). Example: SendData(20) sends packet 3, and its reply 1015 then sends 19.
        if (msg == 19) {
            sysDumpMsg = 18;
        } else if (msg == 20) {
            sysDumpMsg = 3;
        }

        // A modem dump on "sc" boards also starts the sleep log tool in the background.
        if (sysDumpMsg == 18 && isSprdModel()) {
            Log.i("SysDump", "Starting sprdSleepLog");
            ExecuteShellCmd("/system/bin/sprdSleepLog &");
        }

        caller_command = mOem.StartSysDumpData(sysDumpMsg);
        if (caller_command == null) {
            Log.i("SysDump", " err - data is NULL");
            return;
        }

        // Reply codes: 1009 only hides the dialog, 1005 reports the dumpState file, 1014 the modem
        // log, 1012 is not handled in mHandler, and 1010, 1011, 1017, 1021 and 1022 carry query or
        // toggle results.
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

        // The reply is queued before sending, so a fast answer finds it in the queue.
        if (caller_WHAT != -1) {
            addToTaskQueue(caller_WHAT);

            invokeOemRilRequestRaw(caller_command, mHandler
                    .obtainMessage(caller_WHAT));
        }
    }

    /**
     * Both branches bind the first phone service. When the second ril daemon is running, the
     * second service is bound as well through the same connection.
     */
    private void connectToRilService() {

        Log.i("SysDump", "connect To Ril service");

        Intent i = new Intent();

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

    /**
     * Binds the second phone service. onServiceConnected tells the two apart by class name.
     */
    private void connectToRilService2() {

        Log.i("SysDump", "connect To Ril service2");
        Intent i = new Intent();
        i.setClassName("com.sec.phone",
                "com.sec.phone.SecPhoneService2");
        Log.i("SysDump", "com.sec.phone.SecPhoneService2");
        bindService(i, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Attaches the packet as "request" and sets replyTo, then sends it once the service is bound.
     * It retries up to ten times with 200 ms sleeps, about two seconds, and gives up on a
     * RemoteException or a null messenger. Only code 1012 is also sent to the second service.
     */
    private void invokeOemRilRequestRaw(byte[] data, Message msg) {

        final int MAX_COMMAND_SEND_CNT = 10;

        Bundle bundle = msg.getData();

        bundle.putByteArray("request", data);
        msg.setData(bundle);

        msg.replyTo = mSvcModeMessenger;

        for (int i = 0; i < MAX_COMMAND_SEND_CNT; i++) {

            try {
                if (bindservice_flag == 1) {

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

        // Reached only when the send did not happen. The CP timer is cancelled so that no 1020
        // fires for a request the modem never received.
        if (mCPTimoutTimer != null) {
            mCPTimoutTimer.cancel();
        }
    }

    /**
     * An eight-byte packet: 1, 1, the length 8 as a short, 4, 1, then 6 to start or 0x14 to stop,
     * and a zero byte. Counting 1+1+2+1+1+1+1 gives 8, matching the length field. Its reply code
     * is 1009.
     */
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
        invokeOemRilRequestRaw(arrayOutputStream.toByteArray(), mHandler.obtainMessage(1009));
    }

    /**
     * Calls a maker's extension of a host class by reflection, as SysDumpGroupLayout does. Where
     * the method is absent (or fails) this gives false, so the caller takes its fallback.
     */
    private static boolean callExtension(Object target, String name, Class<?>[] types, Object... args) {
        try {
            // invoke returns null for a void method and a Boolean for a boolean one.
            // Boolean.TRUE.equals therefore counts only an explicit true result as success.
            return Boolean.TRUE.equals(target.getClass().getMethod(name, types).invoke(target, args));
        } catch (Exception e) {
            Log.e("SysDump", "Can not find the method " + name + "()");
            return false;
        }
    }

    public static void setSystemKeyBlock(ComponentName componentName, int keyCode) {
        IWindowManager.Stub.asInterface(
                ServiceManager.getService(Context.WINDOW_SERVICE));
    }

    /**
     * The text is the label shown on the button. The value is the decimal string the dump_sink
     * parameter reports, and getHexValue gives the form used in the reboot reason.
     */
    private enum DumpSink {
        DUMPSINK_USB("USB", "0"), // 0x0
        DUMPSINK_BOOTDEV("Boot device", "1112818774"), // 0x42544456
        DUMPSINK_SELECT("Select mode", "1696941176"), // 0x65254478
        INVALID_VALUE("Unknown", "-1");

        private String text = "";
        private String intValue = "";

        DumpSink(String text, String value) {
            this.text = text;
            this.intValue = value;
        }

        private String getText() {
            return text;
        }

        private String getValue() {
            return intValue;
        }

        /**
         * readOneLine never returns null, so the equals call always has a receiver. Unknown
         * strings, including an empty read, map to INVALID_VALUE with the text "Unknown".
         */
        private static DumpSink getEnum(String val) {
            for (DumpSink v : values()) {
                if (val.equals(v.getValue())) {
                    return v;
                }
            }
            return INVALID_VALUE;
        }

        /**
         * Maps only the three known values. INVALID_VALUE yields "Unknown", but the dialog never
         * passes it on.
         */
        private String getHexValue() {
            if (intValue.equals("0")) {
                return "0x0";
            } else if (intValue.equals("1112818774")) {
                return "0x42544456";
            } else if (intValue.equals("1696941176")) {
                return "0x65254478";
            } else {
                return "Unknown";
            }
        }
    }

    /**
     * Sets up the whole screen in order: locale, OTP expiry, layout, service binding, buttons and
     * listeners, visibility by build and board, labels restored from properties and sysfs, and
     * finally the remote mode setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_APP_SWITCH);
        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_HOME);
        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_POWER);

        mContext = getApplicationContext();

        // Forces an English locale and configuration on the base context, so every resource string
        // on this screen loads in English whatever the system language.
        Locale systemLocale = new Locale("en");
        Locale.setDefault(systemLocale);
        Configuration config = new Configuration();
        config.locale = systemLocale;
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics());

        // May be null on devices without NFC. checkCopyToSdcard checks for that before asking for
        // the NCI log.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

        // Deletes the OTP authorization file once it is more than a month old, before any menu
        // checks it.
        checkOtpAuthExpires();

        Intent intent = getIntent();
        // When launched with the "occluded" extra, the activity is allowed to show over the lock
        // screen.
        boolean isOccluded = intent.getBooleanExtra("occluded", false);
        if (isOccluded) {
            setShowWhenLocked(true);
        }

        isTMOUserMenu = getIntent().getBooleanExtra("mode", false);
        mKeyString = getIntent().getStringExtra("keyString");

        Log.i("SysDump", "dumpMode is " + isTMOUserMenu);
        Log.i("SysDump", "sysdump onCreate mKeyString is " + mKeyString);

        setContentView(R.layout.sys_dump_container);
        mScrollView = (ScrollView) findViewById(R.id.sysdump_view);

        // Applies rounded corners through hidden View methods called by reflection. Platforms
        // without them only log the missing method.
        try {
            Method semSetRoundedCorners =
                    View.class.getMethod("semSetRoundedCorners", int.class);
            semSetRoundedCorners.invoke(mScrollView, 15);

            Method semSetRoundedCornerColor =
                    View.class.getMethod("semSetRoundedCornerColor", int.class, int.class);
            semSetRoundedCornerColor.invoke(mScrollView, 15,
                    getResources().getColor(R.color.sysdump_widget_round_and_bgcolor));

        } catch (NoSuchMethodException e) {
            Log.e("SysDump", "Can not find the method semSetRoundedCorners()");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The touch listener resets the idle timer on each finger lift; requestFocus lets the
        // scroll view take key input.
        mScrollView.setOnTouchListener(this);
        mScrollView.requestFocus();
        // Keeps the screen on while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cleared before binding, so requests sent before onServiceConnected wait in
        // invokeOemRilRequestRaw.
        bindservice_flag = 0;

        // Must exist before connectToRilService and before any click, since every SendData path
        // calls into it.
        mOem = new OemCommands();

        connectToRilService();

        mDeleteDump = (Button) findViewById(R.id.delete_dump);
        mCopyDump = (Button) findViewById(R.id.run_dump);
        mRunCopyDump = (Button) findViewById(R.id.run_copy_dump);
        Button autoBench = (Button) findViewById(R.id.auto_bench);
        mCopyKernelLog = (Button) findViewById(R.id.kernel_log);
        mCopyToSdcard = (Button) findViewById(R.id.copy_to_sdcard);
        mCopyToExternal = (Button) findViewById(R.id.copy_to_external);
        mMdlog = (Button) findViewById(R.id.mdlog);
        mExit = (Button) findViewById(R.id.exit);
        mToggleRampdumpState = (Button) findViewById(R.id.ramdump_mode);
        mToggleUploadModeState = (Button) findViewById(R.id.upload_mode);
        mStartRilLog = (Button) findViewById(R.id.start_ril_log);
        mCopyLuckyRilLogToSdcard = (Button) findViewById(R.id.cp_ril_log);
        mModemLog = (Button) findViewById(R.id.modem_log);
        mAPCPLog = (Button) findViewById(R.id.run_dump_all);
        mTcpDump = (Button) findViewById(R.id.tcpdump);
        mDropDump = (Button) findViewById(R.id.dropdump);
        mSilentLog = (Button) findViewById(R.id.silentlog);
        mLBDump = (Button) findViewById(R.id.low_battery_dump);
        mWake = (Button) findViewById(R.id.wake);
        mGPIODump = (Button) findViewById(R.id.gpio_dump);
        mCPForceCrash = (Button) findViewById(R.id.force_cp_crash);
        mAutodata = (Button) findViewById(R.id.autodata_copy);
        mToggleCPPopupUIState = (Button) findViewById(R.id.cp_popup_ui);
        mLoggingSetting = (Button) findViewById(R.id.logging_setting);
        mPcmDump = (Button) findViewById(R.id.call_ap_pcm_dump);
        mMarlinDump = (Button) findViewById(R.id.marlin_debug);
        mAudioCoreDebug = (Button) findViewById(R.id.audiocore_debug);
        mSystemAudioDebug = (Button) findViewById(R.id.systemaudio_debug);
        mCPRamLogging = (Button) findViewById(R.id.cPRamLogging);
        mGnssLogging = (Button) findViewById(R.id.gnssLogging);
        mMediaDbDump = (Button) findViewById(R.id.media_db_dump);
        mWlanFirmwareDump = (Button) findViewById(R.id.wlan_firmware_dump);
        mWlanAdvancedDebug = (Button) findViewById(R.id.wlan_advanced_debug);
        mBluetoothScoDump = (Button) findViewById(R.id.bluetooth_sco_dump);
        mBluetoothScoLoopback = (Button) findViewById(R.id.bluetooth_sco_loopback);
        mBatterystatsReset = (Button) findViewById(R.id.batterystats_reset);
        mShutdownBroadcast = (Button) findViewById(R.id.shutdown_broadcast);
        // Shown on every build; its label is set from the property further below.
        mShutdownBroadcast.setVisibility(View.VISIBLE);
        mEnableSilentLogFromBootButton = (Button) findViewById(R.id.enableSilentLog);

        String productModel = SystemProperties.get("ro.product.model");
        String runningState = "running";

        // Devices without a phone hide the modem buttons. On Qcom boards whose gpsd service is not
        // running, silent log is shown again for GNSS logging.
        if ((wifiOnly) || "GT-I9505X".equalsIgnoreCase(productModel)) {
            Log.i("SysDump", "No phone");
            mAPCPLog.setVisibility(View.GONE);
            mStartRilLog.setVisibility(View.GONE);
            mCPForceCrash.setVisibility(View.GONE);
            mModemLog.setVisibility(View.GONE);
            mSilentLog.setVisibility(View.GONE);

            if (isQcom) {
                String gpsRun = SystemProperties.get("init.svc.gpsd", "");
                if (!runningState.equals(gpsRun)) {
                    Log.i("SysDump", "SilentLog enable for Qcom GPS");
                    mSilentLog.setVisibility(View.VISIBLE);
                }
            }
        }

        // If it is not Qcom, then disable the mdlog button
        if (!isQcom) {
            // mdlog only exists for Qcom boards.
            mMdlog.setVisibility(View.GONE);
        }

        // EOS2 boards hide the CP crash, modem log and silent-log buttons but keep the logging
        // settings button. All other boards hide the logging settings button instead.
        if (isBroadcom && !isEOS2) {
            mCPForceCrash.setVisibility(View.GONE);
            mModemLog.setVisibility(View.GONE);
            mSilentLog.setVisibility(View.GONE);
        } else if (isEOS2) {
            mCPForceCrash.setVisibility(View.GONE);
            mModemLog.setVisibility(View.GONE);
            mSilentLog.setVisibility(View.GONE);
        } else {
            mLoggingSetting.setVisibility(View.GONE);
        }

        // This first call also fills month, day, hour and min, which packets 1, 2, 3 and 9 need.
        sysdump_time = getTimeToString();

        // The appended underscore separates the build string from the timestamp in dumpState file
        // names.
        version_name = SystemProperties.get("ro.build.PDA");
        version_name += "_";

        if (version_name != null) {
            Thread checkmodemVersionThread = new Thread(new Runnable() {
                public void run() {
                }
            });
            checkmodemVersionThread.start();
        }

        mDeleteDump.setOnClickListener(mClicked);
        mCopyDump.setOnClickListener(mClicked);
        mRunCopyDump.setOnClickListener(mClicked);
        autoBench.setOnClickListener(mClicked);

        mModemLog.setOnClickListener(mClicked);
        mAPCPLog.setOnClickListener(mClicked);
        mMdlog.setOnClickListener(mClicked);
        mCopyKernelLog.setOnClickListener(mClicked);
        mCopyToExternal.setOnClickListener(mClicked);
        mCopyToSdcard.setOnClickListener(mClicked);
        mExit.setOnClickListener(mClicked);
        mToggleRampdumpState.setOnClickListener(mClicked);
        mToggleUploadModeState.setOnClickListener(mClicked);
        // The audio core debug button is shown and wired on non-ship builds, and on ship builds
        // whose build type is eng or userdebug.
        if (!isShipBuild) {
            mAudioCoreDebug.setVisibility(View.VISIBLE);
            mAudioCoreDebug.setOnClickListener(mClicked);
        } else {
            String buildType = String.valueOf(SystemProperties.get("ro.build.type"));
            if (buildType.compareToIgnoreCase("eng") == 0
                    || buildType.compareToIgnoreCase("userdebug") == 0) {
                mAudioCoreDebug.setVisibility(View.VISIBLE);
                mAudioCoreDebug.setOnClickListener(mClicked);
            }
        }

        if (!isShipBuild) {
            mSystemAudioDebug.setVisibility(View.VISIBLE);
            mSystemAudioDebug.setOnClickListener(mClicked);
        } else {
            mSystemAudioDebug.setVisibility(View.GONE);
        }

        // Set debug level state
        String debug_level = SystemProperties.get("ro.boot.debug_level", "Unknown");

        // The boot debug level becomes the ramdump label. The property form is "0x" followed by
        // hex digits.
        if (!debug_level.equals("Unknown")) {
            getDebugLevel(debug_level);
        } else {
            mToggleRampdumpState.setText("Debug Level Disabled/LOW");
        }

        // The upload mode button appears only when the boot force_upload property exists.
        String force_upload = SystemProperties.get("ro.boot.force_upload", "Unknown");

        if (!"Unknown".equals(force_upload)) {
            getUploadModeState(force_upload);
        } else {
            mToggleUploadModeState.setVisibility(View.GONE);
        }

        mMediaDbDump.setVisibility(View.VISIBLE);
        mMediaDbDump.setOnClickListener(mClicked);

        // Both RIL buttons stay hidden, but listeners are still attached so the remote path or a
        // layout change could use them.
        mStartRilLog.setVisibility(View.GONE);
        mCopyLuckyRilLogToSdcard.setVisibility(View.GONE);

        mStartRilLog.setOnClickListener(mClicked);
        mCopyLuckyRilLogToSdcard.setOnClickListener(mClicked);
        mTcpDump.setOnClickListener(mClicked);
        mDropDump.setOnClickListener(mClicked);
        mLBDump.setOnClickListener(mClicked);
        mWake.setOnClickListener(mClicked);
        mGPIODump.setOnClickListener(mClicked);

        mSilentLog.setOnClickListener(mClicked);
        // The boot-time silent-log marker only applies to Qcom boards; others hide the button.
        if (isQcom) {
            mEnableSilentLogFromBootButton.setOnClickListener(mClicked);
        } else {
            mEnableSilentLogFromBootButton.setVisibility(View.GONE);
        }

        mCPRamLogging.setOnClickListener(mClicked);
        mToggleCPPopupUIState.setOnClickListener(mClicked);

        mGnssLogging.setOnClickListener(mClicked);
        // The label reflects both the property and the marker file. The button is hidden on Qcom
        // boards that define no gpsd service.
        mGnssLogging.setText(isGnssLoggingOn() ? R.string.gnss_logging_on : R.string.gnss_logging_off);
        mGnssLogging.setVisibility(isQcomGnss() ? View.GONE : View.VISIBLE);

        mPcmDump.setOnClickListener(mClicked);
        mMarlinDump.setOnClickListener(mClicked);
        mWlanFirmwareDump.setOnClickListener(mClicked);
        mWlanAdvancedDebug.setOnClickListener(mClicked);
        mBluetoothScoDump.setOnClickListener(mClicked);
        mBluetoothScoLoopback.setOnClickListener(mClicked);
        mBatterystatsReset.setOnClickListener(mClicked);
        mShutdownBroadcast.setOnClickListener(mClicked);

        mAutodata.setVisibility(View.GONE);

        // These chips do not offer the CP force crash.
        if (isMSM7x27() || isU8420()) {
            mCPForceCrash.setVisibility(View.GONE);
        }

        mCPForceCrash.setOnClickListener(mClicked);

        // The silent-log label is restored from the property that matches the board, using "Modem
        // Log" wording in TMO mode.
        String tmpstr = String.valueOf(SystemProperties.get("dev.silentlog.on"));
        if (isTMOUserMenu) {
            if ("On".equalsIgnoreCase(tmpstr)) {
                mSilentLog.setText("Modem Log : On");
            } else {
                mSilentLog.setText("Modem Log : Off");
            }
        } else {
            if (isSprdModel()) {
                String tmpSilentLogstr = String
                        .valueOf(SystemProperties.get("persist.log.sprd"));
                if ("On".equalsIgnoreCase(tmpSilentLogstr)) {
                    mSilentLog.setText("Silent Log : On");
                } else {
                    mSilentLog.setText("Silent Log : Off");
                }

                // The marlin label is restored from the secure setting, and the button is shown
                // only on "sc" boards.
                if (getMarlinDumpEnable() == 1) {
                    mMarlinDump.setText(R.string.marlin_debug_on);
                } else {
                    mMarlinDump.setText(R.string.marlin_debug_off);
                }
                mMarlinDump.setVisibility(View.VISIBLE);
            } else {
                if ("On".equalsIgnoreCase(tmpstr)) {
                    mSilentLog.setText("Silent Log : On");
                } else {
                    mSilentLog.setText("Silent Log : Off");
                }
            }
        }

        // resume the status
        int lowBatteryDump = Settings.System.getInt(getContentResolver(),
                "LOW_BATTERY_DUMP", 0);

        // The wake parameter is read back. trim removes both a trailing newline and a zero byte,
        // so a read of "N" plus a newline compares equal to "N", and the label and WAKE setting
        // are set to On.
        byte[] Wakebuf = new byte[2];
        String sysfspath = "/sys/module/qpnp_power_on/parameters/wake_enabled";

        getSysfsFile(sysfspath, Wakebuf);
        String Wakests = new String(Wakebuf);
        Log.i("SysDump", "read wake: " + Wakests);
        if (Wakests.trim().equalsIgnoreCase("N")) {
            mWake.setText("Reset without Wakeup : On");
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "WAKE", 1);
        } else {
            mWake.setText("Reset without Wakeup : Off");
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "WAKE", 0);
        }

        // Works like the wake read: a trimmed "1" means the GPIO dump is on, and the setting is
        // brought in line with the hardware value.
        byte[] GPIOdumpbuf = new byte[2];
        String GPIOsysfspath = "/sys/module/lpm_levels/parameters/secdebug";

        getSysfsFile(GPIOsysfspath, GPIOdumpbuf);
        String GPIOdumpsts = new String(GPIOdumpbuf);
        Log.i("SysDump", "read gpiodump: " + GPIOdumpsts);
        if (GPIOdumpsts.trim().equalsIgnoreCase("1")) {
            mGPIODump.setText("GPIO Dump : On");
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "GPIO_DUMP", 1);
        } else {
            mGPIODump.setText("GPIO Dump : Off");
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "GPIO_DUMP", 0);
        }

        // The label shows the upload mode as reported by the Wi-Fi manager at start-up.
        isWlanFirmwareDump = isUploadModeEnabled();
            Log.i("SysDump", "isWlanUploadMode Value= " + isWlanFirmwareDump);

            if (!isWlanFirmwareDump) {
                mWlanFirmwareDump.setText(R.string.wlan_firmware_dump_off);
            } else {
                mWlanFirmwareDump.setText(R.string.wlan_firmware_dump_on);
            }
            mWlanFirmwareDump.setVisibility((View.VISIBLE));

        mWlanAdvancedDebug.setText(R.string.wlan_advanced_debug);
        // Builds the label from the process-wide mask. Any exception leaves the button at its
        // default visibility.
        try {
            changeWLANAdvancedDebugOptionString(mWlanAdvancedDebugState);
            mWlanAdvancedDebug.setVisibility((View.VISIBLE));
        } catch (Exception e) {
            Log.i("SysDump", "mWlanAdvancedDebug set error ");
        }

        // May be null when there is no Bluetooth. Every adapter call below checks for that first.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (isScoDumpMenuVisible()) {
            if (SystemProperties.getBoolean("persist.bluetooth.scodump", false)) {
                mBluetoothScoDump.setText(R.string.bluetooth_sco_dump_on);
            } else {
                mBluetoothScoDump.setText(R.string.bluetooth_sco_dump_off);
            }
            mBluetoothScoDump.setVisibility((View.VISIBLE));
        } else {
            mBluetoothScoDump.setVisibility((View.GONE));
        }

        // The loopback button is hidden when the debug level is unknown or LOW. It is shown only
        // for two of the other levels and otherwise keeps its layout default.
        String btLoopBackTestLevel = SystemProperties.get("ro.boot.debug_level", "Unknown");
        if (!"Unknown".equals(btLoopBackTestLevel) && !"0x4f4c".equals(btLoopBackTestLevel)) {
            if ("0x494d".equals(btLoopBackTestLevel) || "0x4948".equals(btLoopBackTestLevel)) {
                mBluetoothScoLoopback.setText(R.string.bluetooth_sco_loopback_on);
                mBluetoothScoLoopback.setVisibility((View.VISIBLE));
            }
        } else {
            mBluetoothScoLoopback.setVisibility(View.GONE);
        }

        tmpstr = String.valueOf(SystemProperties.get("dev.shutdownbroadcast.on"));
        if ("On".equalsIgnoreCase(tmpstr)) {
            mShutdownBroadcast.setText(R.string.shutdown_broadcast_on);
        } else {
            mShutdownBroadcast.setText(R.string.shutdown_broadcast_off);
        }

        // The PCM dump button appears only on eng builds where the earsmart node returns data; its
        // label follows the node's value.
        if (String.valueOf(SystemProperties.get("ro.build.type")).equals("eng")) {
            byte[] PCMdumpbuf = new byte[2];
            if ((getSysfsFile(
                    "/sys/class/earsmart/control/always_stream_fs_on", PCMdumpbuf) != 0)) {
                String PCMdumpsts = new String(PCMdumpbuf);
                Log.i("SysDump", "read pcmintdump: " + PCMdumpsts);
                if (PCMdumpsts.trim().equalsIgnoreCase("1")) {
                    mPcmDump.setText("2MIC PCM Dump : On");
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "PCM_INT_DEBUG", 1);
                } else {
                    mPcmDump.setText("2MIC PCM Dump : Off");
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "PCM_INT_DEBUG", 0);
                }
            } else {
                mPcmDump.setVisibility(View.GONE);
            }
        } else {
            mPcmDump.setVisibility(View.GONE);
        }

        if (lowBatteryDump == 1) {
            mLBDump.setText("Low battery dump : On");
        } else {
            mLBDump.setText("Low battery dump : Off");
        }

        // Only the "On" state changes the label here, so the button shows STOP when a capture
        // survived a restart of this screen.
        tmpstr = String.valueOf(SystemProperties.get("net.tcpdumping"));
        if (tmpstr.equals("On"))
            mTcpDump.setText("TCP DUMP STOP");

        if ("On".equalsIgnoreCase(sDropDumpOn)) {
            mDropDump.setText("TCP DROPDUMP : On");
        } else {
            mDropDump.setText("TCP DROPDUMP : Off");
        }

        // This button and the next two may be absent from the layout, hence the null checks before
        // use.
        mToggleSecLog = (Button) findViewById(R.id.toggle_seclog);
        if (mToggleSecLog != null) {
            mToggleSecLog.setOnClickListener(mClicked);
            mToggleSecLog.setText(getSwitchableLogProperty() ? R.string.switchable_log_enabled
                    : R.string.switchable_log_disabled);
        }

        mUhinformation = (Button) findViewById(R.id.uh_inform);
        if (mUhinformation != null) {
            mUhinformation.setOnClickListener(mClicked);
            mUhinformation.setText(R.string.uh_inform_title);

            if (!isShipBuild) {
                mUhinformation.setVisibility(View.VISIBLE);
            } else {
                mUhinformation.setVisibility(View.GONE);
            }
        }

        // Shown only when the boot debug level is known and not LOW.
        mBrightnessInformation = (Button) findViewById(R.id.brightness_info_id);
        if (mBrightnessInformation != null) {
            mBrightnessInformation.setOnClickListener(mClicked);
            mBrightnessInformation.setText(R.string.brightness_button_text);

            String brightnessDebugLevel = SystemProperties
                    .get("ro.boot.debug_level",
                            "Unknown");
            if ("Unknown".equalsIgnoreCase(brightnessDebugLevel)
                    || "0x4f4c".equalsIgnoreCase(brightnessDebugLevel)) {
                mBrightnessInformation.setVisibility(View.GONE);
            } else {
                mBrightnessInformation.setVisibility(View.VISIBLE);
            }
        }

        // The dump-sink button appears when checkDumpSink allows it. Its label is taken from the
        // first line of the dump_sink parameter.
        if (checkDumpSink()) {
            String dumpSinkValue = readOneLine("/sys/module/sec_debug/parameters/dump_sink");
            Log.i("SysDump", "onCreate  Dump Sink from sysfs: " + dumpSinkValue);
            String dumpSinkString = DumpSink.getEnum(dumpSinkValue).getText();
            Log.i("SysDump", "onCreate  Dump Sink String: " + dumpSinkString);
            Button dumpSinkButton = (Button) findViewById(R.id.dump_sink_button);
            dumpSinkButton.setVisibility(View.VISIBLE);
            dumpSinkButton.setText("Dump Sink: " + dumpSinkString);
            dumpSinkButton.setOnClickListener(mClicked);
        }

        /*
         * Hide some debug buttons and prepare the
         * "silent log start screen" for Korean builds
         */
        if ("KOREA".equals(mCountryCode)) {
            // Korean user builds hide the crash, silent-log and kernel-log buttons, except on
            // products whose names contain one of three markers.
            if ("user".equals(Build.TYPE)) {
                if (Build.PRODUCT != null) {
                    if (!(Build.PRODUCT.contains("c1")) && !(Build.PRODUCT.contains("harrison"))
                            && !(Build.PRODUCT.contains("gokey"))) {
                        mCPForceCrash.setVisibility(View.GONE);
                        mSilentLog.setVisibility(View.GONE);
                        mCopyKernelLog.setVisibility(View.GONE);
                        mAutodata.setVisibility(View.GONE);
                    }
                }
            }

            // The matching key string swaps in the silent-log-only layout and rebinds the exit and
            // silent-log buttons. The other button fields keep pointing at views from the previous
            // layout.
            if ("638732".equals(mKeyString)) {
                setContentView(R.layout.sys_dump_silent);
                mExit = (Button) findViewById(R.id.exit);
                mSilentLog = (Button) findViewById(R.id.silentlog);
                mExit.setOnClickListener(mClicked);
                mSilentLog.setOnClickListener(mClicked);
                Log.i("SysDump", "sysdump kor silent log on!!!!!!");
            }
        }

        // Dump mode
        if (isTMOUserMenu) {
            // Disable some debug buttons here as they are not needed
            mDeleteDump.setVisibility(View.GONE);
            // TMO mode hides the dump-creating buttons and renames the remaining ones for
            // collecting and copying logs.
            mCopyDump.setVisibility(View.GONE);
            mRunCopyDump.setVisibility(View.GONE);
            mModemLog.setVisibility(View.GONE);
            mCPForceCrash.setVisibility(View.GONE);
            mTcpDump.setVisibility(View.GONE);
            mDropDump.setVisibility(View.GONE);
            mLBDump.setVisibility(View.GONE);
            mCopyKernelLog.setVisibility(View.GONE);
            if (mToggleSecLog != null) {
                mToggleSecLog.setVisibility(View.GONE);
            }
            // Set text for debug buttons here
            mAPCPLog.setText("Get Log");
            mCopyToSdcard.setText("Copy Log to sdcard");
            mCopyToExternal.setText("Copy Log to external sdcard");
        }

        // The wake and GPIO controls exist only on the listed chip families.
        if (!isQCTBFamily()) {
            mWake.setVisibility(View.GONE);
            mGPIODump.setVisibility(View.GONE);
        }

        // Runs last, so the remote receiver can only fire once every button field is set.
        remoteSetting(getIntent());

        // The label follows the boot property that reports whether CP reserved memory is on.
        if (String.valueOf(SystemProperties.get("ro.boot.cp_reserved_mem"))
                .equals("on")) {
            mCPRamLogging.setText(R.string.cp_ram_logging_on);
        } else {
            mCPRamLogging.setText(R.string.cp_ram_logging_off);
        }
    }

    /**
     * Outside remote mode this only logs. In remote mode it broadcasts the item and the result to
     * one package, restricted to receivers holding the key-string permission, and then clears the
     * current item.
     */
    private void sendResultResponse(String result) {
        Log.i("SysDump", "sendBroadcast result = " + result);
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
        sendBroadcast(i, "com.sec.factory.permission.KEYSTRING");
        mCurrentRemoteRunningItem = null;
    }
    /**
     * Re-registering first removes any earlier receiver, so repeated remote intents through
     * onNewIntent do not stack receivers.
     */
    private synchronized void registerRemoteController() {
        Log.i("SysDump", "registerRemoteController");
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
                // Each item runs the same branch as tapping the button. The item name is stored
                // only after the click returns, so the remote guard at the top of mClicked does
                // not block it. A second item that arrives while one is stored is refused.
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
                    // Any progress dialog left from an earlier run is closed before the new item
                    // starts.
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
                            if (retString.equalsIgnoreCase("On")){
                                sendResultResponse("OK");
                                checkAndFinishSysDump();
                                return;
                            }
                        }
                        mCurrentRemoteRunningItem = null;
                        sendResultResponse("OK");
                        mClicked.onClick(mSilentLog);
                        return;
                    } else if ("run_silent_log_off".equals(item)) {
                        String retString = String.valueOf(SystemProperties.get("dev.silentlog.on"));
                        if(retString == null) {
                            sendResultResponse("NG");
                            checkAndFinishSysDump();
                            return;
                        } else {
                            if (retString.equalsIgnoreCase("On")){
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
                    mCurrentRemoteRunningItem = item;
                }
            }
        };
        // Only senders holding the key-string permission can deliver run commands.
        registerReceiver(mRemoteServerBroadcastReceiver, filter,
                "com.sec.factory.permission.KEYSTRING", null);
    }
    /**
     * Does nothing outside remote mode, since the queue only exists after remoteSetting.
     */
    private void addToTaskQueue(int task) {
        if (mTaskQueue == null) {
            Log.d("SysDump", "addToTaskQueue not in remote mode");
            return;
        }
        Log.d("SysDump", "addToTaskQueue task = " + task);
        mTaskQueue.add(task);
    }
    /**
     * The int is boxed and remove(Object) drops one matching entry. Example: if 1005 was queued
     * twice, one copy remains after the first reply.
     */
    private boolean removeTaskInQueue(int task) {
        if (mTaskQueue == null) {
            Log.d("SysDump", "removeTaskInQueue not in remote mode");
            return false;
        }
        Log.d("SysDump", "removeTaskInQueue task = " + task);
        if(mTaskQueue.remove(task)) {
            Log.d("SysDump", "removeTaskInQueue removed success");
            return true;
        }
        return false;
    }

    /**
     * Returns false outside remote mode, so the handler never sends a result or finishes there.
     */
    private boolean isEmptyTaskQueue() {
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

    /**
     * Safe to call twice; the field is cleared after unregistering, so onDestroy after an earlier
     * unregister does nothing more.
     */
    private synchronized void unregisterRemoteController() {
        Log.i("SysDump", "unregisterRemoteController");
        if(mRemoteServerBroadcastReceiver != null) {
            unregisterReceiver(mRemoteServerBroadcastReceiver);
            Log.i("SysDump", "unregisterRemoteController, unregisterReceiver done");
        }
        mRemoteServerBroadcastReceiver = null;
    }

    /**
     * Called from onCreate and onNewIntent. A new intent with "remote" creates a fresh queue and
     * receiver and announces READY; the noti flag is read every time.
     */
    private void remoteSetting(Intent data) {
        mIsRemoteMode = data.getBooleanExtra("remote", false);
        if (mIsRemoteMode) {
            Log.i("SysDump", "remote mode on");
            mTaskQueue = new ConcurrentLinkedQueue<Integer>();
            registerRemoteController();
            sendBroadcast(new Intent("com.sec.android.app.servicemodeapp.READY"));
        }
        mIsNotiMode = data.getBooleanExtra("noti", false);
    }
    /**
     * The builder is recreated so ResultMessage can show dialogs again, and the idle timeout is
     * restarted for the new visible period.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateMdlogButton();
        builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault );
        mHandler.removeMessages(1032);
        Log.d("SysDump","onResume");
        mHandler.sendEmptyMessageDelayed(1032, 600000L);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        remoteSetting(intent);
    }
    /**
     * Marks that the user is leaving, so the following onPause can finish this screen.
     */
    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        bLeaveHint = true;
    }

    /**
     * Dropping the builder means results that arrive while paused show nothing. The screen
     * finishes when the user left with home or recents and no child screen was launched.
     */
    @Override
    protected void onPause() {
        builder = null;
        super.onPause();
        Log.d("SysDump","onPause");
        mHandler.removeMessages(1032);
        if(bLeaveHint && !newActivityCalled)
            finish();
        newActivityCalled = false;
    }

    /**
     * On Korean builds, back and home are swallowed while the progress dialog shows. Otherwise the
     * activity finishes and the event still goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_BACK) {
            if("KOREA".equals(mCountryCode)
                    && progressDialog != null
                    && progressDialog.isShowing()) {
                return true;
            }
            checkAndFinishSysDump();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses the single builder, so each call replaces the previous title, message and buttons
     * before creating a new dialog.
     */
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

    /**
     * Shown after a successful 1014 outside TMO mode.
     */
    private void infoModemLog()
    {
        ResultMessage("GET MODEM LOG SUCCESS! \n"
                    + " Please copy to SDcard with other Menu Button.");
    }

    /**
     * The TMO wording points to the renamed copy button.
     */
    private void infoModemLogTMO()
    {
        ResultMessage("Please copy to SDcard with"
                + " 'Copy Log to sdcard' Button");
    }

    /**
     * Sizes are reported in whole KB using integer division. Example: an 800-byte file shows
     * "(0Kb)" plus the note that dumpstate is still running, since anything below 1024 bytes
     * counts as unfinished.
     */
    private void infoLog()
    {
        inFile_dumpState = "/data/log/dumpState_" + version_name + sysdump_time + ".log";
        File dp_f = new File(inFile_dumpState);
        if (dp_f.exists()) {
            dumpstate_file_len = dp_f.length();
            StringBuilder strbld_info = new StringBuilder();
            strbld_info.append("Saved Location :\n").append(dp_f.getAbsoluteFile()).append("\n(")
                    .append(dumpstate_file_len/1024).append("Kb)\n");
            if(dumpstate_file_len < 1024) {
                strbld_info.append("dumpstate is still running.\n");
                strbld_info.append("Please retry to get dumpstate about 2 minutes later.\n");
            }

            ResultMessage(strbld_info.toString());
        } else {
            ResultMessage("dumpState fail!");
        }
    }

    /**
     * Like infoLog, but it also lists the modem trace file name patterns and has no size warning.
     */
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

    /**
     * Matches exact paths only. deleteDirectory builds child paths with File.separator and no
     * trailing slash, so its paths compare equal to these entries.
     */
    public boolean isFolderDeleteSkipRequired(String file_path)
    {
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
     * Deletes a tree, except that /data/log itself and the listed folders are never removed. The
     * Bluetooth and err folders keep their contents, while the others are emptied. Example: for
     * "/data/log/wifi" the files inside are deleted but the folder stays.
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

                        // An empty folder is deleted in one step. When delete fails because the
                        // folder has contents, the recursive call empties it and then deletes it.
                        if (temp.delete() == false) {
                            // not empty
                            deleteDirectory(file_path + File.separator + fileList[loop]);
                        }
                    } else {
                        temp.delete();
                    }
                }
            }
            // /data/log and the protected folders survive as empty folders.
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
     * Empties a folder but keeps the folder itself. A missing folder makes list return null, and
     * the resulting NullPointerException is only logged.
     */
    public void deleteErrDirectoryContents(String file_path) {
        Log.d("SysDump", "deleteErrDirectoryContents : " + file_path);
        try {
            String[] fileList;
            File f = new File(file_path);
            fileList = f.list();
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

    /**
     * Copies a file or a whole tree, copying files in 1 KB chunks and overwriting targets. The
     * Bluetooth log folder is never copied.
     */
    public void copyDirectory(File srcFile, File destFile) {
        Log.d("SysDump", "copyDirectory : " + srcFile + " / " + destFile);
        if (srcFile.isDirectory()) {
            if("/data/misc/bluetooth/logs".equals(srcFile.getPath())) {
                Log.w("SysDump", "skip the bt folder for copying log");
                return;
            }

            // mkdir creates one level only, so the target's parent must already exist. Example:
            // copying into ".../log/cp" works only once ".../log" exists.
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

    /**
     * Copies one file in buffer-sized chunks and syncs it to disk before closing. It returns true
     * only when the whole copy succeeded, and false when the source or target cannot be opened.
     */
    public boolean WriteToSDcard(String SourceFile, String TargetFile,
                                 final String DumpType) {
        Log.i("SysDump", "write to sdcard DumpType : " + DumpType);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(SourceFile);
            fos = new FileOutputStream(TargetFile);
            int readLen = 0;
            // read returns -1 at end of stream. It can return 0 only for a zero-length buffer,
            // which buf is not.
            while ((readLen = fis.read(buf)) > -1) {
                fos.write(buf, 0, readLen);
            }
            fos.flush();
            return true;
        } catch (FileNotFoundException fnfe) {
            Log.e("SysDump", "fnfe : " + fnfe.getMessage());
            System.err.println("// Exception from");
            Log.d("SysDump", "FileNotFoundException : "
                    + Log.getStackTraceString(fnfe));
        } catch (Exception e) {
            Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
        } finally {
            if (fos != null) {
                try {
                    // sync forces the data to the storage device before close, so the copy is
                    // complete even if power is lost shortly after.
                    fos.getFD().sync();
                } catch (Exception e) {
                    Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
                }
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
                }
            }
        }
        return false;
    }

    /**
     * Strips the "0x" prefix and parses the rest as hex. Example: "0x494d" parses to 0x494D
     * (18765) and gives mode 1 with the MID label. A value that is too short or not hex shows
     * "Unknown", and any other number leaves the label unchanged.
     */
    private void getDebugLevel(String value) {
        Log.i("SysDump", "getDebugLevel  : " + value);
        if (value.equals("Unknown")) {
            iRamdumpMode = 0;
            mToggleRampdumpState.setText("Debug Level Disabled/LOW");
        } else {
            int debugLevel =0xffffffff;
            try {
                debugLevel = Integer.parseInt(value.substring(2), 16);
            } catch (java.lang.NumberFormatException | IndexOutOfBoundsException ne) {
                        iRamdumpMode = 0;
                    mToggleRampdumpState.setText("Debug Level Unknown");
                    return;
            }
            if (debugLevel == 0x4F4C) {
                iRamdumpMode = 0;
                mToggleRampdumpState.setText("Debug Level Disabled/LOW");
            } else if (debugLevel == 0x494D) {
                iRamdumpMode = 1;
                mToggleRampdumpState.setText("Debug Level Enabled/MID");
            } else if (debugLevel == 0x4948) {
                iRamdumpMode = 2;
                mToggleRampdumpState.setText("Debug Level Enabled/HIGH");
            }
        }
    }

    /**
     * Parses the part after "0x" as hex. Example: "0x05" gives 5, which means enabled, and 0 means
     * disabled. Other numbers leave the label as it is.
     */
    private void getUploadModeState(String value) {
        Log.i("SysDump", "uploadModeState  : " + value);

        int uploadMode =0xffffffff;
        try {
            uploadMode = Integer.parseInt(value.substring(2), 16);
        } catch (java.lang.NumberFormatException | IndexOutOfBoundsException ne) {
                mToggleUploadModeState.setText("Upload Mode Disabled");
                return;
        }
        if (uploadMode == 0x0 ) {
            mToggleUploadModeState.setText("Upload Mode Disabled");
        } else if (uploadMode == 0x05) {
            mToggleUploadModeState.setText("Upload Mode Enabled");
        }
    }

    /**
     * Returns the trimmed first line, or an empty string when the file is empty, missing or
     * unreadable. It never returns null.
     */
    private String readOneLine(String fname) {
        BufferedReader br = null;
        String line = null;
        try {
            try {
                br = new BufferedReader(new FileReader(fname), 8096);
                line = br.readLine();
                if (line == null) {
                    line = "";
                }
                return line.trim();
            } catch (FileNotFoundException e) {
                Log.e("SysDump", "FileNotFoundException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("SysDump", "IOException");
                e.printStackTrace();
            }
        } finally {
            if (br != null) {
                try { br.close(); } catch (IOException e) {
                    Log.e("SysDump", "IOException");
                    e.printStackTrace();
                }
            }
        }

        if (line == null) {
            line = "";
        }

        return line;
    }

    /**
     * A five-byte packet: 7, sub command 0x0a, the length 5 as a short, then the mode byte. Its
     * reply is 1007, which queries the stored mode with command 11.
     */
    private void RamdumpMode(int mode) {
        ByteArrayOutputStream bufOs = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bufOs);
        try {
            os.writeByte(0x07);
            os.writeByte(0x0a);
            os.writeShort(5);
            os.writeByte(mode);
        } catch (IOException e) {
        } finally {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
        invokeOemRilRequestRaw(bufOs.toByteArray(), mHandler.obtainMessage(1007));
    }

    /**
     * The path has no leading slash, so it resolves against the process working directory. The
     * toast appears before the write, whether or not the write succeeds.
     */
    private void createSilentLogBootQcomFile() {
        File enableSilentLogFile;
        try {
            enableSilentLogFile  = new File("mnt/sdcard/SilentLogFromBootQcom");
            Toast.makeText(this, R.string.enabled_silentlog, Toast.LENGTH_SHORT).show();
            PrintWriter p = new PrintWriter(enableSilentLogFile);
            p.println("1");
            p.close();
        } catch (IOException e) {
            Log.e("SysDump", "exceptions : " + e.toString());
        }
    }

    /**
     * Only the property is changed here. isGnssLoggingOn also counts the marker file, so it can
     * still report on after logging is turned off here.
     */
    private void setGnssLogging(boolean stat){
        Log.d("SysDump", "setGnssLogging(" + stat + ")");
        if (stat){
            SystemProperties.set("dev.gnss.silentlogging", "ON");
        }else{
            SystemProperties.set("dev.gnss.silentlogging", "OFF");
        }
    }

    /**
     * Copies the raw GNSS folder and then each regular file from the GNSS data folder into the
     * GNSS log folder on external storage.
     */
    private void copyGnssLogs() {
        File gpsFolder = new File("/data/vendor/gps");
        String SD_PATH = Environment.getExternalStorageDirectory().getPath();
        String path = SD_PATH+"/log";
        File newFolder = new File(path+"/gnss");

        if(!newFolder.exists()) {
            newFolder.mkdirs();
        }

        // +++ copy Raw Data
        File rawDataFolder = new File("/data/vendor/gps/log");
        if (rawDataFolder.exists()) {
            copyDirectory(rawDataFolder, newFolder);
        }

        // +++ copy Log Files
        if(gpsFolder.isDirectory()){
            String[] children = gpsFolder.list();

            if (children != null && children.length > 0) {
                for(int i=0; i<children.length; i++){
                    try {
                        // Reads attributes without following the entry through File.isFile, so
                        // only regular files are copied and folders and special files are skipped.
                        if (Files.readAttributes(
                                Paths.get(new File(gpsFolder, children[i]).getAbsolutePath()),
                                BasicFileAttributes.class).isRegularFile()) {
                            String prefixName = "";
                            // Copies of rawbinlog.out get a timestamp prefix, so copies taken in
                            // different minutes keep separate names.
                            if(children[i].contains("rawbinlog.out")) {
                                prefixName = getTimeToString() + "-";
                            }
                            copyDirectory(new File(gpsFolder, children[i]), new File(newFolder, prefixName+children[i]));
                        } else {
                            Log.d("SysDump", "File.isRegularFile() is false."+children[i].toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The whole sensor hub log folder is copied as a tree into its own log folder.
     */
    private void copySensorhubLogs() {
        File sensorLog = new File("/data/vendor/log/w_sensorhub");
        String SD_PATH = Environment.getExternalStorageDirectory().getPath();
        String path = SD_PATH+"/log/w_sensorhub";
        File newFolder = new File(path);

        copyDirectory(sensorLog, newFolder);
    }

    /**
     * Reads the vendor command file and runs each line as a shell command, stopping at end of file
     * or at the first empty line.
     */
    private void deleteGnssLogs() {
        File file = new File("/vendor/etc/gnss/deleteLogCommands");
        try {
            if(!file.exists()) {
                Log.d("SysDump", " file doesn't exist : " + "/vendor/etc/gnss/deleteLogCommands");
                return;
            }
        } catch(SecurityException e) {
            Log.w("SysDump", " could not access file : " + "/vendor/etc/gnss/deleteLogCommands");
            return;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while((line = br.readLine()) != null) {
                if ("".equals(line)) break;
                DoShellCmd(line);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True for Qcom boards that define no gpsd service; the property then reads as the empty
     * default.
     */
    private boolean isQcomGnss(){
        return (isQcom && "".equals(SystemProperties.get("init.svc.gpsd", "")));
    }

    /**
     * Logging counts as on when either the property says ON or the marker file exists.
     */
    private boolean isGnssLoggingOn(){
        File file = new File("/data/vendor/gps/silentGnssLogging");
        return "ON".equals(SystemProperties.get("dev.gnss.silentlogging", "OFF")) || file.exists();
    }

    /**
     * The button label holds the state. START opens a mode dialog and then an interface dialog
     * that starts the capture; STOP stops it and resets the label and the mode.
     */
    public void doTCPDump() {
        if (mTcpDump.getText().toString().endsWith("START")) {
            final List<String> InterfaceNames = new ArrayList<String>();
            String[] StrTcpdumpMode = new String[] { "Default (snap 2k bytes)",
                    "Throughput test (128 bytes)" };

            try {
                // Only interfaces that are up are offered. An exception during enumeration leaves
                // the list with the entries collected so far.
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni != null && eni.hasMoreElements()) {
                    if (eni != null) {
                        NetworkInterface networkInterface = eni.nextElement();
                        if (networkInterface.isUp()) {
                            InterfaceNames.add(networkInterface.getDisplayName());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("SysDump", e.toString());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText inputsnap = new EditText(this);

            builder.setView(inputsnap);
            // Picking a mode writes the mode property immediately, before OK is pressed.
            builder.setSingleChoiceItems(StrTcpdumpMode, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            inputsnap.setText(StrTcpdumpMode[which]);
                            if (which == 1) {
                                SystemProperties.set("net.tcpdump.mode", "perf");
                            } else {
                                SystemProperties.set("net.tcpdump.mode", "default");
                            }
                        }
                    });
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        final String StrSnapMode = inputsnap.getText().toString().trim();

                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.e("SysDump", "tcpdump snampmode : " + StrSnapMode);
                            // "any" is always the first choice. Example: with wlan0 and rmnet0 up,
                            // the list is any, wlan0, rmnet0.
                            String[] StrInterfaceNames = new String[InterfaceNames.size() + 1];
                            StrInterfaceNames[0] = "any";
                            for (int i = 0; i < InterfaceNames.size(); i++) {
                                StrInterfaceNames[i + 1] = InterfaceNames.get(i);
                            }
                            AlertDialog.Builder interfaceBuilder = new AlertDialog.Builder(
                                    SysDump.this);
                            final EditText input = new EditText(SysDump.this);
                            interfaceBuilder.setView(input);
                            interfaceBuilder.setSingleChoiceItems(StrInterfaceNames,
                                    -1, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            input.setText(StrInterfaceNames[which]);
                                        }
                                    });
                            interfaceBuilder.setPositiveButton("OK ",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // An empty choice resets the mode to default and shows
                                            // a message; any other choice starts the capture.
                                            TCPDUMP_INTERFACE = input.getText().toString().trim();

                                            if (TCPDUMP_INTERFACE.isEmpty()) {
                                                ResultMessage("Please choose Interface");
                                                SystemProperties.set("net.tcpdump.mode", "default");
                                            } else {
                                                startStopWiFiTcpdump(true, TCPDUMP_INTERFACE);
                                            }
                                        }
                                    });
                            interfaceBuilder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            SystemProperties.set("net.tcpdump.mode", "default");
                                        }
                                    });
                            interfaceBuilder.show();
                        }
                    });
            builder.show();
        } else if (mTcpDump.getText().toString().endsWith("STOP")) {
            startStopWiFiTcpdump(false, null);
            ResultMessage("TCP DUMP OK.");
            mTcpDump.setText("TCP DUMP START");
            SystemProperties.set("net.tcpdump.mode", "default");
        }
    }

    /**
     * Qcom only. Each IPC logging debugfs entry's log is appended to one file for this timestamp,
     * between begin and end marker lines.
     */
    private void mif_dump() {
        if (isQcom) {
            File mifDumpLocation = new File("/data/log/ipc_logging");
            String mif_dump = mifDumpLocation + "/ipc_log_" +  sysdump_time + ".log";
            File mifDebugLocation = new File("/sys/kernel/debug/ipc_logging/.");
            if (!mifDebugLocation.exists()) return;

            File[] mifFiles = mifDebugLocation.listFiles();
            if(mifFiles ==  null) return;

            if(!mifDumpLocation.exists()) mifDumpLocation.mkdir();

            for(File x : mifFiles) {
                // The && chain stops at the first failing step, so a missing log file leaves its
                // begin marker without an end marker.
                String cmd = "echo ---------- Beginning Log: " + x.getName() + " >> " + mif_dump;
                cmd += " && cat /sys/kernel/debug/ipc_logging/" + x.getName() + "/log >> " + mif_dump;
                cmd += " && echo ---------- End Log >> " + mif_dump;
                ExecuteShellCmd(cmd);
            }
        }
    }

    /**
     * Copies each Bluetooth log that exists into /data/log/bluetooth under timestamped names.
     * ".last" and ".old" sources get an "_old" or ".old" suffix so they do not overwrite the
     * current ones.
     */
    private void getBluetoothLog() {
        File orginalPathCfa = new File("/data/misc/bluetooth/logs/btsnoop_hci.log");
        File orginalPathCfa2 = new File("/data/misc/bluetooth/logs/btsnoop_hci.log.last");
        File orginalPathRealTime = new File("/data/misc/bluetooth/logs/bcm_bt_rt.log");
        File orginalPathRealTime2 = new File("/data/misc/bluetooth/logs/bcm_bt_rt.log.last");
        File orginalPathDbfw = new File("/data/misc/bluetooth/logs/bcm_bt_dbg.log");
        File orginalPathDbfw2 = new File("/data/misc/bluetooth/logs/bcm_bt_dbg.log.last");
        File orginalPathCritical = new File("/data/misc/bluetooth/logs/bcm_bt_critical.log");
        File orginalPathCritical2 = new File("/data/misc/bluetooth/logs/bcm_bt_critical.log.last");
        File filesBT = new File("/data/log/bluetooth");

        File orginalPhonePathCfa = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/btsnoop_hci_phone.log");
        File orginalPhonePathCfa2 = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/btsnoop_hci_phone.log.last");
        File orginalPhonePathUart = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/[BT]msm_serial_hs.log");
        File orginalPhonePathUart2 = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/[BT]msm_serial_hs.log.old");
        File orginalPhonePathQc = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/[BT]samsung_uart.log");
        File orginalPhonePathQc2 = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/[BT]samsung_uart.log.old");

        File orginalPathCrash = new File("/data/misc/bluetooth/logs/[BT]coredump.log");
        File orginalPathCrash2 = new File("/data/misc/bluetooth/logs/[BT]coredump.log.old");
        File orginalPathScoLog = new File("/data/misc/bluetooth/logs/scodump.log");
        File orginalPathScoLog2 = new File("/data/misc/bluetooth/logs/scodump.log.old");

        // Runs only if the target folder exists or could be created in one level.
        if (filesBT.exists() || filesBT.mkdir()) {
            if(orginalPathCfa.exists()) {
                Log.d("SysDump","btsnoop_hci.log exists!! ");
                outFile = "/data/log/bluetooth/btsnoop_hci_" + sysdump_time + ".cfa";
                WriteToSDcard("/data/misc/bluetooth/logs/btsnoop_hci.log",
                        outFile, "btsnoop_hci.log");
            } else {
                Log.d("SysDump","btsnoop_hci.log Not exists!");
            }
            if(orginalPathCfa2.exists()) {
                Log.d("SysDump","btsnoop_hci.log.last exists!! ");
                outFile = "/data/log/bluetooth/btsnoop_hci_" + sysdump_time + "_old.cfa";
                WriteToSDcard("/data/misc/bluetooth/logs/btsnoop_hci.log.last",
                        outFile, "btsnoop_hci.log.last");
            }
            if(orginalPathRealTime.exists()) {
                Log.d("SysDump","bcm_bt_rt.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]realtime_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_rt.log",
                        outFile, "bcm_bt_rt.log");
            }
            if(orginalPathRealTime2.exists()) {
                Log.d("SysDump","bcm_bt_rt.log.last exists!! ");
                outFile = "/data/log/bluetooth/[BT]realtime_" + sysdump_time + "_old.log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_rt.log.last",
                        outFile, "bcm_bt_rt.log.last");
            }
            if(orginalPathDbfw.exists()) {
                Log.d("SysDump","bcm_bt_dbg.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]dbfwplus_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_dbg.log",
                        outFile, "bcm_bt_dbg.log");
            }
            if(orginalPathDbfw2.exists()) {
                Log.d("SysDump","bcm_bt_dbg.log.last exists!! ");
                outFile = "/data/log/bluetooth/[BT]dbfwplus_" + sysdump_time + "_old.log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_dbg.log.last",
                        outFile, "bcm_bt_dbg.log.last");
            }
            if(orginalPathCritical.exists()) {
                Log.d("SysDump","bcm_bt_critical.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]critical_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_critical.log",
                        outFile, "bcm_bt_critical.log");
            }
            if(orginalPathCritical2.exists()) {
                Log.d("SysDump","bcm_bt_critical.log.last exists!! ");
                outFile = "/data/log/bluetooth/[BT]critical_" + sysdump_time + "_old.log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_critical.log.last",
                        outFile, "bcm_bt_critical.log.last");
            }
            if(orginalPhonePathCfa.exists()) {
                Log.d("SysDump","btsnoop_hci_phone.log exists!! ");
                outFile = "/data/log/bluetooth/btsnoop_hci_phone_" + sysdump_time + ".cfa";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/btsnoop_hci_phone.log",
                        outFile, "btsnoop_hci_phone.log");
                // The phone-side snoop logs are removed from shared storage after they are copied.
                DoShellCmd("rm " + orginalPhonePathCfa.getPath());
            }
            if(orginalPhonePathCfa2.exists()) {
                Log.d("SysDump","btsnoop_hci_phone.log.last exists!! ");
                outFile = "/data/log/bluetooth/btsnoop_hci_phone_" + sysdump_time + "_old.cfa";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/btsnoop_hci_phone.log.last",
                        outFile, "btsnoop_hci_phone.log.last");
                DoShellCmd("rm " + orginalPhonePathCfa2.getPath());
            }
            if(orginalPhonePathUart.exists()) {
                Log.d("SysDump","[BT]msm_serial_hs.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]msm_serial_hs_" + sysdump_time + ".log";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/[BT]msm_serial_hs.log",
                        outFile, "[BT]msm_serial_hs.log");
            }
            if(orginalPhonePathUart2.exists()) {
                Log.d("SysDump","[BT]msm_serial_hs.log.old exists!! ");
                outFile = "/data/log/bluetooth/[BT]msm_serial_hs_" + sysdump_time + ".log.old";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/[BT]msm_serial_hs.log.old",
                        outFile, "[BT]msm_serial_hs.log.old");
            }
            if(orginalPhonePathQc.exists()) {
                Log.d("SysDump","[BT]samsung_uart.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]samsung_uart_" + sysdump_time + ".log";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/[BT]samsung_uart.log",
                        outFile, "[BT]samsung_uart.log");
            }
            if(orginalPhonePathQc2.exists()) {
                Log.d("SysDump","[BT]samsung_uart.log.old exists!! ");
                outFile = "/data/log/bluetooth/[BT]samsung_uart_" + sysdump_time + ".log.old";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/[BT]samsung_uart.log.old",
                        outFile, "[BT]samsung_uart.log.old");
            }
            if(orginalPathCrash.exists()) {
                Log.d("SysDump","[BT]coredump.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]coredump_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/[BT]coredump.log",
                        outFile, "[BT]coredump.log");
            }
            if(orginalPathCrash2.exists()) {
                Log.d("SysDump","[BT]coredump.log.old exists!! ");
                outFile = "/data/log/bluetooth/[BT]coredump_" + sysdump_time + ".log.old";
                WriteToSDcard("/data/misc/bluetooth/logs/[BT]coredump.log.old",
                        outFile, "[BT]coredump.log.old");
            }
            if(orginalPathScoLog.exists()) {
                Log.d("SysDump","scodump_log exists!!");
                outFile = "/data/log/bluetooth/[BT]scodump_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/scodump.log",
                        outFile, "scodump.log");
            }
            if(orginalPathScoLog2.exists()) {
                Log.d("SysDump","scodump_log_old exists!!");
                outFile = "/data/log/bluetooth/[BT]scodump_" + sysdump_time + "_old.log";
                WriteToSDcard("/data/misc/bluetooth/logs/scodump.log.old",
                        outFile, "scodump.log.old");
            }
        }
    }

    /**
     * Checks once a second, for up to timeoutSecs seconds, and stops when both services report
     * stopped. A missing property counts as stopped, so on devices without them the wait ends
     * after one second.
     */
    private static void waitForDumpstate(int timeoutSecs) {
        for (int i = 0; i < timeoutSecs; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            //check both compact_dump and dumpstate
            if ("stopped".equals(SystemProperties.get("init.svc.compact_dump", "stopped"))
                    && "stopped".equals(SystemProperties.get("init.svc.dumpstate","stopped"))) {
                break;
            }
        }
    }

    /**
     * Before creating a new name, it deletes all but the two newest dumps for this user. Names
     * differ only in their millisecond stamp, so reverse name order puts the newest first; with
     * the new file at most three remain.
     */
    private File getMediaDumpFile(int type) {
        File logFolder = new File("/data/log");
        String fileHeader = type + "_MediaDbDump_";
        try {
            Arrays.stream(logFolder
                    .listFiles((file) -> file.getName().startsWith(fileHeader)))
                    .sorted(Comparator.reverseOrder())
                    .skip(2)
                    .forEach(File::delete);
        } catch (NullPointerException e) {
            Log.e("SysDump", "Can't delete old media dump file", e);
        }

        // The name is the user id, a fixed header and the current time in milliseconds. Example:
        // user 0 gives "0_MediaDbDump_<millis>.zip".
        return new File(logFolder, fileHeader + System.currentTimeMillis() + ".zip");
    }

    /**
     * The reboot reason carries the hex form of the value. Example: DUMPSINK_USB reboots with
     * "dump_sink0x0".
     */
    private void updateAndRebootDumpSink(DumpSink dumpSink) {
        String dumpSinkHex = dumpSink.getHexValue();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        pm.reboot("dump_sink" + dumpSinkHex);
    }

    /**
     * Each button reboots at once with its own sink. Closing the dialog any other way changes
     * nothing.
     */
    private AlertDialog getAlertDialogForDumpSink() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Dump Sink");
        alert.setMessage("Choose one. This also enables Upload Mode.");
        alert.setNeutralButton("USB", (dialog, which) -> {
            updateAndRebootDumpSink(DumpSink.DUMPSINK_USB);
            dialog.dismiss();
        });

        alert.setPositiveButton("Boot Device", (dialog, which) -> {
            updateAndRebootDumpSink(DumpSink.DUMPSINK_BOOTDEV);
            dialog.dismiss();
        });

        alert.setNegativeButton("Select mode", (dialog, which) -> {
            updateAndRebootDumpSink(DumpSink.DUMPSINK_SELECT);
            dialog.dismiss();
        });

        return alert.create();
    }

    /**
     * Stored as 0 or 1 in a secure setting. A missing value reads as 0, which means off.
     */
    public int getMarlinDumpEnable() {
        return Settings.Secure.getInt(getContentResolver(), "is_marlin_dump_enable", 0);
    }

    public void setMarlinDumpEnable(int enable) {
        Settings.Secure.putInt(getContentResolver(), "is_marlin_dump_enable", enable);
    }

    /**
     * The property is what other processes and later checks read. The start time in shared
     * preferences lets isRunningDumpstate drop a flag that has been left set for a long time.
     */
    public void setIsRunningDumpstate(boolean dumpstateStarted) {
        Log.i("SysDump", "setIsRunningDumpstate : " + dumpstateStarted);
        SystemProperties.set("sys.isdumpstaterunning", Boolean.toString(dumpstateStarted));
        SharedPreferences sPref = mContext.getSharedPreferences("DUMP_TIME", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        if (dumpstateStarted) {
            ed.putLong("START_TIME", System.currentTimeMillis());
        } else {
            ed.clear();
        }
        ed.apply();
    }

    /**
     * A set flag older than ten minutes (600000 ms) is cleared and treated as not running.
     * Example: started 11 minutes ago gives a difference of 660000, which exceeds the limit, so
     * the flag is reset and false is returned.
     */
    private boolean isRunningDumpstate() {
        boolean dumpstateStarted = Boolean.parseBoolean(SystemProperties.get("sys.isdumpstaterunning", "false"));
        if (dumpstateStarted) {
            SharedPreferences sPref = mContext.getSharedPreferences("DUMP_TIME", Context.MODE_PRIVATE);
            if (sPref != null) {
                long dumpstarttime = sPref.getLong("START_TIME", 0);
                long currenttime = System.currentTimeMillis();
                long diff = currenttime - dumpstarttime;
                if (diff > 1000*60*10) {
                    Log.i("SysDump", "isRunningDumpstate, reset");
                    setIsRunningDumpstate(false);
                    dumpstateStarted = false ;
                }
            }
        }
        Log.i("SysDump", "isRunningDumpstate : " + dumpstateStarted);
        return dumpstateStarted;
    }

    /**
     * Connects to the tcpdump control socket in the filesystem namespace and sends the interface
     * name or "stop". It then reads a two-byte answer and reports it to the handler as 1029.
     */
    private void startStopWiFiTcpdump(final boolean startTcpDump, final String netInf) {
        new Thread() {
            public void run() {
                LocalSocket socketTcpDump = null;

                try {
                    final String socketName = "/data/misc/.tcpdump_socket";
                    socketTcpDump = new LocalSocket();

                    LocalSocketAddress address = new LocalSocketAddress(socketName,
                            LocalSocketAddress.Namespace.FILESYSTEM);

                    socketTcpDump.connect(address);
                    DataInputStream din = new DataInputStream(socketTcpDump.getInputStream());
                    DataOutputStream dout = new DataOutputStream(socketTcpDump.getOutputStream());

                    if (startTcpDump)
                        dout.write(netInf.getBytes());
                    else
                        dout.write("stop".getBytes());
                    dout.flush();

                    while (true) {
                        byte[] buff = new byte[2];
                        int nread = din.read(buff);
                        // A zero-byte read is retried; -1 means the peer closed the socket without
                        // answering.
                        if (nread == 0)
                            continue;
                        else if (nread == -1) {
                            Log.e("SysDump", "din.read() error");
                            break;
                        } else {
                            String msg = new String(buff);
                            Log.d("SysDump", "Received Msg : " + msg);
                            Message msgH = new Message();
                            msgH.what = 1029;
                            // Only an exact two-byte "OK" counts as success. A one-byte read
                            // leaves a zero byte in the string, so it maps to the error value 2.
                            if ("OK".equals(msg)) {
                                if (startTcpDump) {
                                    msgH.obj = 0;
                                    mHandler.sendMessage(msgH);
                                } else {
                                    msgH.obj = 1;
                                    mHandler.sendMessage(msgH);
                                }
                            } else {
                                msgH.obj = 2;
                                mHandler.sendMessage(msgH);
                            }
                            break;
                        }
                    }
                } catch (IOException ex) {
                    Log.e("SysDump", "Exception occurred: " + ex.toString());
                } finally {
                    if (socketTcpDump != null) {
                        try {
                            Log.e("SysDump", "Socket Closed.");
                            socketTcpDump.close();
                        } catch (IOException ex) {
                            Log.e("SysDump", "Exception occurred: " + ex.toString());
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Returns true, meaning blocked, when an OTP authorization is required but missing. For type 1
     * it is required only on ship builds that have the commercial marker file; for other types on
     * any ship build. Example: type 1 on a ship build without the marker is allowed.
     */
    private boolean checkForNoAuthority(final int type) {
        boolean isCommercialVersion = false;
        File ffw = new File("/efs/sec_efs/.ffw");
        isCommercialVersion = ffw.exists();
        Log.d("SysDump", "is commercial version ? : " + isCommercialVersion);
        if ((isCommercialVersion || type != 1) && isShipBuild) {
            boolean otpAuth = getOTPAuthStatus();
            Log.d("SysDump", "otpAuth : " + otpAuth);
            if (!otpAuth) {
                Log.e("SysDump", "It's commercial version and no Authentication");
                Toast.makeText(mContext,
                        "This menu is not allowed for commercial version. You can activate this menu after OTP Authentication enabled",
                        Toast.LENGTH_LONG).show();
                return true;
            }
            Log.d("SysDump", "It's commercial version and Authentication");
        } else {
            Log.d("SysDump", "It's no commercial version");
        }
        return false;
    }

    /**
     * Like type 1 of checkForNoAuthority: only ship builds with the commercial marker need OTP
     * authorization for GNSS logging.
     */
    private boolean checkForNoAuthorityForGnss() {
        boolean isCommercialVersion = false;
        File ffw = new File("/efs/sec_efs/.ffw");
        isCommercialVersion = ffw.exists();
        Log.d("SysDump", "is commercial version ? : " + isCommercialVersion);
        if (isCommercialVersion && isShipBuild) {
            boolean otpAuth = getOTPAuthStatus();
            Log.d("SysDump", "otpAuth : " + otpAuth);
            if (!otpAuth) {
                Log.e("SysDump", "It's commercial version and no Authentication");
                Toast.makeText(mContext,
                        "GNSS logging is not allowed for commercial version. You can activate this menu after OTP Authentication enabled. Normal silent logging will "
                                + "work now.",
                        Toast.LENGTH_LONG).show();
                return true;
            }
            Log.d("SysDump", "It's commercial version and Authentication");
        } else {
            Log.d("SysDump", "It's no commercial version");
        }
        return false;
    }

    /**
     * Request code 10 returns to onActivityResult, which starts mdlog only if it is not already
     * marked on.
     */
    private void chooseDiagMdlogOption() {
        Intent intent = new Intent(this,DiagMdlogOption.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, 10);
    }

    /**
     * Called from onResume, so the label follows the property after returning from the option
     * screen.
     */
    public void updateMdlogButton() {
        if(checkMdlogProperty() == true){
            mMdlog.setText("mdlog klog: On");
        }else{
            mMdlog.setText("mdlog klog: Off");
        }
    }

    public boolean checkMdlogProperty() {
        if (String.valueOf(SystemProperties.get("sys.mdlogproperty")).equalsIgnoreCase("On")) {
            return true;
        }
        return false;
    }

    /**
     * Builds both commands from the result extras and starts them on separate threads. Example:
     * diag_mb "100" with mask "x.cfg" gives "diag_mdlog -s 100 -f x.cfg", while the default mask
     * entry leaves out -f.
     */
    public void diagMdlog(Intent data) {
        Log.i("SysDump", "diagMdlog() diag_mb: " + data.getStringExtra("diag_mb") + "mask_file: " + data.getStringExtra("mask_file"));
        String maskFile =  getString(R.string.mdlog_default).equals(data.getStringExtra("mask_file"))
                ? "" : " -f " + data.getStringExtra("mask_file");
        final String shell_cmd_mdlog = "/system/bin/diag_mdlog -s " + data.getStringExtra("diag_mb")
                + maskFile;
        final String shell_cmd_logcat = "/system/bin/log_logcat -s " + data.getStringExtra("diag_mb");

        // The property is set before the tools start, so a second press takes the stop branch even
        // while they are still starting.
        SystemProperties.set("sys.mdlogproperty", "On");

        Thread do_diag_mdlog = new Thread(new Runnable() {
            @Override
            public void run() {
                DoShellCmd(shell_cmd_mdlog);
                mHandler.sendEmptyMessage(1025);
            }
        });
        Thread do_log_logcat = new Thread(new Runnable() {
            @Override
            public void run() {
                DoShellCmd(shell_cmd_logcat);
                mHandler.sendEmptyMessage(1027);
            }
        });
        // Creates the silent log folder with all its parents before the tools write into it.
        new File("/sdcard/log/cp/silent_logs/").mkdirs();

        showProgressDialog("Wait...");
        Log.i("SysDump", "starting diag_mdlog");
        do_diag_mdlog.start();
        Log.i("SysDump", "starting log_logcat");
        do_log_logcat.start();
        Log.i("SysDump", "starting klog");
        // klog is an init service started through the control property; the stop branch uses the
        // matching kill service.
        SystemProperties.set("ctl.start", "klog");
        mMdlog.setText("mdlog klog: On");

        // Need to hide progress dialog after 5s.
        new Thread(new Runnable() {
            // The dialog is closed after a fixed five seconds, independent of the start threads.
            @Override
            public void run(){
                try{
                    Thread.sleep(5000);
                    hideProgressDialog();
                }catch(InterruptedException e){
                    Log.e("SysDump","exceptoin : " + e.toString());
                }
            }
        }).start();
    }

    /**
     * The expiry date is the file's last-modified date plus one month, at the current time of day.
     * Calendar is lenient, so a file changed in December rolls into January of the next year. A
     * file past that date is deleted.
     */
    private void checkOtpAuthExpires() {
        File authFile = new File("/efs/sec_efs/.otp_auth");
        if(isShipBuild && authFile.exists()) {
            long lastModified = authFile.lastModified();
            Calendar lastModifiedCal = Calendar.getInstance();
            lastModifiedCal.setTimeInMillis(lastModified);

            Calendar expires = Calendar.getInstance();
            expires.set(lastModifiedCal.get(Calendar.YEAR), lastModifiedCal.get(Calendar.MONTH) + 1, lastModifiedCal.get(Calendar.DATE));
            Calendar current = Calendar.getInstance();

            Log.d("SysDump", "lastModified : " + lastModifiedCal);
            Log.d("SysDump", "expires : " + expires);
            Log.d("SysDump", "current : " + current);

            boolean isValid = expires.before(current);
            if(isValid) {
                Log.d("SysDump", "Expires!!");
                authFile.delete();
            } else {
                Log.d("SysDump", "Not Expires Yet.");
            }
        }
    }

    /**
     * Shows a five-character challenge of random base-36 digits (0-9, a-z) and checks the typed
     * answer with OTPSecurity. A correct answer writes "true" to the authorization file.
     */
    private void showOTPAlertDialogForAuth()
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);

        alert.setTitle("OTP Authentication");
        SecureRandom random = new SecureRandom();
        StringBuilder randomKey = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            randomKey.append(Character.forDigit(random.nextInt(Character.MAX_RADIX), Character.MAX_RADIX));
        }
        final String key = randomKey.toString();
        
        alert.setMessage("Key : " + key);

        alert.setView(input);

        alert.setPositiveButton("OK ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String val = input.getText().toString().trim();
                OTPSecurity otpCheck = new OTPSecurity();
                if(otpCheck.CheckOTP(val, key))
                {
                    // OTP authentication is enabled.
                    // Write the status file.
                    writeOTPAuthStatus("true".getBytes());
                    ResultMessage("OTP Authentication enabled!");
                }
                else
                {
                    ResultMessage("OTP Authentication Failed!");
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        Log.e("SysDump", "Showing alertDialogOTP");
        alert.show();
    }

    /**
     * Overwrites the authorization file with the given bytes. A write error is only logged, so the
     * next check still fails.
     */
    private void writeOTPAuthStatus(byte[] contents)
    {
        FileOutputStream fos = null;
        try {
             fos = new FileOutputStream("/efs/sec_efs/.otp_auth");
            fos.write(contents);
        } catch (IOException e) {
            // Ignore IOException
            Log.d("SysDump", "writeOTPAuthStatus file writing error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d("SysDump", "writeOTPAuthStatus close error");
                }
            }
        }
    }

    /**
     * Reads up to 1024 bytes and compares the trimmed text with "true". The unread part of the
     * buffer is zero bytes, and trim removes them. Example: a 4-byte "true" file gives "true" plus
     * 1020 zeros, which trims to "true".
     */
    private boolean getOTPAuthStatus()
    {
        FileInputStream fis = null;
        byte buffer[] = new byte[1024];
        int numBytes = 0;
        try
        {
            // Opens a file for reading.
            fis = new FileInputStream("/efs/sec_efs/.otp_auth");
            // Read the file in buffer.
            numBytes = fis.read(buffer);
        }
        catch(IOException e)
        {
            Log.d("SysDump", "getOTPAuthStatus file read error");
        }
        finally
        {
            if (fis != null){
                try
                { fis.close(); }
                catch(IOException e)
                { Log.d("SysDump", "getOTPAuthStatus close error"); }
            }
        }

        if(numBytes > 0)
        {
            // File exists. Check the contents.
            String s = new String(buffer);
            if("true".equals(s.trim()))
            { return true; }
            else
            { return false; }
        }

        return false;
    }

    /**
     * Copies one file if it exists, through WriteToSDcard, and logs a missing source instead of
     * failing.
     */
    private void saveLog(String src, String dest) {
        String Log_Path = null;

        if(new File(src).exists()) {
            Log_Path = dest;
            Log.i("SysDump", "getSprOmadmLogs - save log to: " + Log_Path);
            WriteToSDcard(src, Log_Path, "SPR_OMADM");
        }
        else
        {
            Log.i("SysDump", "getSprOmadmLogs - log does not exist: " + src);
        }
    }

    /**
     * Only the first omadm folder found is copied. The telephony database and the two carrier
     * files are copied in every case.
     */
    private void getSprOmadmLogs() {
        final String suffix = sysdump_time + ".log";

        if(new File("/data/data/com.samsung.syncservice/omadm_logs").exists()) {
            saveLog("/data/data/com.samsung.syncservice/omadm_logs" + "/SprintDM.log", "/data/log/spr_omadm_sdm_" + suffix);
            saveLog("/data/data/com.samsung.syncservice/omadm_logs" + "/SprintSyncMLSvc.log", "/data/log/spr_omadm_syncservice_" + suffix);
            saveLog("/data/data/com.samsung.syncservice/omadm_logs" + "/WbXml.log", "/data/log/spr_omadm_syncml_" + suffix);
        } else if(new File("/data/data/com.sec.omadmspr/omadm_logs").exists()) {
            saveLog("/data/data/com.sec.omadmspr/omadm_logs" + "/OmadmSpr.log", "/data/log/spr_omadm_" + suffix);
            saveLog("/data/data/com.sec.omadmspr/omadm_logs" + "/Syncml.log", "/data/log/spr_omadm_syncml_" + suffix);
        } else {
            Log.i("SysDump", "getSprOmadmLogs - omadm logs are not available.");
        }

        saveLog("data/data/com.android.providers.telephony/databases/telephony.db", "/data/log/spr_telephony_" + sysdump_time + ".db");
        saveLog("/carrier/chameleon.xml", "/data/log/spr_chameleon_" + suffix);
        saveLog("/carrier/properties.db", "/data/log/spr_chameleon_properties_" + sysdump_time + ".db");
    }

    /**
     * readFromFile drops line breaks, so the joined content is encoded. Base64.DEFAULT wraps the
     * output into lines. A missing file gives an empty string and an empty output file.
     */
    private void getEncodedChameleonXml() {
        final String suffix = sysdump_time + ".log";

        String chameleon = readFromFile("/carrier/chameleon.xml");
        byte[] encoded = Base64.encode(chameleon.getBytes(), Base64.DEFAULT);
        writeToFile("/data/log/spr_chameleon_" + suffix, new String(encoded));
    }

    /**
     * Joins all lines without separators. An IOException returns whatever was read up to that
     * point.
     */
    private String readFromFile(String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                StandardCharsets.UTF_8))) {
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
        } catch (IOException ex) {
            // Ignore IOException.
        }
        return sb.toString();
    }

    /**
     * Creates only the immediate parent folder and returns true once the text has been handed to
     * the writer. A close failure after that still leaves result true.
     */
    private boolean writeToFile(String path, String contents) {
        boolean result = false;

        File directory = new File(new File(path).getParent());
        if (!directory.exists()) {
            directory.mkdir();
        }

        try (FileOutputStream fout = new FileOutputStream(path)) {
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(fout,
                    StandardCharsets.UTF_8))) {
                writer.write(contents);
                result = true;
            }
        } catch (IOException e) {
            // empty
        }

        return result;
    }

    /**
     * Stops a running capture, judged by the label or the property. The label reset is posted to
     * the main looper because this runs on a dump thread.
     */
    private void sendTcpdumpStopEvent()
    {
        String tcpdump = String.valueOf(SystemProperties.get("net.tcpdumping"));
        if( mTcpDump.getText().toString().endsWith("STOP") || tcpdump.equals("On")){
            Log.d("SysDump", "::sendTcpdumpStopEvent");
            startStopWiFiTcpdump(false, null);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTcpDump.setText("TCP DUMP START");
                }
            }, 0);
        }
    }

    // open SEAndroid proc node and copy to /data/log.
    private boolean getSEAndroidLogs() {
        // Copied with WriteToSDcard, which reads until end of stream and so works for proc nodes
        // that report no size.
        boolean check = false;
        String logFileTo = "/data/log/avc_msg_" + sysdump_time + ".log";

        if (new File("/proc/avc_msg").exists()) {
            Log.i("SysDump", "getSEAndroidLogs : get SEAndroid logs to " + logFileTo);
            check = WriteToSDcard("/proc/avc_msg", logFileTo, "SEAndroid");
        } else {
            Log.i("SysDump", "getSEAndroidLogs : kernel node is not exist");
        }
        return check;
    }

    // open TSP proc node and copy to /data/log.
    private boolean getTSPLogs() {
        // Same pattern as getSEAndroidLogs, but for the TSP proc node.
        boolean check = false;
        String logFileTo = "/data/log/tsp_msg_" + sysdump_time + ".log";

        if (new File("/proc/tsp_msg").exists()) {
            Log.i("SysDump", "getTSPLogs : get TSP logs to " + logFileTo);
            check = WriteToSDcard("/proc/tsp_msg", logFileTo, "TSP");
        } else {
            Log.i("SysDump", "getTSPLogs : kernel node is not exist");
        }
        return check;
    }

    // copy tsp_sponge_log proc node to /data/log
    private boolean getTSPSpongeLogs() {
        // Same pattern as getTSPLogs; run by the AP dump and run-and-copy but not by AP+CP.
        boolean check = false;
        String logFileTo = "/data/log/tsp_sponge_log_" + sysdump_time + ".log";

        if (new File("/proc/tsp_sponge_log").exists()) {
            Log.i("SysDump", "getTSPSpongeLogs : get TSP Sponge logs to " + logFileTo);
            check = WriteToSDcard("/proc/tsp_sponge_log", logFileTo, "TSP SPONGE");
        } else {
            Log.i("SysDump", "getTSPSpongeLogs : kernel node is not exist");
        }
        return check;
    }

    /**
     * Only "1" counts as enabled; a missing property reads as "0".
     */
    private boolean getSwitchableLogProperty() {
        boolean r = false;
        String propSecLevel = SystemProperties.get("persist.log.seclevel", "0");

        r = "1".equals(propSecLevel);
        return r;
    }

    // toggle the switchable log level and check that the property took effect
    private void toggleSwitchableLogProperty() {
        // Retries the read up to three times, 100 ms apart. Example: if the property still reads
        // the old value after 300 ms, the label is not changed and the failure toast is shown.
        boolean expectedResult = !getSwitchableLogProperty();
        boolean actualResult;
        int retry = 0;

        SystemProperties.set("persist.log.seclevel", expectedResult ? "1" : "0");
        actualResult = getSwitchableLogProperty();

        while (actualResult != expectedResult && retry < 3) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // empty
            }
            actualResult = getSwitchableLogProperty();
            ++retry;
        }

        if (actualResult == expectedResult) {
            mToggleSecLog.setText(actualResult ? R.string.switchable_log_enabled
                    : R.string.switchable_log_disabled);
        }

        Toast toast = Toast.makeText(this,
                (actualResult == expectedResult) ? R.string.switchable_log_toggled
                        : R.string.switchable_log_failed,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    private void displayDialog() {
        // Show Dialog
        DialogFragment alertdialog = AlertDialogFragment.newInstance(R.string.debug_level);
        // The fragment calls back into doRebootNSave, so the level only changes through a reboot.
        alertdialog.show(getFragmentManager(), "dialog");
    }

    // force upload mode dialog
    private void displayUploadDialog() {
        // Same pattern as the debug level dialog, calling doRebootNSaveforFU.
        DialogFragment alertdialog = AlertUploadModeFragment.newInstance(R.string.upload_state);
        alertdialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Request 10 is the mdlog options screen, 11 the platform silent-log options, and everything
     * else, including request 0 from chooseSilentLog, relabels the silent-log button through 1004.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)  {
        Log.i("SysDump", "onActivityResult: requestCode = " + requestCode);

        // Starts mdlog only on OK and only when it is not already marked on, so a repeated result
        // does not start a second instance.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                    if (!checkMdlogProperty()) {
                        diagMdlog(data);
                    }
            }
        } else if  (requestCode == 11 )  {
            if (resultCode == RESULT_OK)  {
                Log.i("SysDump", "SPRD_SILENTLOG_REQUEST Done ");
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(2000);
                            mHandler.sendEmptyMessage(1006);
                        }catch(Exception e)
                        {
                            Log.e("SysDump", "exceptoin : " + e.toString());
                        }
                    }
                }).start();
            }
        } else {
            // The "volte" action is passed as the message object; the 1004 handler treats it like
            // the plain message.
            if (data != null && data.getAction().equals("volte")) {
                Message msg = mHandler.obtainMessage(1004, "volte");
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(1004);
            }
        }
    }

    /**
     * Request code 0 falls into the last branch of onActivityResult.
     */
    private void chooseSilentLog() {
        Intent i = new Intent(this, SilentLogOption.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(i, 0);
    }

    /**
     * Request code 11 leads to the delayed 1006 message.
     */
    private void chooseSprdLog() {
        Log.i("SysDump","chooseSprdLog()");
        Intent i = new Intent(this, SilentLogSprdOption.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(i, 11);
    }

	/**
	 * Confirming reboots with cpmem_on or cpmem_off, the opposite of the current boot property.
	 * The label is changed just before the reboot call.
	 */
	private void chooseCPRamLogging() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.cp_ram_logging_title).setMessage(R.string.cp_ram_logging_noti);
        builder.setPositiveButton(R.string.cp_ram_logging_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String state = String.valueOf(SystemProperties.get("ro.boot.cp_reserved_mem"));
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                String reason;
                if ("on".equalsIgnoreCase(state)) {
                    mCPRamLogging.setText(R.string.cp_ram_logging_off);
                    reason = "cpmem_off";
                } else {
                    mCPRamLogging.setText(R.string.cp_ram_logging_on);
                    reason = "cpmem_on";
                }
                pm.reboot(reason);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cp_ram_logging_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setResult(Activity.RESULT_CANCELED);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shown by the debug level and upload mode dialogs while the reboot request is in progress.
     */
    private void showProgressDialogForDebugLevel(String level) {
        showProgressDialog("Setting Debug level to " + level + "...Reboot");
    }

    /**
     * Sends the matching ramdump mode to the modem first and then reboots with "debug" plus the
     * level. Example: MID reboots with "debug0x494d" after RamdumpMode(1).
     */
    private void doRebootNSave(String debuglevel) {
        String reason = "debug" + debuglevel;
        Log.i("SysDump", "Set debug: " + reason);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if("0x4f4c".equals(debuglevel)) {
            RamdumpMode(0);
        } else if("0x494d".equals(debuglevel)) {
            RamdumpMode(1);
        } else if("0x4948".equals(debuglevel)) {
            RamdumpMode(2);
        }
        pm.reboot(reason);
    }

    // reboot with the force upload setting
    private void doRebootNSaveforFU(String upload) {
        // Example: Enable reboots with "forceupload0x5" and Disable with "forceupload0x0".
        String reason = "forceupload" + upload;
        Log.i("SysDump", "Set debug: " + reason);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        pm.reboot(reason);
    }

    /**
     * Checks the primary external storage state, so it reports mounted even without a removable
     * card.
     */
    public static boolean ExternalSDcardMounted() {
        boolean available = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            available = true;
        } else {
            // Any other state, including read-only, counts as not mounted
            available = false;
        }
        return available;
    }

    /**
     * Unbinds before the super call and clears the connection and flag. The remote receiver is
     * unregistered last, after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        Log.i("SysDump", "onDestroy()");

        unbindService(mSecPhoneServiceConnection);
        mSecPhoneServiceConnection = null;
        bindservice_flag = 0;
        hideProgressDialog();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
        unregisterRemoteController();
    }

    /**
     * Reuses one dialog instance and shows it centred and keeping the screen on. It returns false
     * only while the activity is finishing. A BadTokenException from a detached window is only
     * logged.
     */
    private boolean showProgressDialog(String msg) {
        Log.i("SysDump", "showProgressDialog()");
        if (isFinishing()) {
            Log.i("SysDump", "isFinishing()");
            return false;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(SysDump.this);
        }
        try {
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            setDialogToCenter(progressDialog);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.show();
        } catch (WindowManager.BadTokenException ex) {
            Log.d("SysDump", "BadTokenException");
        }
        return true;
    }

    /**
     * Always clears the field, so the next show builds a fresh dialog. It returns false only when
     * there was none.
     */
    private boolean hideProgressDialog() {
        Log.i("SysDump", "hideProgressDialog()");
        if (progressDialog == null) {
            return false;
        }
        try {
            if (progressDialog.isShowing()) {
                if (progressDialog != null
                        && progressDialog.getWindow() != null) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            progressDialog = null;
        }
        return true;
    }

    /**
     * Devices whose first API level is 28 or lower, or unknown (which reads as 0), keep the
     * default gravity. Example: 29 gets a centred dialog.
     */
    private void setDialogToCenter(Dialog dialog) {
        if(SystemProperties.getInt("ro.product.first_api_level", 0) <= 28) {
            return;
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    /**
     * The chip name falls back to the board name when unset.
     */
    private boolean isMSM7x27() {
        boolean is7x27 = false;
        String strChipName = SystemProperties.get("ro.chipname", "NONE");
        if ("NONE".equalsIgnoreCase(strChipName)) {
            strChipName = SystemProperties.get("ro.product.board", "NONE");
        }

        if ( "7x27".equalsIgnoreCase(strChipName)){
            is7x27 =true;
        }
        return is7x27;
    }

    /**
     * Uses ro.hardware, falls back to the chip name, and matches case-insensitively against the
     * listed family names.
     */
    private boolean isQCTBFamily() {
        boolean isQCTBFamily = false;

        String qctChipFamily[] = {"qcom", "MSM8974", "MSM8974PRO", "APQ8084", "MSM8916", "MSM8996", "MSM8976", "MSM8952", "MSM8953", "MSM8998", "SDM845"};
        String chip = SystemProperties.get("ro.hardware", "NONE");

        if("NONE".equalsIgnoreCase(chip)) {
            chip = SystemProperties.get("ro.chipname", "NONE");
        }

        for(int i = 0; i < qctChipFamily.length; i++) {
            if(qctChipFamily[i].equalsIgnoreCase(chip)) {
                isQCTBFamily = true;
                break;
            }
        }

        return isQCTBFamily;
    }

    /**
     * Checks for the zip in the same folder the dump thread will use, including the per-run remote
     * subfolder.
     */
    private boolean isExistDumpZipFile(String filename) {
        File sdRoot = new File(Environment.getExternalStorageDirectory().getPath()+"/log");
        String fileroot = Environment.getExternalStorageDirectory().getPath()+"/log";
        if (mIsRemoteMode && mCurrentRemoteRunningItem != null) {
            fileroot = fileroot + "/log_" + SystemProperties.get("ro.build.PDA", "NONE") + "_" + getTimeToString();
        }
        File dir = new File(fileroot);
        if(sdRoot.exists() && dir.exists() && new File(dir+"/"+filename+".zip").exists()){
            return true;
        }
        return false;
    }

    /**
     * Compares the canonical path with the plain absolute path. Example: "../x" gives an absolute
     * path containing "/../" but a canonical path without it, so the two differ and the name is
     * rejected. Symbolic links along the path have the same effect.
     */
    private boolean isSafeDumpZipFilePath(String filename) {
        String fileroot = Environment.getExternalStorageDirectory().getPath()+"/log";
        if (mIsRemoteMode && mCurrentRemoteRunningItem != null) {
            fileroot = fileroot + "/log_" + SystemProperties.get("ro.build.PDA", "NONE") + "_" + getTimeToString();
        }
        File dir = new File(fileroot);
        File file = new File(dir + "/" + filename + ".zip");
        String canonicalPath;
        String absolutePath;
        try {
            canonicalPath = file.getCanonicalPath();
            absolutePath = file.getAbsolutePath();
            Log.i("SysDump", "isSafeDumpZipFilePath: canonicalPath: "+canonicalPath);
            Log.i("SysDump", "isSafeDumpZipFilePath: absolutePath: "+absolutePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // a differing canonical path means the name escapes the log directory
        if(!(canonicalPath.equals(absolutePath))){
            Log.e("SysDump", "isSafeDumpZipFilePath: path traversal");
            return false;
        }
        return true;
    }

	/**
	 * Each file becomes one zip entry named after its last path segment, using the default deflate
	 * compression. Errors are only printed, which can leave a partial zip behind.
	 */
	private void compress(String[] files, String zipFile) {
		BufferedInputStream origin = null;
		FileOutputStream dest = null;
		ZipOutputStream out = null;
		try {
			dest = new FileOutputStream(zipFile);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[1024];
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, 1024);
				ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, 1024)) != -1) {
					out.write(data, 0, count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
				if (origin != null)
					origin.close();
				if (dest != null)
					dest.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Needs mounted primary storage. It queues 1018 for remote mode and copies every log source on
	 * a thread that ends by posting 1018.
	 */
	private void checkCopyToSdcard()
	{
		if (!ExternalSDcardMounted()) {
			ResultMessage("External SD Card UnMounted!!\nplease check if USB cable is connected or SD card is not inserted");
			return;
		}

		showProgressDialog("Wait...");
		addToTaskQueue(1018);
		(new Thread(new Runnable() {

			// All targets are built from sdcardKernelLogRootDirectory, which in remote mode gets a
			// per-run subfolder named with the build and the current minute.
			public void run() {
				File dataCPLogDirectory = null;
				File dataKernelLogDirectory = null;
				File dataSlogDirectory = null;
				File dataKernelErrLogDirectory = null;
				File dataCPLogErrDirectory = null;
				File cpoutputRootDirectory = null;
				File dataCPCrashLogDirectory = null;
				File dataSecLogDirectory = null;
				File sdcardCPLogDirectory = null;
				File sdcardKernelLogDirectory = null;

				dataKernelLogDirectory = new File("/data/log");
				dataSlogDirectory = new File("/data/slog");
				dataKernelErrLogDirectory = new File("/data/log/err");
				dataCPLogErrDirectory = new File("/efs/root/ERR");
				dataCPLogDirectory = new File("/data/vendor/tombstones");
				cpoutputRootDirectory = new File("/data/cp_log");
				dataCPCrashLogDirectory = new File("/data/anr");
				dataSecLogDirectory = new File("/data/sec/log");
				sdcardKernelLogDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/log");
				String sdcardKernelLogRootDirectory = Environment.getExternalStorageDirectory().getPath() + "/log";
				if (mIsRemoteMode && mCurrentRemoteRunningItem != null) {
					sdcardKernelLogRootDirectory += "/log_" + SystemProperties.get("ro.build.PDA", "NONE") + "_" + getTimeToString();
				}
				Log.i("SysDump", "baseSDCardPath = " + sdcardKernelLogRootDirectory);
				sdcardCPLogDirectory = new File(sdcardKernelLogRootDirectory + "/cp");
				File dataRadioLog = new File("/data/vendor/log/cbd");
				/* Added BT LOG*/
				File btlog = new File("/data/app/bt.log");
				// NVM sources are used only on isMarvell boards.
				File nvmDirectory = new File("/NVM");
				File sdcardNVMDirectory = new File(sdcardKernelLogRootDirectory + "/NVM");
				File sdcardLogRootDirectory = new File(sdcardKernelLogRootDirectory);
				File audiopcmDirectory = new File("/data/vendor/log/audiopcm");
				File sdcardaudiopcmDirectory = new File(sdcardKernelLogRootDirectory + "/audiopcm");
				// Added for ABOX dump collection.
				File abox = new File("/data/vendor/log/abox");
				// ABOX and vault keeper dumps are copied into their own subfolders.
				File sdcardABOXDirectory = new File(sdcardKernelLogRootDirectory + "/abox");
				// Added for vault keeper dump collection.
				File vaultkeeperDirectory = new File("/data/vendor/log/vaultkeeper");
				File sdcardvaultkeeperDirectory = new File(sdcardKernelLogRootDirectory + "/vaultkeeper");
				if (sdcardKernelLogDirectory.exists() == false) {
					Log.d("SysDump", "sdcardLogRootDirectory not exists, mkdir");
					sdcardKernelLogDirectory.mkdir();
				}
				if (sdcardLogRootDirectory.exists() == false) sdcardLogRootDirectory.mkdir();
				//copy to sdcard
				File userServiceDataDirectory = new File("/data/system/users/service/data");
				copyDirectory(userServiceDataDirectory, sdcardLogRootDirectory);

				// Saves the dropbox dump as a tar.gz in /data/log, so it travels with the
				// /data/log copy below.
				DoShellCmd("dumpsys dropbox -p > /data/log/dropbox.txt;"
						+ "cd /data/log;"
						+ "tar -zcvf /data/log/dropbox.tar.gz dropbox.txt;"
						+ "rm dropbox.txt;"
						+ "cd /;");
				//copy GNSS logs
				copyGnssLogs();
				// GNSS and sensor hub logs go to the log folder on primary storage, not into the
				// remote subfolder.
				copySensorhubLogs();
				File dataRadioDirectory = new File("/data/radio");
				copyDirectory(dataRadioDirectory, sdcardLogRootDirectory);

				File dataWifiLog = new File("/data/vendor/log/wifi");
				File sdcardWifiLog = new File(sdcardKernelLogRootDirectory + "/wifi");
				copyDirectory(dataWifiLog, sdcardWifiLog);
				//add fingerprint logs
				File fpDumpsysDirectory = new File("/data/vendor/biometrics/log");

				File sdcardFpDirectory = new File(sdcardKernelLogRootDirectory + "/fp");
				copyDirectory(fpDumpsysDirectory, sdcardFpDirectory);
				// WirelessCharger
				File chgDirectory = new File("/data/vendor/log/chg");
				File sdcardChgDirectory = new File(sdcardKernelLogRootDirectory + "/chg");
				copyDirectory(chgDirectory, sdcardChgDirectory);
				//add NFC logs
				if (mNfcAdapter != null) {
					// Calls the adapter's hidden method by reflection so it writes the NCI log,
					// then copies the NFC log folder.
					callExtension(mNfcAdapter, "getBigDataNciLog", new Class[0]); // create nci log
					File dataNfcLog = new File("/data/nfc_log");
					File sdcardNfcDirectory = new File(sdcardKernelLogRootDirectory + "/nfc");
					copyDirectory(dataNfcLog, sdcardNfcDirectory);
				}

				// Add UWB logs for dump
				File dataUwbLogs = new File("/data/vendor/uwb/uwblog");
				// Creates the uwb folder first, because copyDirectory makes only one folder level.
				if(dataUwbLogs.exists()) {
					File sdcardUwbDirectory = new File(sdcardKernelLogRootDirectory + "/uwb/");
					File sdcardUwbLog = new File(sdcardKernelLogRootDirectory + "/uwb/uwblog");

					if(!sdcardUwbDirectory.exists()) {
						sdcardUwbDirectory.mkdir();
					}

					copyDirectory(dataUwbLogs, sdcardUwbLog);
				}

				// Add media.aee, cameraserver.aee,  aee_exp log for dump
				File media_aee = new File("/data/vendor/aee_exp");
				// The aee_exp folder is emptied after copying; it is on the protected list, so the
				// folder itself stays.
				File sdcard_aee = new File(sdcardKernelLogRootDirectory + "/aee_exp");
				if (media_aee.exists()) {
					copyDirectory(media_aee, sdcard_aee);
					deleteDirectory("/data/vendor/aee_exp");
				}

				// The dumpstate wait sits right before the /data/log copy, so all work above
				// overlaps with a dump still running.
				waitForDumpstate(100);
				copyDirectory(dataKernelLogDirectory, sdcardLogRootDirectory);
				copyDirectory(dataSlogDirectory, sdcardLogRootDirectory);
				copyDirectory(cpoutputRootDirectory, sdcardCPLogDirectory);
				copyDirectory(dataCPCrashLogDirectory, sdcardLogRootDirectory);
				copyDirectory(dataSecLogDirectory, sdcardLogRootDirectory);
				copyDirectory(dataRadioLog, sdcardLogRootDirectory);

				copyDirectory(audiopcmDirectory, sdcardaudiopcmDirectory);
				// Added for ABOX coredump
				copyDirectory(abox, sdcardABOXDirectory);
				// Added for vault keeper log
				copyDirectory(vaultkeeperDirectory, sdcardvaultkeeperDirectory);

				File cameralog = new File("/data/vendor/camera/logdump");
				File sdcardSeccameraLog = new File(sdcardKernelLogRootDirectory + "/seccam");
				if (cameralog.exists()) {
					copyDirectory(cameralog, sdcardSeccameraLog);
				}
				// copy contacts provider eventlog
				requestExportContactsProviderEventLog();
				// copy calendar provider eventlog
				requestExportCalendarProviderEventLog();
				// copy samsungemail provider eventlog
				requestExportSamsungEmailProviderEventLog();
				// Copies the DDR file and the NVM folder into the NVM target on isMarvell boards.
				if (isMarvell) {
					File ddrrw_bin_file = new File("data/com_DDR_RW.bin");
					if(ddrrw_bin_file.exists()) {
						Log.d("SysDump", "com_DDR_RW.bin file is exist");
						copyDirectory(ddrrw_bin_file,sdcardNVMDirectory);
					} else {
						Log.i("SysDump", "com_DDR_RW.bin file is not exist");
					}
					copyDirectory(nvmDirectory,sdcardNVMDirectory);
				}

				File dataAndroidDataDirectory = new File("/sdcard/Android/data");
				File dataAndroidDataBluetoothDirectory = new File("/sdcard/Android/data/bluetooth");
				File sdcardDataBluetoothDirectory = new File(sdcardKernelLogRootDirectory + "/bluetooth");
				File[] files = null; //to copy all cmm coredump files from /sdcard/android/data

				//bluetooth log dump
				if (dataAndroidDataDirectory.exists()) {
					// Only ".cmm" files directly in the shared app data folder are copied;
					// subfolders are not searched.
					files = dataAndroidDataDirectory.listFiles();
				}

				if (dataAndroidDataBluetoothDirectory.exists())
				{
					copyDirectory(dataAndroidDataBluetoothDirectory,sdcardDataBluetoothDirectory);
				}

				if (files !=null && files.length > 0)
				{
					for (int i=0; i<files.length ; i++)
					{
						if (files[i].getName().endsWith(".cmm")) {
							String coredump = sdcardKernelLogRootDirectory + "/" + files[i].getName();
							WriteToSDcard(Environment.getExternalStorageDirectory()+ "/Android/data/" + files[i].getName() , coredump, "coredump");
						}
					}
				}

				File dataSsrDumpDirectory = new File("/data/vendor/ssrdump");
				if (dataSsrDumpDirectory.exists())
				{
					// SSR dumps are copied into the same bluetooth target folder as the Bluetooth
					// logs.
					copyDirectory(dataSsrDumpDirectory, sdcardDataBluetoothDirectory);
				}

				// Skips sources already under /data/log; the EFS error folder is copied.
				if (!dataKernelErrLogDirectory.getPath().contains(dataKernelLogDirectory.getPath())) {
					copyDirectory(dataKernelErrLogDirectory, sdcardLogRootDirectory);
				}
				if (!dataCPLogErrDirectory.getPath().contains(dataKernelLogDirectory.getPath())) {
					copyDirectory(dataCPLogErrDirectory, sdcardLogRootDirectory);
				}

				// RDX dumps are packed and moved only when checkDumpSink allows it; any exception
				// is logged and the copy goes on.
				if (checkDumpSink()) {
					try {
						copyRdXDumpToSDCard("/data/rdx_dump", sdcardKernelLogRootDirectory);
					} catch (Exception e) {
						Log.e("SysDump", "Exception while looking /data/rdx_dump " + e.getMessage());
					}
				}

				// CP err log path for modem dump collection
				File dataCPLogDirectory_MT6762 = new File("/data/vendor/log/err");
				// The vendor error logs are copied into an err subfolder.
				File sdcardCP_MT6762LogDirectory = new File(sdcardLogRootDirectory + "/err");


				if (dataCPLogDirectory_MT6762.exists()) {
					Log.i("SysDump", "dataCPLogDirectory_MT6762.exists == true");
					copyDirectory(dataCPLogDirectory_MT6762, sdcardCP_MT6762LogDirectory);

				}


				if (btlog.exists()) {
					Log.i("SysDump", "btlog.exists == true");
					WriteToSDcard("/data/app/bt.log", sdcardKernelLogRootDirectory + "/bt.log", "bt.log");
				}

				// Moves every SDX entry from the vendor tombstones folder into err, deleting the
				// source after copying.
				if (isBasebandProp != null) {
					if (isBasebandProp.equals("mdm")) {
						if (dataCPLogDirectory.exists()) {
							files = dataCPLogDirectory.listFiles();
							Log.i("SysDump", "Check dataCPCrashLogDirectory");
							if (files != null) {
								for (File file : files) {
									if (file.getName().indexOf("SDX") >= 0) {
										File cpSDXRootDirectory = new File(dataCPLogDirectory.getPath() + "/" + file.getName());
										File cp5GLogSdcardDirectory = new File(sdcardLogRootDirectory + "/err/" +file.getName());
										Log.i("SysDump", "cpSDXRootDirectory " + cpSDXRootDirectory.getPath() + " is exist");
										Log.i("SysDump", "Target is cp5GLogSdcardDirectory " + cp5GLogSdcardDirectory.getPath() );
										copyDirectory(cpSDXRootDirectory, cp5GLogSdcardDirectory);
										deleteDirectory(cpSDXRootDirectory.getPath());
									}
								}
							}
						}
					}
				}
				copySamsungHealthLog();

				// Recovery logs from the cache partition are included when present.
				Log.i("SysDump", "Copy recovery logs");
				File recoveryDirectory = new File("/cache/recovery");
				File sdcardRecoveryDirectory = new File(sdcardKernelLogRootDirectory + "/recovery");

				if (recoveryDirectory.exists()) {
					copyDirectory(recoveryDirectory, sdcardRecoveryDirectory);
				}

				// Closes the progress dialog from the main thread before the scan and the final
				// message.
				handler.sendEmptyMessage(0);
				Log.i("SysDump", "broadcast media mounted = "
						+ Environment.getExternalStorageDirectory());
				// Same scan logic as the external card copy, aimed at the primary storage log
				// folder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						Method semScanDirectories = MediaScannerConnection.class.getMethod("semScanDirectories",
							new Class[] {Context.class, String[].class, MediaScannerConnection.OnScanCompletedListener.class});
						Log.i("SysDump", "checkCopyToSdcard - request to scan");
						semScanDirectories.invoke(null, mContext, new String[] {Environment.getExternalStorageDirectory().getPath() + "/log"},
							new MediaScanCompletedListner());
					} catch (NoSuchMethodException e) {
						Log.e("SysDump", "Can not find the method semScanDirectories()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent("com.samsung.MEDIA_SCAN", Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory()
											.getPath()));
					sendBroadcast(intent);
				}

				// In remote mode the source logs are cleared after copying, with protected folders
				// kept by deleteDirectory.
				if (mIsRemoteMode && mCurrentRemoteRunningItem != null) {
					Log.i("SysDump", "Clean all files in /data/log");
					deleteDirectory("/data/log");
					deleteDirectory("/tombstones/mdm");
				}

				mHandler.sendEmptyMessage(1018);
			}
		})).start();
	}

	/**
	 * Asks the engineering-mode service whether RDX dumps are allowed and stores the answer. The
	 * result is also true on user-trial builds and any non-ship build.
	 */
	private boolean checkDumpSink() {

		final EngineeringModeManager emManager = new EngineeringModeManager(mContext);
		if (!emManager.isConnected()) {
			isEM_rdx_dump = false;
			Log.i("SysDump", "checkDumpSink EngineeringModeManager is not connected");
		} else {
			// mode 38 is MODE_ALLOW_RDX_DUMP, status 1 means allowed
			int ret = emManager.getStatus(38);
			if (ret == 1) {
				isEM_rdx_dump = true;
				Log.i("SysDump", "checkDumpSink MODE_ALLOW_RDX_DUMP is allowed");
			} else {
				isEM_rdx_dump = false;
				Log.i("SysDump", "checkDumpSink MODE_ALLOW_RDX_DUMP is not allowed - " + ret);
			}
		}

		return isEM_rdx_dump || isUserTrial ||!isShipBuild;
	}
	/**
	 * Finishing triggers onDestroy, which unbinds and unregisters.
	 */
	private void checkAndFinishSysDump() {
		finish();
	}

	/**
	 * Only subfolders that contain a "done" marker are packed. Each goes into a temporary archive
	 * that is then renamed, so the final name appears only after tar has finished; the source
	 * folder is deleted afterwards. Example: folder "3" becomes rdx_dump3.tar.gz.
	 */
	private void copyRdXDumpToSDCard(String fsPath, String dstPath) {
		File dir = new File(fsPath);
		if (!dir.exists()) return;

		String[] fileList = dir.list();
		if (fileList == null) return;

		for(String fileName : fileList) {
			String dumpDirName = fsPath + File.separator + fileName;
			if (new File(dumpDirName).isDirectory()) {
				if (!new File (dumpDirName + File.separator + "done").exists()) {
					Log.i("SysDump", "skip - " + dumpDirName + File.separator + "done file doesn't exist.");
					continue;
				}

				String targetName = dstPath + "/rdx_dump" + fileName + ".tar.gz";
				String tempName   = dstPath + "/temp_rdx_dump" + fileName + ".tar.gz";
				DoShellCmd("tar -zcf " + tempName + " " + dumpDirName);
				DoShellCmd("mv " + tempName + " " + targetName);
				deleteDirectory(dumpDirName);
			}
		}
	}

	/**
	 * Sets sysdump_time and the four two-digit fields that OemCommands parses. Months are
	 * zero-based in Calendar, hence the +1. Example: month index 0 becomes "01" and hour 7 becomes
	 * "07".
	 */
	private String getTimeToString() {
		Calendar calendar = Calendar.getInstance();
		DecimalFormat decimalformat = new DecimalFormat(
				"00",
				DecimalFormatSymbols.getInstance(Locale.US));
		month = decimalformat.format(calendar.get(Calendar.MONTH) + 1);
		day = decimalformat.format(calendar.get(Calendar.DAY_OF_MONTH));
		hour = decimalformat.format(calendar.get(Calendar.HOUR_OF_DAY));
		min = decimalformat.format(calendar.get(Calendar.MINUTE));
		decimalformat.format(calendar.get(Calendar.SECOND));
		sysdump_time = calendar.get(Calendar.YEAR) + month + day + hour + min;
		Log.i("SysDump", "getTimeToString : " + sysdump_time);
		return sysdump_time;
	}

	/**
	 * The chip name falls back to the board name, the same as in isMSM7x27.
	 */
	private boolean isU8420() {
		String chipname = SystemProperties.get("ro.chipname", "NONE");
		if ("NONE".equalsIgnoreCase(chipname)) {
			chipname = SystemProperties.get("ro.product.board", "NONE");
		}
		return "montblanc".equalsIgnoreCase(chipname);
	}

	/**
	 * Boards whose platform starts with "sc" use the persist log property and the platform log
	 * tool instead of the usual silent-log path.
	 */
	private boolean isSprdModel() {
		if (SystemProperties.get("ro.board.platform", "Unknown").startsWith("sc")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The model is lowercased before comparing, so case in the property does not matter.
	 */
	private boolean isCHNTRModel() {
		String model = SystemProperties.get("ro.product.model", "Unknown").trim().toLowerCase();
			if("sm-n9106w".equals(model)	||	"sm-n9109w".equals(model)) {
			return true;
			} else {
			return false;
		}
	}

	/**
	 * Asks the contacts provider, on its own thread, to enable its debug mode and export its event
	 * log; the copy thread does not wait for it.
	 */
	private void requestExportContactsProviderEventLog() {
		try {
			new Thread(new Runnable() {
				public void run() {
					Uri uri = ContactsContract.AUTHORITY_URI;
					try {
						long startTime = System.currentTimeMillis();
						Log.d("SysDump", "Start contactsProvider eventLog extract to sdcard.");
						mContext.getContentResolver().call(uri, "tryToEnableDebugMode", null, null);
						Log.d("SysDump", "Completed contactsProvider eventLog extract to sdcard. "
								+ (System.currentTimeMillis() - startTime) + " ms elapsed.");
					} catch (Exception e) {
						Log.e("SysDump", "Exception occurred while contactsProvider eventLog extract to sdcard. "
								+ e.getMessage());
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private final boolean checkEmAuth()
	{
		return false;
	}

	private void notifyStartDumpstate() {
	}

	/**
	 * Calls into the provider to copy the calendar provider dump to the SD card
	 * for easy retrieval.
	 *
	 *
	 */
	private void requestExportCalendarProviderEventLog() {
		// Runs on the copy thread. It opens the output zip, asks the calendar provider for its
		// dump descriptor and copies it. A missing client or descriptor returns early.
		Uri calendarEventUri = CalendarContract.CONTENT_URI;
		try {
			long startTime = System.currentTimeMillis();
			Log.d("SysDump", "Start calendar provider eventLog extract to sdcard.");
			String outPath = Environment.getExternalStorageDirectory().getPath() +
				"/log/dump_com.android.providers.calendar.zip";
			try (FileOutputStream out = new FileOutputStream(new File(outPath));
					ContentProviderClient calendarProviderClient =
						getContentResolver().acquireContentProviderClient(
							Uri.parse("content://com.android.calendar"));) {
				if (calendarProviderClient == null) {
					return;
				}
				Uri logUri = Uri.parse("content://com.android.calendar/dump");
				try (ParcelFileDescriptor fd = calendarProviderClient.openFile(logUri, "r");){
					if (fd == null) {
						return;
					}
					FileUtils.copy(fd.getFileDescriptor(), out.getFD());
				}
			} catch (Exception e) {
				Log.e("SysDump", "Exception occurred " + e.getMessage());
			}
			Log.d("SysDump", "Completed calendar provider eventLog extract to sdcard. "
				+ (System.currentTimeMillis() - startTime)+ " ms elapsed.");
		} catch (Exception e) {
			Log.e("SysDump", "Exception occurred while calendar provider eventLog extract to sdcard. " + e.getMessage());
		}
	}

	/**
	 * Calls into the provider to copy the Samsung Email event log to the SD card
	 * for easy retrieval.
	 *
	 */
	private void requestExportSamsungEmailProviderEventLog() {
			// Calls the email provider's export method synchronously, so the copy thread waits for
			// it.
			final Uri samsungEmailUri = Uri.parse("content://com.samsung.android.email.provider");
			try {
				long startTime = System.currentTimeMillis();
				Log.d("SysDump", "Start Samsung Email eventLog extract to sdcard.");
				mContext.getContentResolver().call(samsungEmailUri, "copy_to_sdcard", null, null);
				Log.d("SysDump", "Completed Samsung Email eventLog extract to sdcard. "
					+ (System.currentTimeMillis() - startTime)+ " ms elapsed.");
			} catch (Exception e) {
				Log.e("SysDump", "Exception occurred while Samsung Email eventLog extract to sdcard. " + e.getMessage());
			}
	}

	/**
	 * Changes the owner of the watch log to the log user and then copies it into the log folder on
	 * primary storage.
	 */
	private void copySamsungHealthLog() {
		Log.i("SysDump", "copy samsung health log to external data log");
		DoShellCmd("chown log:log /data/log/" + "shealth_watch_log.txt");
		copyDirectory(
				new File("/data/log/" + "shealth_watch_log.txt"),
				new File(Environment.getExternalStorageDirectory().getPath()+ "/log/shealth_watch_log.txt"));
	}

	/**
	 * Sends the chosen mode value as the "mode" extra to all users. An input outside the listed
	 * values sends the intent with no mode extra.
	 */
	private void sendWLANAdvancedDebugCommand(int input) {

		Intent WifiIntent = new Intent("com.samsung.android.WLAN_ADVANCED_DEBUG");

		switch (input) {
			case 0x0:
			WifiIntent.putExtra("mode", 0);
			break;
			case 0x1:
			WifiIntent.putExtra("mode", 1);
			break;
			case 0x2:
			WifiIntent.putExtra("mode", 2);
			break;
			case 0x4:
			WifiIntent.putExtra("mode", 4);
			break;
			case 0x8:
			WifiIntent.putExtra("mode", 8);
			break;
			case 0x10:
			WifiIntent.putExtra("mode", 16);
			break;
			case 0x20:
			WifiIntent.putExtra("mode", 32);
		}

		mContext.sendBroadcastAsUser(WifiIntent, UserHandle.ALL);
	}

	/**
	 * Lists the set bits in a fixed order. Example: state 0x5 gives "WLAN ADVANCED DEBUG ( pkt
	 * disc )", and 0 gives the plain title.
	 */
	private void changeWLANAdvancedDebugOptionString(int currentState) {

		Log.e("SysDump", "currentState value : " + currentState);
		String stateString = "WLAN ADVANCED DEBUG";

		if(currentState > 0) {
			stateString = stateString + " ( ";

                if((currentState & 0x1) != 0) {
					stateString = stateString + "pkt ";
				}
                if((currentState & 0x2) != 0) {
					stateString = stateString + "unwant ";
				}
                if((currentState & 0x4) != 0) {
					stateString = stateString + "disc ";
				}
                if((currentState & 0x8) != 0) {
					stateString = stateString + "udi ";
				}
                if((currentState & 0x10) != 0) {
					stateString = stateString + "unwant_panic";
				}
                if((currentState & 0x20) != 0) {
					stateString = stateString + "Ele debug";
				}

			stateString = stateString + ")";
		}
		mWlanAdvancedDebug.setText(stateString);
	}

	/**
	 * Tapping an option copies its text into the edit field. OK then switches on that text, so
	 * typed text that matches no option leaves the mask unchanged.
	 */
	private void makeWLANAdvancedDebugDialog() {

		final String[] debugOptionList = {
			"Pktlog all protocol",
			"Unwanted sysdump",
			"Disconnection sysdump",
			"UDI log",
			"Unwanted panic",
			"Ele debug",
			"Reset"
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EditText input = new EditText(this);
		builder.setView(input);

		builder.setSingleChoiceItems(debugOptionList, -1, new DialogInterface.OnClickListener() {
			@Override
    		public void onClick(DialogInterface dialog, int which) {
				input.setText(debugOptionList[which]);
			}
		});

        builder.setPositiveButton("OK ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String debugOption = input.getText().toString().trim();
				if (!debugOption.isEmpty()) {
				
					switch (debugOption) {
						case "Pktlog all protocol":
							Log.i("SysDump", "WLAN_DEBUG Pktlog all protocol");
							mWlanAdvancedDebugState |= 0x1;
							sendWLANAdvancedDebugCommand(0x1);
							break;
						case "Unwanted sysdump":
							Log.i("SysDump", "WLAN_DEBUG Unwanted sysdump");
							mWlanAdvancedDebugState |= 0x2;
							sendWLANAdvancedDebugCommand(0x2);
							break;
						case "Disconnection sysdump":
							Log.i("SysDump", "WLAN_DEBUG Disconnection sysdump");
							mWlanAdvancedDebugState |= 0x4;
							sendWLANAdvancedDebugCommand(0x4);
							break;
						// The UDI bit is set once the start script returns, whatever its exit
						// status.
						case "UDI log":
							try {
								ExecuteShellCmd("/system/bin/start_udi_log.sh");
								mWlanAdvancedDebugState |= 0x8;
								sendWLANAdvancedDebugCommand(0x8);
							} catch(Exception e) {
								Log.i("SysDump", "start_udi_log.sh doesn't exist in system/bin/!");
							}
							break;
						case "Unwanted panic":
							Log.i("SysDump", "WLAN_DEBUG Unwanted panic");
							mWlanAdvancedDebugState |= 0x10;
							sendWLANAdvancedDebugCommand(0x10);
							break;
						case "Ele debug":
							Log.i("SysDump", "WLAN_DEBUG Ele debug");
							mWlanAdvancedDebugState |= 0x20;
							sendWLANAdvancedDebugCommand(0x20);
							break;
						// Reset clears the mask, broadcasts mode 0 and stops the UDI log script.
						case "Reset":
							Log.i("SysDump", "WLAN_DEBUG Reset");
							mWlanAdvancedDebugState = 0x0;
							sendWLANAdvancedDebugCommand(0x0);
							try {
								ExecuteShellCmd("/system/bin/stop_udi_log.sh");
							} catch(Exception e) {
								Log.i("SysDump", "stop_udi_log.sh doesn't exist in system/bin/!");
							}
							break;
					}
					try {
					changeWLANAdvancedDebugOptionString(mWlanAdvancedDebugState);
					mWlanAdvancedDebug.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Log.i("SysDump", "mWlanAdvancedDebug set error ");
					}
				} else {
					ResultMessage("Please choose debug option");
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});

		builder.show();
	}

	/**
	 * The dumps run only when the ship property is exactly "false".
	 */
	private void logWinScopeTrace() {
		String ro_product_ship = String.valueOf(SystemProperties.get("ro.product_ship"));
		boolean isProductDev = ro_product_ship.equals("false");
		Log.d("SysDump", "logWinScopeTrace, isProductDev=" + isProductDev);
		if (isProductDev) {
			DoShellCmd("dumpsys window --dump-priority CRITICAL --proto");
			DoShellCmd("dumpsys SurfaceFlinger --dump-priority CRITICAL --proto");
		}
	}

	/**
	 * An explicit component is set, so only the emergency mode receiver gets this broadcast.
	 */
	private void sendUPSMandEMAdvancedDebugIntent() {
		Intent UpsmIntent = new Intent();
		UpsmIntent.setClassName("com.sec.android.emergencymode.service", "com.sec.android.emergencymode.service.EmergencyReceiverDebug");
		UpsmIntent.setAction("com.samsung.intent.action.UPSM_ADVANCED_DEBUG");
		sendBroadcast(UpsmIntent);
	}

	/**
	 * Returns the first entry starting with "Flog_" in list order, or null when the folder is
	 * missing or has none.
	 */
	private String getFlogDirectory(String dirPath) {
		Log.d("SysDump", "getFlogDirectory");
		File f = new File(dirPath);
		if (f.isDirectory()) {
			String items[] = f.list();
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].startsWith("Flog_")) {
						return items[i];
					}
				}
			}
		}
		return null;
	}
	/**
	 * Installed means getPackageInfo did not throw NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packagename) {
		boolean bCheck;
		try{
			getApplicationContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			bCheck = true;
		}catch(PackageManager.NameNotFoundException e){
			bCheck = false;
		}
		return bCheck;
	}

	/**
	 * Both calls go to the Wi-Fi manager obtained from the system service by name.
	 */
	private boolean isUploadModeEnabled(){
		return ((SemWifiManager) mContext.getSystemService("sem_wifi")).isUploadModeEnabled();
	}

	private boolean setUploadModeEnabled(boolean b){
		return ((SemWifiManager) mContext.getSystemService("sem_wifi")).setUploadModeEnabled(b);
	}

	/**
	 * Only finger lifts restart the idle timer. Returning false lets the scroll view handle the
	 * touch as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("SysDump","onTouch");
			mHandler.removeMessages(1032);
			mHandler.sendEmptyMessageDelayed(1032, 600000L);
		}
		return false;
	}

	/**
	 * Shown on non-ship builds and on eng or userdebug builds. Elsewhere the SCO dump follows
	 * silent logging in the 1004 handler.
	 */
	private boolean isScoDumpMenuVisible() {
		return !isShipBuild || "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
	}
	/**
	 * Tries the adapter's hidden SCO dump method first and falls back to the persist property when
	 * the adapter is absent or the call does not return true. The label changes in both cases.
	 */
	private void setBluetoothScoDump(boolean enable) {
		Log.i("SysDump", "setBluetoothScoDump - enable = " + enable);

		if (enable) {
			if (mBluetoothAdapter != null &&
					callExtension(mBluetoothAdapter, "dbfwPlusScoDump", new Class[] { boolean.class }, true)) {
				Log.i("SysDump", "Start Bluetooth SCO Dump");
			} else {
				SystemProperties.set("persist.bluetooth.scodump","true");
				Log.i("SysDump", "Start Bluetooth SCO Dump (prop)");
			}
			mBluetoothScoDump.setText(R.string.bluetooth_sco_dump_on);
		} else {
			if (mBluetoothAdapter != null &&
					callExtension(mBluetoothAdapter, "dbfwPlusScoDump", new Class[] { boolean.class }, false)) {
				Log.i("SysDump", "Stop Bluetooth SCO Dump");
			} else {
				SystemProperties.set("persist.bluetooth.scodump","false");
				Log.i("SysDump", "Stop Bluetooth SCO Dump (prop)");
			}
			mBluetoothScoDump.setText(R.string.bluetooth_sco_dump_off);
		}
	}

	/**
	 * Builds a summary from system properties, kernel log files and the kernel config.
	 */
	public static class UhDialogFragment extends DialogFragment {

		public static UhDialogFragment newInstance(int title) {
			UhDialogFragment frag = new UhDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		/**
		 * Waits for the process to exit before reading its output. Exceptions are logged, and
		 * whatever text was collected is returned.
		 */
		String do_cmd(String shell_command) {
			String[] runs = {
				"/system/bin/sh",
				"-c",
				shell_command
			};
			Log.i("SysDump", "do_cmd shell command :  " + shell_command);
			StringBuffer content = new StringBuffer();
			try {

				Process pro = Runtime.getRuntime().exec(runs);
				String line = "";
				pro.waitFor();
				BufferedReader input = new BufferedReader(new InputStreamReader(pro.getInputStream()));
				while ((line = input.readLine()) != null) {
					content.append(line + "\n");
				}
				Log.i("SysDump", "do_cmd - exec done");
			} catch (IOException e) {
				Log.e("SysDump", "do_cmd - IOException");
			} catch (SecurityException e) {
				Log.e("SysDump", "do_cmd - SecurityException");
			} catch (InterruptedException e) {
				Log.e("SysDump", "do_cmd - InterruptedException");
				e.printStackTrace();
			}
			Log.i("SysDump", "do_cmd - Shell command output :  " + content.toString());

			return content.toString();
		}

		/**
		 * Wraps each pattern in ".*" so that matches sees it anywhere in a line, and returns at
		 * the first matching line.
		 */
		boolean find_str(String filePath) {
			String[] findStr = {"RKP_2823be23","RKP\\s*Activated"};

			try(BufferedReader reader = new BufferedReader(new FileReader(filePath));) {
				    
				String lineBuffer = "";
				while ((lineBuffer = reader.readLine()) != null) {
					for (int i = 0; i < 2; i++) {				
						String buffer = ".*" + findStr[i] + ".*";
						if (lineBuffer.matches(buffer)) {
							Log.i("SysDump", "find_str - findStr : " + buffer);
							return true;
						}
					}
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("SysDump", "find_str - FileNotFoundException");

			} catch (IOException e) {

				e.printStackTrace();
				Log.e("SysDump", "find_str - IOException");
			}
			return false;
		}

		/**
		 * Checks the three log files in order and reports Activated at the first one that contains
		 * a pattern.
		 */
		String check_rkp() {
		    String logfile;
		    String[] logfiles = {"/proc/uh_log",
					"/proc/rkp_log",
					"/proc/tima_debug_rkp_log"};
	 	    for(int i = 0; i < 3; i++)
		    {
			    File file = new File(logfiles[i]);
			    logfile = logfiles[i];
			    Log.i("SysDump", "check_rkp - logfile = " + logfile);
			    boolean isRkpOn = file.isFile() && find_str(logfile);
			    if(isRkpOn) {
				    Log.i("SysDump", "check_rkp - RKP is On");
			
				    return "RKP      : Activated";	
			        }
			    Log.i("SysDump", "check_rkp - File dosen't exist or Can't find rkp string");
		    }
		    return "RKP      : OFF";
		}

		/**
		 * The zcat and grep pipeline keeps only the listed config names. A missing config file is
		 * reported in words.
		 */
		String check_config() {
			String cmd = "zcat /proc/config.gz | grep -E 'UH_RKP[^_]+|TIMA_RKP[^_]+'";
			String conf = "";
			File fil = new File("/proc/config.gz");
			boolean isContainFile = fil.isFile();
			if (isContainFile) {
				conf = "RKP Config" + " : \n" + do_cmd(cmd);
			} else {
				conf = "RKP Config" + " : \n" + "config.gz does not exist.";
			}
			return conf;
		}

		/**
		 * Maps the single-letter dm-verity property to a word. Any other letter, or a missing
		 * value, shows NONE.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");

			String sec_inform, dminform, rkp_inform, conf_inform;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			dminform = SystemProperties.get("ro.config.dmverity", "NONE");
			if ("A".equals(dminform)) {
				dminform = "DMVERITY : ALTA";
			} else if ("L".equals(dminform)) {
				dminform = "DMVERITY : LITE";
			} else if ("F".equals(dminform)) {
				dminform = "DMVERITY : FULL";
			} else if ("G".equals(dminform)) {
				dminform = "DMVERITY : GLTA";
			} else {
				dminform = "DMVERITY : NONE";
			}

			rkp_inform = check_rkp();
			Log.i("SysDump", "rkp_inform :  " + rkp_inform);
			sec_inform = dminform + "\n" + rkp_inform;
			Log.i("SysDump", "sec_inform :  " + sec_inform);

			conf_inform = check_config();
			Log.i("SysDump", "conf_inform :  " + conf_inform);
			sec_inform = sec_inform + "\n" + conf_inform;
			Log.i("SysDump", "sec_inform :  " + sec_inform);
			builder.setTitle(title)
            	   .setMessage(sec_inform);
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

    /**
     * The LOW, MID and HIGH buttons each call back into the hosting SysDump, which sends the
     * ramdump mode and reboots.
     */
    public static class AlertDialogFragment extends DialogFragment {
        public static AlertDialogFragment newInstance(int title) {
            AlertDialogFragment frag = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override // android.app.DialogFragment
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title).setMessage("Choose DEBUG LEVEL");
            builder.setPositiveButton("LOW", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((SysDump) AlertDialogFragment.this.getActivity()).doRebootNSave("0x4f4c");
                    ((SysDump) AlertDialogFragment.this.getActivity()).showProgressDialogForDebugLevel("LOW");
                    AlertDialogFragment.this.dismiss();
                }
            });
            builder.setNeutralButton("MID", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((SysDump) AlertDialogFragment.this.getActivity()).doRebootNSave("0x494d");
                    ((SysDump) AlertDialogFragment.this.getActivity()).showProgressDialogForDebugLevel("MID");
                    AlertDialogFragment.this.dismiss();
                }
            });
            // HIGH is not offered on Korean user builds
            if (!"KOREA".equals(SysDump.mCountryCode) || !"user".equals(Build.TYPE)) {
                // Each button requests the reboot first and then shows the progress text.
                builder.setNegativeButton("HIGH", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((SysDump) AlertDialogFragment.this.getActivity()).doRebootNSave("0x4948");
                        ((SysDump) AlertDialogFragment.this.getActivity()).showProgressDialogForDebugLevel("HIGH");
                        AlertDialogFragment.this.dismiss();
                    }
                });
            }
            return builder.create();
        }
    }

    /**
     * The Enable and Disable buttons reboot with a force-upload reason through the hosting
     * activity.
     */
    public static class AlertUploadModeFragment extends DialogFragment {
        public static AlertUploadModeFragment newInstance(int title) {
            AlertUploadModeFragment frag = new AlertUploadModeFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override // android.app.DialogFragment
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title).setMessage("Choose Upload Mode State");
            builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((SysDump) AlertUploadModeFragment.this.getActivity()).doRebootNSaveforFU("0x5");
                    ((SysDump) AlertUploadModeFragment.this.getActivity()).showProgressDialogForDebugLevel("ENABLE");
                    AlertUploadModeFragment.this.dismiss();
                }
            });
            builder.setNeutralButton("Disable", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((SysDump) AlertUploadModeFragment.this.getActivity()).doRebootNSaveforFU("0x0");
                    ((SysDump) AlertUploadModeFragment.this.getActivity()).showProgressDialogForDebugLevel("DISABLE");
                    AlertUploadModeFragment.this.dismiss();
                }
            });
            return builder.create();
        }
    }

    /**
     * Inner class so it can read the timestamp fields, the TCP dump interface and the popup state
     * of the outer activity. It only builds byte arrays; the outer class sends them.
     */
    private class OemCommands {
        // Packet: main command, sub command, total length (short), then payload
        byte[] StartSysDumpData(int cmd) {
            // The packet starts with main command 7 and the sub command, followed by a length and
            // a command-specific payload.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeByte(7);
                dos.writeByte(cmd);
                Log.d("SysDump", "cmd : " + cmd);
                // Commands 1, 2, 3 and 9 carry the month, day, hour and minute, parsed from the
                // two-digit strings. That is 4 header bytes plus 4 payload bytes, hence 8.
                // Example: month "07" becomes byte 7.
                if (cmd == 1 || cmd == 2 || cmd == 9 || cmd == 3) {
                    dos.writeShort(8);
                    dos.writeByte(Integer.parseInt(SysDump.this.month));
                    dos.writeByte(Integer.parseInt(SysDump.this.day));
                    dos.writeByte(Integer.parseInt(SysDump.this.hour));
                    dos.writeByte(Integer.parseInt(SysDump.this.min));
                    Log.d("SysDump", "dos.writeByte(8)");
                } else {
                    // A modem dump carries one zero byte: 4 header bytes plus 1 gives 5.
                    if (cmd == 18) {
                        dos.writeShort(5);
                        dos.writeByte(0);
                    } else if (cmd == 21) {
                        byte[] b_interface = SysDump.this.TCPDUMP_INTERFACE.getBytes();
                        Log.d("SysDump", "dos.writeByte length: " + Integer.toString(b_interface.length));
                        dos.writeShort(4 + b_interface.length);
                        for (int i = 0; i < b_interface.length; i++) {
                            dos.writeByte(b_interface[i]);
                        }
                    } else if (cmd != 23) {
                        // All other commands except 23 and 27 are header only, with length 4.
                        // Command 27 adds one byte that asks for the opposite of iCPPopupUIState.
                        if (cmd != 27) {
                            Log.d("SysDump", "dos.writeByte(4)");
                            dos.writeShort(4);
                        } else {
                            dos.writeShort(5);
                            if (SysDump.iCPPopupUIState == 2) {
                                dos.writeByte(1);
                            } else {
                                dos.writeByte(2);
                            }
                        }
                    } else {
                        Log.d("SysDump", "OEM_MODEM_FORCE_CRASH_EXIT by user");
                        dos.writeShort(5);
                        dos.writeByte(0);
                    }
                }
            } catch (IOException e) {
                Log.d("SysDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return baos.toByteArray();
        }

        /**
         * Main command 17 and sub command 64 with length 5. The last byte is 0 to start silent
         * logging and 1 to stop it.
         */
        byte[] StartSilentData(boolean bStart) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeByte(17);
                dos.writeByte(64);
                Log.d("SysDump", "cmd : 64");
                Log.d("SysDump", "dos.writeByte(5)");
                dos.writeShort(5);
                if (bStart) {
                    dos.writeByte(0);
                } else {
                    dos.writeByte(1);
                }
            } catch (IOException e) {
                Log.d("SysDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return baos.toByteArray();
        }

        /**
         * The same eight bytes that SendData_Silentlog_CP2 builds: the start byte is 6 and the
         * stop byte is 20.
         */
        byte[] StartSilentDataSPRD(boolean bStart) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            Log.i("SysDump", "SendData_Silentlog_CP2 mode is " + bStart);
            try {
                dos.writeByte(1);
                dos.writeByte(1);
                dos.writeShort(8);
                dos.writeByte(4);
                dos.writeByte(1);
                if (bStart) {
                    dos.writeByte(6);
                } else {
                    dos.writeByte(20);
                }
                dos.writeByte(0);
            } catch (IOException e) {
                Log.d("SysDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return baos.toByteArray();
        }
    }
}
