package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Diagnostic screen for dumps, logs and debug toggles. Every button shares the mClicked listener,
 * and each button's label is rebuilt from system properties, sysfs and Settings in onCreate.
 */
public class SysDump extends Activity implements View.OnTouchListener {

    private static int mWlanAdvancedDebugState;

    /**
     * Read once when the class loads and trimmed. An unset property gives "Unknown", which never
     * matches "KOREA".
     */
    private static String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown")
            .trim();
    private static final boolean isBroadcom;
    private static final boolean isQcom;
    private static final boolean isEOS2;
    private static final boolean wifiOnly;
    private static final boolean isShipBuild;

    private String version_name = "";
    private ScrollView mScrollView;
    private Button mDeleteDump;
    private Button mCopyDump;
    private Button mRunCopyDump;
    private Button mCopyToSdcard;
    private Button mCopyToExternal;
    private Button mExit;
    private Button mModemLog;
    private Button mMdlog;
    private Button mToggleRampdumpState;
    private BluetoothAdapter mBluetoothAdapter;
    private Button mToggleUploadModeState;
    private Button mCopyKernelLog;
    private Button mAPCPLog;
    private Button mMediaDbDump;
    private Button mTcpDump;
    private Button mDropDump;
    private Button mStartRilLog;
    private Button mCopyLuckyRilLogToSdcard;
    private Button mSilentLog;
    private Button mLBDump;
    private Button mWake;
    private Button mGPIODump;
    private Button mToggleSecLog;
    private Button mUhinformation;
    private Button mBrightnessInformation;
    private Button mCPForceCrash;
    private Button mAutodata;
    private Button mToggleCPPopupUIState;
    private Button mLoggingSetting;
    private Button mPcmDump;
    private Button mWlanFirmwareDump;
    private Button mWlanAdvancedDebug;
    private Button mShutdownBroadcast;
    private Button mBluetoothScoDump;
    private Button mBluetoothScoLoopback;
    private Button mBatterystatsReset;
    private Button mEnableSilentLogFromBootButton;
    private int bindservice_flag = 0;
    private String mKeyString = "";
    private String sysdump_time;
    private boolean isTMOUserMenu = false;
    private Button mMarlinDump;
    private Button mGnssLogging;
    private Button mCPRamLogging;
    private NfcAdapter mNfcAdapter;
    private static String sDropDumpOn;
    public static Context mContext;
    private Button mAudioCoreDebug;
    private Button mSystemAudioDebug;
    private static boolean isWlanFirmwareDump;

    private OemCommands mOem = null;

    /**
     * Maps the decimal string read from the dump_sink sysfs parameter to a label for the dump sink
     * button. The trailing comments give each value in hex.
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
         * val must be non-null, because val.equals is called on it. Any string not exactly equal
         * to a constant's decimal value, including one with surrounding whitespace, maps to
         * INVALID_VALUE.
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
         * Must stay in step with the decimal strings in the constants above. A new sink needs a
         * branch here too, or it prints "Unknown".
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_APP_SWITCH);
        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_HOME);
        setSystemKeyBlock(getComponentName(), KeyEvent.KEYCODE_POWER);

        // Holds the application context, not the activity, so this static field does not keep the
        // activity alive.
        mContext = getApplicationContext();

        // Locale.setDefault changes the default for the whole process, not just this screen. The
        // resources are also forced to English.
        Locale systemLocale = new Locale("en");
        Locale.setDefault(systemLocale);
        Configuration config = new Configuration();
        config.locale = systemLocale;
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics());

        mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

        checkOtpAuthExpires();

        Intent intent = getIntent();
        // setShowWhenLocked is applied only when the caller passes occluded=true. Otherwise the
        // keyguard hides this screen as usual.
        boolean isOccluded = intent.getBooleanExtra("occluded", false);
        if (isOccluded) {
            setShowWhenLocked(true);
        }

        isTMOUserMenu = getIntent().getBooleanExtra("mode", false);
        // keyString may be absent and null. Later checks call equals on the constant, so a null
        // key just fails the match.
        mKeyString = getIntent().getStringExtra("keyString");

        Log.i("SysDump", "dumpMode is " + isTMOUserMenu);
        Log.i("SysDump", "sysdump onCreate mKeyString is " + mKeyString);

        setContentView(R.layout.sys_dump_container);
        mScrollView = (ScrollView) findViewById(R.id.sysdump_view);

        // The rounded-corner methods are looked up by reflection, so this still runs where View
        // lacks them. A missing method is only logged, and the view keeps square corners.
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

        mScrollView.setOnTouchListener(this);
        mScrollView.requestFocus();
        // Keeps the display on while this screen is visible, so long dump operations are not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bindservice_flag = 0;

        mOem = new OemCommands();

        connectToRilService();

        mDeleteDump = (Button) findViewById(R.id.delete_dump);
        mCopyDump = (Button) findViewById(R.id.run_dump);
        mRunCopyDump = (Button) findViewById(R.id.run_copy_dump);
        Button mAutoBench = (Button) findViewById(R.id.auto_bench);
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
        mShutdownBroadcast.setVisibility(View.VISIBLE);
        mEnableSilentLogFromBootButton = (Button) findViewById(R.id.enableSilentLog);

        String mPrdodect = SystemProperties.get("ro.product.model");
        String VZWQL = "running";

        if ((wifiOnly) || "GT-I9505X".equalsIgnoreCase(mPrdodect)) {
            Log.i("SysDump", "No phone");
            mAPCPLog.setVisibility(View.GONE);
            mStartRilLog.setVisibility(View.GONE);
            mCPForceCrash.setVisibility(View.GONE);
            mModemLog.setVisibility(View.GONE);
            mSilentLog.setVisibility(View.GONE);

            // On a no-phone device the silent log comes back for Qcom when the gpsd init service
            // is not "running", which includes an unset property read as "". Later branches
            // (Broadcom/EOS2, Korean user builds) can hide it again, so visibility depends on the
            // order of these blocks.
            if (isQcom) {
                String gpsRun = SystemProperties.get("init.svc.gpsd", "");
                if (!VZWQL.equals(gpsRun)) {
                    Log.i("SysDump", "SilentLog enable for Qcom GPS");
                    mSilentLog.setVisibility(View.VISIBLE);
                }
            }
        }

        // If it is not Qcom, then disable the mdlog button
        if (!isQcom) {
            mMdlog.setVisibility(View.GONE);
        }

        // Both Broadcom-without-EOS2 and EOS2 hide the same CP buttons. mLoggingSetting stays
        // visible only when one of those two flags is set.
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

        sysdump_time = getTimeToString();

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

        mModemLog.setOnClickListener(mClicked);
        mAPCPLog.setOnClickListener(mClicked);
        mMdlog.setOnClickListener(mClicked);
        mCopyKernelLog.setOnClickListener(mClicked);
        mCopyToExternal.setOnClickListener(mClicked);
        mCopyToSdcard.setOnClickListener(mClicked);
        mExit.setOnClickListener(mClicked);
        mToggleRampdumpState.setOnClickListener(mClicked);
        mToggleUploadModeState.setOnClickListener(mClicked);
        // In ship builds the audio core button gets a listener only on eng or userdebug. Otherwise
        // it keeps the layout's default visibility with no click handler.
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

        // An absent debug_level property reads as "Unknown", which is labelled Disabled/LOW
        // instead of being parsed.
        if (!debug_level.equals("Unknown")) {
            getDebugLevel(debug_level);
        } else {
            mToggleRampdumpState.setText("Debug Level Disabled/LOW");
        }

        String force_upload = SystemProperties.get("ro.boot.force_upload", "Unknown");

        // With no force_upload property the upload mode toggle is hidden entirely.
        if (!"Unknown".equals(force_upload)) {
            getUploadModeState(force_upload);
        } else {
            mToggleUploadModeState.setVisibility(View.GONE);
        }

        mMediaDbDump.setVisibility(View.VISIBLE);
        mMediaDbDump.setOnClickListener(mClicked);

        // The RIL log buttons are always hidden here, whatever the no-phone branch decided. They
        // still get listeners below.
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
        if (isQcom) {
            mEnableSilentLogFromBootButton.setOnClickListener(mClicked);
        } else {
            mEnableSilentLogFromBootButton.setVisibility(View.GONE);
        }

        mCPRamLogging.setOnClickListener(mClicked);

        mGnssLogging.setOnClickListener(mClicked);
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

        if (isMSM7x27() || isU8420()) {
            mCPForceCrash.setVisibility(View.GONE);
        }

        mCPForceCrash.setOnClickListener(mClicked);

        // The label source depends on mode. The TMO menu shows "Modem Log" from dev.silentlog.on.
        // Sprd models read persist.log.sprd and also reveal the Marlin button. All others use
        // dev.silentlog.on.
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
        int LBDtmpstr = Settings.System.getInt(getContentResolver(),
                "LOW_BATTERY_DUMP", 0);

        byte[] Wakebuf = new byte[2];
        String sysfspath = "/sys/module/qpnp_power_on/parameters/wake_enabled";

        getSysfsFile(sysfspath, Wakebuf);
        String Wakests = new String(Wakebuf);
        Log.i("SysDump", "read wake: " + Wakests);
        // The 2-byte buffer holds one character plus the newline a sysfs parameter ends with, and
        // trim() drops the newline. A wake_enabled value of "N" is shown as "Reset without Wakeup
        // : On". The WAKE setting is rewritten from sysfs every time this screen opens, even when
        // isQCTBFamily() later hides the button.
        if (Wakests.trim().equalsIgnoreCase("N")) {
            mWake.setText("Reset without Wakeup : On");
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "WAKE", 1);
        } else {
            mWake.setText("Reset without Wakeup : Off");
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "WAKE", 0);
        }

        byte[] GPIOdumpbuf = new byte[2];
        String GPIOsysfspath = "/sys/module/lpm_levels/parameters/secdebug";

        getSysfsFile(GPIOsysfspath, GPIOdumpbuf);
        String GPIOdumpsts = new String(GPIOdumpbuf);
        Log.i("SysDump", "read gpiodump: " + GPIOdumpsts);
        // Same one-character read as the wake flag. Only "1" counts as on, and GPIO_DUMP in
        // Settings is overwritten to match.
        if (GPIOdumpsts.trim().equalsIgnoreCase("1")) {
            mGPIODump.setText("GPIO Dump : On");
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "GPIO_DUMP", 1);
        } else {
            mGPIODump.setText("GPIO Dump : Off");
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "GPIO_DUMP", 0);
        }

        // The WLAN firmware dump label follows the upload mode state read here, and the button is
        // always shown.
        isWlanFirmwareDump = isUploadModeEnabled();
            Log.i("SysDump", "isWlanUploadMode Value= " + isWlanFirmwareDump);

            if (!isWlanFirmwareDump) {
                mWlanFirmwareDump.setText(R.string.wlan_firmware_dump_off);
            } else {
                mWlanFirmwareDump.setText(R.string.wlan_firmware_dump_on);
            }
            mWlanFirmwareDump.setVisibility((View.VISIBLE));

        mWlanAdvancedDebug.setText(R.string.wlan_advanced_debug);
        // The button is made visible only if setting its label throws nothing. On an exception it
        // keeps the layout's default visibility.
        try {
            changeWLANAdvancedDebugOptionString(mWlanAdvancedDebugState);
            mWlanAdvancedDebug.setVisibility((View.VISIBLE));
        } catch (Exception e) {
            Log.i("SysDump", "mWlanAdvancedDebug set error ");
        }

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

        String btLoopBackTestLevel = SystemProperties.get("ro.boot.debug_level", "Unknown");
        // The loopback button is hidden when debug_level is absent or exactly "0x4f4c". It is
        // shown with the "on" label only for "0x494d" or "0x4948". Any other value leaves the
        // layout's default visibility. The comparisons here are case-sensitive.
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

        if (String.valueOf(SystemProperties.get("ro.build.type")).equals("eng")) {
            byte[] PCMdumpbuf = new byte[2];
            // The 2MIC PCM button stays only on eng builds where getSysfsFile returns nonzero. A
            // zero return on eng, and every other build type, hides it.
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

        // LOW_BATTERY_DUMP defaults to 0 when never written, so only a stored 1 reads as On.
        if (LBDtmpstr == 1) {
            mLBDump.setText("Low battery dump : On");
        } else {
            mLBDump.setText("Low battery dump : Off");
        }

        // Only an exact "On" switches the label. Any other value keeps the layout's text.
        tmpstr = String.valueOf(SystemProperties.get("net.tcpdumping"));
        if (tmpstr.equals("On"))
            mTcpDump.setText("TCP DUMP STOP");

        // sDropDumpOn may be null. equalsIgnoreCase on the constant then returns false, and the
        // label reads Off.
        if ("On".equalsIgnoreCase(sDropDumpOn)) {
            mDropDump.setText("TCP DROPDUMP : On");
        } else {
            mDropDump.setText("TCP DROPDUMP : Off");
        }

        mToggleSecLog = (Button) findViewById(R.id.toggle_seclog);
        // findViewById returns null when the current layout has no such id, so these two buttons
        // are guarded.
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

        mBrightnessInformation = (Button) findViewById(R.id.brightness_info_id);
        if (mBrightnessInformation != null) {
            mBrightnessInformation.setOnClickListener(mClicked);
            mBrightnessInformation.setText(R.string.brightness_button_text);

            String btLoopBackTestLevel1 = SystemProperties
                    .get("ro.boot.debug_level",
                            "Unknown");
            // Unlike the loopback check above, this comparison ignores case. Only an absent level
            // or "0x4f4c" hides the brightness button.
            if ("Unknown".equalsIgnoreCase(btLoopBackTestLevel1)
                    || "0x4f4c".equalsIgnoreCase(btLoopBackTestLevel1)) {
                mBrightnessInformation.setVisibility(View.GONE);
            } else {
                mBrightnessInformation.setVisibility(View.VISIBLE);
            }
        }

        // The sysfs value is matched exactly against DumpSink. An unrecognized value shows as
        // "Dump Sink: Unknown".
        if (checkDumpSink()) {
            String dumpSinkValue = readOneLine("/sys/module/sec_debug/parameters/dump_sink");
            Log.i("SysDump", "onCreate  Dump Sink from sysfs: " + dumpSinkValue);
            String dumpSinkString = DumpSink.getEnum(dumpSinkValue).getText();
            Log.i("SysDump", "onCreate  Dump Sink String: " + dumpSinkString);
            Button dumpSinkButton = (Button) findViewById(R.id.dump_sink_button);
            // Shown only when checkDumpSink() passes. Otherwise the button keeps the layout's
            // default visibility and has no listener.
            dumpSinkButton.setVisibility(View.VISIBLE);
            dumpSinkButton.setText("Dump Sink: " + dumpSinkString);
            dumpSinkButton.setOnClickListener(mClicked);
        }

        /*
         * Hide some debug buttons and prepare the
         * "silent log start screen" for Korean builds
         */
        if ("KOREA".equals(mCountryCode)) {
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

            if ("638732".equals(mKeyString)) {
                // Replacing the content view discards every button bound above. Only mExit and
                // mSilentLog are looked up again and given listeners, so later
                // setText/setVisibility calls on the other Button fields reach views that are no
                // longer on screen.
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

        // Hiding here only affects the buttons. The WAKE and GPIO_DUMP settings were already
        // written above.
        if (!isQCTBFamily()) {
            mWake.setVisibility(View.GONE);
            mGPIODump.setVisibility(View.GONE);
        }

        // Runs after all buttons are configured, so the code above does not overwrite what it
        // changes. The only exception is the CP RAM logging label set below.
        remoteSetting(getIntent());

        if (String.valueOf(SystemProperties.get("ro.boot.cp_reserved_mem"))
                .equals("on")) {
            mCPRamLogging.setText(R.string.cp_ram_logging_on);
        } else {
            mCPRamLogging.setText(R.string.cp_ram_logging_off);
        }
    }
}
