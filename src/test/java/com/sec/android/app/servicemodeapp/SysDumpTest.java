/*
 * Exercises the SysDump screen behind code 9900 one job group at a time. Each test opens the
 * screen through open() and clicks buttons by id with Host.click. It then checks the label, system
 * property, setting, reboot reason, broadcast, started activity, file or dialog message that
 * results. Jobs that report from a worker thread are awaited by polling the newest alert dialog's
 * message. Host.clean runs after every test, including failed ones, so files and state do not
 * carry into the next test.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertArrayEquals;
import static com.sec.android.app.servicemodeapp.Host.click;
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
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.samsung.android.wifi.SemWifiManager;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import org.junit.After;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** SysDump (9900): one test a job group, through the secret code, its buttons and the modem service. */
@RunWith(RobolectricTestRunner.class)
public class SysDumpTest {
    /**
     * The second secret-code action. It is used for codes 0514 and 638732 and is also the action
     * of the forced-crash broadcast.
     */
    private static final String SMA_CODE = "com.samsung.android.action.SECRET_CODE";

    @After
    public void clean() {
        Host.clean();
    }

    /**
     * Host.start comes before the dial. The cast throws ClassCastException if 9900 resolves to any
     * activity other than SysDump.
     */
    private SysDump open() throws Exception {
        Host.start();
        return (SysDump) Host.launch(Host.dial(Host.SECRET_CODE, "9900"));
    }

    /**
     * Reads a view's text by id. A missing id gives a NullPointerException rather than an
     * assertion failure.
     */
    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last broadcast sent with the action. */
    private static Intent sent(String action) {
        // Walks every broadcast and keeps the latest match, so earlier sends with the same action
        // are ignored. Returns null if there was none.
        Intent last = null;
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) last = i;
        }
        return last;
    }

    /**
     * Confirms the newest dialog, then idles so the click's follow-up work runs before the
     * caller's assertions.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String read(File f) throws Exception {
        // Decodes with the platform default charset, which is enough for the ASCII contents these
        // tests write.
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** Waits for a job's worker thread to put its result on screen. */
    private static void awaitResult(String text) throws InterruptedException {
        // Up to 400 rounds, 50 ms apart, gives about 20 seconds. Each round idles the main looper
        // so a result posted from the worker thread reaches a dialog. A match is a substring of
        // the message, and rounds with no dialog yet are skipped.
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
        // The NFC feature and a mounted card must both be set before opening, so that the copy
        // includes the NFC log.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.file("/data/nfc_log/nci.log", "nci"); // no getBigDataNciLog here: the log already there is copied
        SysDump d = open();
        click(d, R.id.copy_to_sdcard);
        awaitResult("Copy Success!");
        assertEquals("nci", read(new File(Environment.getExternalStorageDirectory(), "log/nfc/nci.log")));

        File pcm = new File(Environment.getExternalStorageDirectory(), "log/audiopcm/alwaysdump");
        // The mkdirs assertion makes sure the folder is freshly created here, so its removal can
        // only come from delete_dump.
        assertTrue(pcm.mkdirs());
        click(d, R.id.delete_dump);
        assertFalse(pcm.exists());
        awaitResult("Delete Dump !");
    }

    @Test
    public void debugLevelSetsRamdumpModeAndPopupToggles() throws Exception {
        SysDump d = open();
        click(d, R.id.ramdump_mode);
        // The debug level choice is a DialogFragment tagged "dialog". The neutral button is the
        // MID level.
        DialogFragment f = (DialogFragment) d.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // MID
        ShadowLooper.idleMainLooper();
        // The shadow PowerManager records reboot reasons rather than rebooting, so the single
        // recorded reason is the one MID requests.
        assertEquals(Arrays.asList("debug0x494d"),
                shadowOf(d.getSystemService(PowerManager.class)).getRebootReasons());
        ShadowLooper.idleMainLooper(); // the modem keeps the level set and reads it back
        assertEquals("Debug Level Enabled/MID", label(d, R.id.ramdump_mode));

        click(d, R.id.cp_popup_ui); // the modem's popup state starts off (2)
        assertEquals("CP Debugging Popup UI : Enabled", label(d, R.id.cp_popup_ui));
    }

    /** A debug level or upload mode too short for its "0x" prefix reads as unknown, as other unparsable values do. */
    @Test
    public void shortDebugLevelAndUploadModeReadAsUnknown() throws Exception {
        // "L" and "5" are both shorter than "0x".
        SystemProperties.set("ro.boot.debug_level", "L");
        SystemProperties.set("ro.boot.force_upload", "5");
        SysDump d = open();
        assertEquals("Debug Level Unknown", label(d, R.id.ramdump_mode));
        // An unknown upload mode shows as Disabled, not with a separate Unknown label.
        assertEquals("Upload Mode Disabled", label(d, R.id.upload_mode));
    }

    @Test
    public void silentLogMdlogAndGnssComeBackFromTheirScreens() throws Exception {
        SysDump d = open();
        click(d, R.id.silentlog);
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(SilentLogOption.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the option screen is built from that intent. Its
        // result is then passed back through receiveResult, as a real return would be.
        Activity option = Robolectric.buildActivity(SilentLogOption.class, started).setup().get();
        click(option, R.id.silent_log_volte);
        // The VoLTE choice sets dev.silentlog.on immediately, before any result is returned.
        assertEquals("On", SystemProperties.get("dev.silentlog.on"));
        shadowOf(d).receiveResult(started, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Silent Log : On", label(d, R.id.silentlog));

        click(d, R.id.mdlog);
        started = shadowOf(d).getNextStartedActivity();
        Activity mdlog = Robolectric.buildActivity(DiagMdlogOption.class, started).setup().get();
        ((EditText) mdlog.findViewById(R.id.diag_mb)).setText("50");
        click(mdlog, R.id.mdlog_start);
        // The typed size comes back in the diag_mb extra. On RESULT_OK, SysDump then sets
        // sys.mdlogproperty and its label.
        assertEquals("50", shadowOf(mdlog).getResultIntent().getStringExtra("diag_mb"));
        shadowOf(d).receiveResult(started, Activity.RESULT_OK, shadowOf(mdlog).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("On", SystemProperties.get("sys.mdlogproperty"));
        assertEquals("mdlog klog: On", label(d, R.id.mdlog));

        click(d, R.id.gnssLogging);
        // GNSS logging asks for confirmation before switching on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("GNSS logging : On", label(d, R.id.gnssLogging));
    }

    @Test
    public void tcpDumpStopsARunningCaptureAndDropDumpToggles() throws Exception {
        // Setting the property before opening makes the button read STOP. A click then stops the
        // capture, reports "TCP DUMP OK." and resets the label to START.
        SystemProperties.set("net.tcpdumping", "On");
        SysDump d = open();
        assertEquals("TCP DUMP STOP", label(d, R.id.tcpdump));
        click(d, R.id.tcpdump);
        awaitResult("TCP DUMP OK.");
        assertEquals("TCP DUMP START", label(d, R.id.tcpdump));

        click(d, R.id.dropdump);
        // Drop dump switches synchronously through its property, with no dialog.
        assertEquals("On", SystemProperties.get("sys.dropdump.on"));
        assertEquals("TCP DROPDUMP : On", label(d, R.id.dropdump));
    }

    @Test
    public void wifiFirmwareAndBluetoothScoDumpsSwitch() throws Exception {
        SysDump d = open();
        click(d, R.id.wlan_firmware_dump);
        // Wi-Fi firmware dump turns on upload mode in the "sem_wifi" service.
        assertTrue(((SemWifiManager) d.getSystemService("sem_wifi")).isUploadModeEnabled());
        assertEquals("Wi-Fi firmware dump : On", label(d, R.id.wlan_firmware_dump));

        click(d, R.id.bluetooth_sco_dump); // no dbfwPlusScoDump on this host: the property instead
        assertTrue(SystemProperties.getBoolean("persist.bluetooth.scodump", false));
        assertEquals("Bluetooth SCO dump : On", label(d, R.id.bluetooth_sco_dump));
    }

    @Test
    public void brightnessInformationShowsTheDisplayBrightness() throws Exception {
        SysDump d = open();
        click(d, R.id.brightness_info_id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title comes from the brightness_window_title resource. The test checks only the
        // message's prefix, not the brightness value.
        assertEquals(d.getString(R.string.brightness_window_title), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Brightness: "));
    }

    @Test
    public void kernelLogIsCopiedOnlyWhenThereAreTraces() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SysDump d = open();
        // The first click runs with no /data/anr/traces.txt and reports that the log is missing.
        // The second click runs after the file is created and copies it.
        click(d, R.id.kernel_log);
        awaitResult("Kernel Log Not Exist!!");
        Host.file("/data/anr/traces.txt", "traces");
        click(d, R.id.kernel_log);
        awaitResult("Copy success!!");
    }

    @Test
    public void runAndCopyDumpZipsTheDumpstateUnderTheGivenName() throws Exception {
        SysDump d = open();
        long now = System.currentTimeMillis(); // the dump is named by the minute it is looked up in
        // Files are made for this minute and the next, so the lookup still matches if the clock
        // crosses a minute. For example, at 12:59:58 the names end in ...1259 and ...1300 under
        // yyyyMMddHHmm.
        for (long t : new long[] { now, now + 60000 }) {
            Host.file("/data/log/dumpState__" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date(t)) + ".log", "state");
        }
        // The name typed into the prompt's first child EditText becomes the zip name under
        // /sdcard/log. The file must also be non-empty.
        click(d, R.id.run_copy_dump);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(ask).getView()).getChildAt(0)).setText("mylog");
        yes();
        awaitResult("Saved Location:\n/sdcard/log/mylog.zip");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "log/mylog.zip").length() > 0);
    }

    @Test
    public void copyToExternalCopiesTheLogsToTheMountedCard() throws Exception {
        // A temporary directory serves as the card. The first copy runs before any volume is
        // registered and so reports the card unmounted.
        File card = RuntimeEnvironment.getTempDirectory().create("extSdCard").toFile();
        SysDump d = open();
        click(d, R.id.copy_to_external);
        awaitResult("External SD Card UnMounted!!");
        // Registers a mounted removable volume rooted at that directory. The copy then places
        // /data/slog/silent.qmdl at log/silent.qmdl on it.
        shadowOf(d.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("sd", card, card, "SD",
                false, true, false, false, false, 0, UserHandle.SYSTEM, null, "1234-ABCD", Environment.MEDIA_MOUNTED));
        Host.file("/data/slog/silent.qmdl", "cp log");
        click(d, R.id.copy_to_external);
        awaitResult("Copy Success!");
        assertEquals("cp log", read(new File(card, "log/silent.qmdl")));
    }

    @Test
    public void uploadModeAndCpRamLoggingRebootAndForcedCpCrashIsBroadcast() throws Exception {
        // A force_upload of 0x0 reads as Disabled. The fragment's positive button then enables
        // upload mode.
        SystemProperties.set("ro.boot.force_upload", "0x0");
        SysDump d = open();
        assertEquals("Upload Mode Disabled", label(d, R.id.upload_mode));
        click(d, R.id.upload_mode);
        DialogFragment f = (DialogFragment) d.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Enable
        ShadowLooper.idleMainLooper();
        click(d, R.id.cPRamLogging);
        yes();
        // Reasons are kept in request order: the upload-mode reboot first, then the CP RAM logging
        // reboot that was confirmed after it.
        assertEquals(Arrays.asList("forceupload0x5", "cpmem_on"),
                shadowOf(d.getSystemService(PowerManager.class)).getRebootReasons());
        assertEquals(d.getString(R.string.cp_ram_logging_on), label(d, R.id.cPRamLogging));

        click(d, R.id.force_cp_crash);
        yes();
        assertEquals("android_secret_code://CP_RAMDUMP", sent(SMA_CODE).getDataString());
    }

    @Test
    public void wlanAdvancedDebugBroadcastsTheOptionAndScoLoopbackShowsFromMidLevel() throws Exception {
        // This value matches the reboot reason that the MID choice produces above. At this level
        // the SCO loopback button is visible.
        SystemProperties.set("ro.boot.debug_level", "0x494d");
        SysDump d = open();
        click(d, R.id.wlan_advanced_debug);
        // Item index 2 becomes mode 4 in the broadcast and "disc" in the label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Disconnection sysdump
        yes();
        assertEquals(4, sent("com.samsung.android.WLAN_ADVANCED_DEBUG").getIntExtra("mode", -1));
        assertEquals("WLAN ADVANCED DEBUG ( disc )", label(d, R.id.wlan_advanced_debug));

        assertEquals(View.VISIBLE, d.findViewById(R.id.bluetooth_sco_loopback).getVisibility());
        click(d, R.id.bluetooth_sco_loopback); // no configScoLoopback on this host: the failure is logged
        assertTrue(ShadowLog.getLogsForTag("SysDump").stream()
                .anyMatch(l -> l.msg.equals("Fail to Start Bluetooth SCO Loopback")));
    }

    @Test
    public void launchersStartTheirAppOnlyWhereOneAnswers() throws Exception {
        String[] actions = { "com.sec.android.autobench.MAIN", "com.sec.android.app.audiocoredebug.MAIN",
                "com.sec.android.systemaudiodebug.MAIN" };
        int[] ids = { R.id.auto_bench, R.id.audiocore_debug, R.id.systemaudio_debug };
        SysDump d = open();
        // Actions and button ids are paired by index. A click starts nothing until an activity
        // resolves the action, and after that it starts an intent with exactly that action.
        for (int i = 0; i < ids.length; i++) {
            click(d, ids[i]);
            assertEquals(null, shadowOf(d).getNextStartedActivity());
            shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(actions[i]), new ResolveInfo());
            click(d, ids[i]);
            assertEquals(actions[i], shadowOf(d).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void usageHistoryShowsDmVerityAndSwitchableLogAsksBeforeEnabling() throws Exception {
        // A dmverity value of "F" is shown as FULL on the first line of the usage history message,
        // followed by the RKP line.
        SystemProperties.set("ro.config.dmverity", "F");
        SysDump d = open();
        click(d, R.id.uh_inform);
        DialogFragment f = (DialogFragment) d.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(String.valueOf(shadowOf((AlertDialog) f.getDialog()).getMessage()).startsWith("DMVERITY : FULL\nRKP"));

        // The switchable log asks for confirmation first. Confirming sets persist.log.seclevel to
        // "1" and changes the label.
        click(d, R.id.toggle_seclog);
        assertEquals(d.getString(R.string.switchable_log_alert),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        yes();
        assertEquals("1", SystemProperties.get("persist.log.seclevel"));
        assertEquals(d.getString(R.string.switchable_log_enabled), label(d, R.id.toggle_seclog));
    }

    @Test
    public void shutdownBroadcastLowBatteryDumpAndBatteryStatsReset() throws Exception {
        SysDump d = open();
        click(d, R.id.shutdown_broadcast);
        // The shutdown broadcast switches through its property with no dialog.
        assertEquals("On", SystemProperties.get("dev.shutdownbroadcast.on"));
        assertEquals(d.getString(R.string.shutdown_broadcast_on), label(d, R.id.shutdown_broadcast));

        Settings.System.putInt(d.getContentResolver(), "LOW_BATTERY_DUMP_COUNT", 3);
        click(d, R.id.low_battery_dump); // switching on restarts the count
        // The -1 default means that 0 can only come from the reset itself.
        assertEquals(0, Settings.System.getInt(d.getContentResolver(), "LOW_BATTERY_DUMP_COUNT", -1));
        assertEquals("Low battery dump : On", label(d, R.id.low_battery_dump));

        click(d, R.id.batterystats_reset);
        assertEquals("Batterystats reset done.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void code0514OpensTheTmoMenu() throws Exception {
        Host.start();
        // Under the second action, 0514 yields an intent whose boolean "mode" extra is true. In
        // that mode run_dump is hidden and several labels are renamed.
        Intent tmo = Host.dial(SMA_CODE, "0514");
        assertTrue(tmo.getBooleanExtra("mode", false));
        SysDump d = (SysDump) Host.launch(tmo);
        assertEquals(View.GONE, d.findViewById(R.id.run_dump).getVisibility());
        assertEquals("Get Log", label(d, R.id.run_dump_all));
        assertEquals("Copy Log to external sdcard", label(d, R.id.copy_to_external));
        assertEquals("Modem Log : Off", label(d, R.id.silentlog));
    }

    /** The factory starts SysDump with remote (and noti) and drives it by broadcasts; results go back the same way. */
    @Test
    public void remoteModemLogRunIsAnsweredByBroadcast() throws Exception {
        Host.start();
        // Starting with the remote and noti extras makes SysDump announce READY by broadcast.
        SysDump d = (SysDump) Host.launch(new Intent(Host.app(), SysDump.class).putExtra("remote", true).putExtra("noti", true));
        assertNotNull(sent("com.sec.android.app.servicemodeapp.READY"));
        // The run request carries the item name and is sent with the KEYSTRING permission.
        Host.app().sendBroadcast(new Intent("com.sec.android.app.servicemodeapp.sysdump_run")
                .putExtra("what_item", "run_cp_dump"), "com.sec.factory.permission.KEYSTRING");
        ShadowLooper.idleMainLooper();
        Intent res = sent("com.sec.android.app.servicemodeapp.sysdump_res");
        // The reply echoes the item, reports OK and is aimed at this app's package. SysDump then
        // finishes.
        assertEquals("run_cp_dump OK com.sec.android.app.servicemodeapp", res.getStringExtra("what_item") + " "
                + res.getStringExtra("result") + " " + res.getPackage());
        assertTrue(d.isFinishing());
    }

    /** Korean builds open a silent-log-only screen for 638732. */
    @Test
    @Config(instrumentedPackages = "kr") // a fresh sandbox, so SysDump reads ro.csc.country_code anew
    public void code638732ShowsOnlyTheSilentLogInKorea() throws Exception {
        // The country code is set before Host.start and the launch. In the Korean layout, run_dump
        // does not exist at all, so the lookup returns null.
        SystemProperties.set("ro.csc.country_code", "KOREA");
        Host.start();
        SysDump d = (SysDump) Host.launch(Host.dial(SMA_CODE, "638732"));
        assertEquals(null, d.findViewById(R.id.run_dump));
        assertEquals("Silent Log : Off", label(d, R.id.silentlog));
        click(d, R.id.silentlog);
        assertEquals(SilentLogOption.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    /** A ship build asks for OTP; the stand-in refuses every password. */
    @Test
    @Config(instrumentedPackages = "LibOTPSecurity") // a fresh sandbox, so SysDump reads ro.product_ship anew
    public void otpRefusalWritesNothing() throws Exception {
        // Ship builds gate tcpdump behind an OTP prompt whose view is itself the password
        // EditText.
        SystemProperties.set("ro.product_ship", "true");
        SysDump d = open();
        click(d, R.id.tcpdump);
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OTP Authentication", String.valueOf(shadowOf(otp).getTitle()));
        ((EditText) shadowOf(otp).getView()).setText("12345");
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitResult("OTP Authentication Failed!");
        // After the refusal, no OTP auth file may exist.
        assertFalse(new File("/efs/sec_efs/.otp_auth").exists());
    }
}
