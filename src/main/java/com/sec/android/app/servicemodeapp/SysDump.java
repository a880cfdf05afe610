package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Messenger;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SysDump extends Activity implements View.OnTouchListener {
    private String version_name = "";
    private boolean bLeaveHint = false;
    private boolean isDumpstateRunning = false;

    /**
     * Computed once at class load. An unset property falls back to "Unknown", so it never matches
     * and the flag is false. Trimming and the case-insensitive compare let stray spaces or
     * capitals in the property still match.
     */
    private static final boolean isMarvell = "mrvl".equalsIgnoreCase(SystemProperties.get(
            "ro.board.platform", "Unknown").trim());
    /**
     * This and the other static finals below with no initializer must each be assigned exactly
     * once during class initialization, before any instance exists.
     */
    private static final boolean isBroadcom;
    private static final boolean isQcom;

    /**
     * Not final: read once at class load, with "Unknown" when the property is unset, and later
     * reassignment is shared by every instance.
     */
    private static String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();

    private static final String isBasebandProp;

    private static final boolean isEOS2;

    private static final boolean wifiOnly;

    private static final boolean isShipBuild;
    private static final boolean isUserTrial;

    String month, min, hour, day;
    private static int iRamdumpMode;
    /**
     * Static, so the state outlives a single activity instance and starts at 2 only on class load.
     */
    private static int iCPPopupUIState = 2;
    private static boolean isWlanFirmwareDump;
    private static int mWlanAdvancedDebugState;
    private static String sDropDumpOn;
    private ProgressDialog progressDialog;

    public static Context mContext;
    private static final Object mKey_sync;
    public static StorageManager mStorageManager;
    public static String mExtSdcardRoot;
    public static boolean mSdCardMounted;

    private NfcAdapter mNfcAdapter;
    private boolean newActivityCalled = false;

    private AlertDialog.Builder builder;
    private long dumpstate_file_len;
    private String inFile;
    private String inFile_dumpState;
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
    private Button mWlanAdvancedDebug;
    private Button mWlanFirmwareDump;
    private String mZipFileName;
    private String outFile;
    private String outFile_panic;
    private String sysdump_time;
    private Messenger mServiceMessenger = null;
    private Messenger mServiceMessenger2 = null;
    private int bindservice_flag = 0;
    private String mKeyString = "";
    private int cp_timout = 70000;
    private boolean isTMOUserMenu = false;
    private byte[] buf = new byte[1024];
    private OemCommands mOem = null;
    /**
     * "any" is tcpdump's pseudo-interface for capturing on all interfaces at once.
     */
    private String TCPDUMP_INTERFACE = "any";
    private boolean iscpdumpdone = false;
    Timer mCPTimoutTimer = null;
    private boolean isEM_rdx_dump = false;
    public String mCurrentRemoteRunningItem = null;
    public boolean mIsRemoteMode = false;
    public boolean mIsNotiMode = false;
    /**
     * Starts null, so it must be created before first use. The queue allows access from several
     * threads without extra locking and rejects null elements.
     */
    private ConcurrentLinkedQueue<Integer> mTaskQueue = null;
}
