package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.samsung.android.wifi.SemWifiManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** SysDump (9900): one test a job group, through the secret code, its buttons and the modem service. */
@RunWith(RobolectricTestRunner.class)
public class SysDumpTest {
    private SysDump open() throws Exception {
        Host.start();
        return (SysDump) Host.launch(Host.dial(Host.SECRET_CODE, "9900"));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a job's worker thread to put its result on screen. */
    private static void awaitResult(String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && String.valueOf(shadowOf(d).getMessage()).contains(text)) return;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + text + ", last: "
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void dumpAsksTheModemForItsLogAndShowsTheResult() throws Exception {
        SysDump d = open();
        click(d, R.id.run_dump);
        awaitResult("dumpState fail!"); // no bugreport on this host, so no dumpstate file
    }

    @Test
    public void copyToSdcardWithNfcAndDeleteDump() throws Exception {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SysDump d = open();
        click(d, R.id.copy_to_sdcard);
        awaitResult("Copy Success!");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "log").isDirectory());

        File pcm = new File(Environment.getExternalStorageDirectory(), "log/audiopcm/alwaysdump");
        assertTrue(pcm.mkdirs());
        click(d, R.id.delete_dump);
        assertFalse(pcm.exists());
        awaitResult("Delete Dump !");
    }

    @Test
    public void debugLevelSetsRamdumpModeAndPopupToggles() throws Exception {
        SysDump d = open();
        click(d, R.id.ramdump_mode);
        DialogFragment f = (DialogFragment) d.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // MID
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("debug0x494d"),
                shadowOf(d.getSystemService(PowerManager.class)).getRebootReasons());
        ShadowLooper.idleMainLooper(); // the modem keeps the level set and reads it back
        assertEquals("Debug Level Enabled/MID", label(d, R.id.ramdump_mode));

        click(d, R.id.cp_popup_ui); // the modem's popup state starts off (2)
        assertEquals("CP Debugging Popup UI : Enabled", label(d, R.id.cp_popup_ui));
    }

    @Test
    public void silentLogMdlogAndGnssComeBackFromTheirScreens() throws Exception {
        SysDump d = open();
        click(d, R.id.silentlog);
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(SilentLogOption.class.getName(), started.getComponent().getClassName());
        Activity option = Robolectric.buildActivity(SilentLogOption.class, started).setup().get();
        click(option, R.id.silent_log_volte);
        assertEquals("On", SystemProperties.get("dev.silentlog.on"));
        shadowOf(d).receiveResult(started, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Silent Log : On", label(d, R.id.silentlog));

        click(d, R.id.mdlog);
        started = shadowOf(d).getNextStartedActivity();
        Activity mdlog = Robolectric.buildActivity(DiagMdlogOption.class, started).setup().get();
        ((EditText) mdlog.findViewById(R.id.diag_mb)).setText("50");
        click(mdlog, R.id.mdlog_start);
        assertEquals("50", shadowOf(mdlog).getResultIntent().getStringExtra("diag_mb"));
        shadowOf(d).receiveResult(started, Activity.RESULT_OK, shadowOf(mdlog).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("On", SystemProperties.get("sys.mdlogproperty"));
        assertEquals("mdlog klog: On", label(d, R.id.mdlog));

        click(d, R.id.gnssLogging);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("GNSS logging : On", label(d, R.id.gnssLogging));
    }

    @Test
    public void tcpDumpStopsARunningCaptureAndDropDumpToggles() throws Exception {
        SystemProperties.set("net.tcpdumping", "On");
        SysDump d = open();
        assertEquals("TCP DUMP STOP", label(d, R.id.tcpdump));
        click(d, R.id.tcpdump);
        awaitResult("TCP DUMP OK.");
        assertEquals("TCP DUMP START", label(d, R.id.tcpdump));

        click(d, R.id.dropdump);
        assertEquals("On", SystemProperties.get("sys.dropdump.on"));
        assertEquals("TCP DROPDUMP : On", label(d, R.id.dropdump));
    }

    @Test
    public void wifiFirmwareAndBluetoothScoDumpsSwitch() throws Exception {
        SysDump d = open();
        click(d, R.id.wlan_firmware_dump);
        assertTrue(((SemWifiManager) d.getSystemService("sem_wifi")).isUploadModeEnabled());
        assertEquals("Wi-Fi firmware dump : On", label(d, R.id.wlan_firmware_dump));

        click(d, R.id.bluetooth_sco_dump); // no dbfwPlusScoDump on this host: the property instead
        assertTrue(SystemProperties.getBoolean("persist.bluetooth.scodump", false));
        assertEquals("Bluetooth SCO dump : On", label(d, R.id.bluetooth_sco_dump));
    }

    @Test
    public void brightnessInformationOpensItsDialog() throws Exception {
        SysDump d = open();
        click(d, R.id.brightness_info_id);
        assertNotNull(d.getFragmentManager().findFragmentByTag("brightness"));
    }

    /** A ship build asks for OTP; the stand-in refuses every password. */
    @Test
    @Config(instrumentedPackages = "LibOTPSecurity") // a fresh sandbox, so SysDump reads ro.product_ship anew
    public void otpRefusalWritesNothing() throws Exception {
        SystemProperties.set("ro.product_ship", "true");
        SysDump d = open();
        click(d, R.id.tcpdump);
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OTP Authentication", String.valueOf(shadowOf(otp).getTitle()));
        ((EditText) shadowOf(otp).getView()).setText("12345");
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitResult("OTP Authentication Failed!");
        assertFalse(new File("/efs/sec_efs/.otp_auth").exists());
    }
}
