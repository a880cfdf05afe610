/*
 * Exercises the modem-facing screens and one service. These cover dump requests sent to the phone
 * service, the silent-log option, the RTN and total-call-time screens, mode-switch screens and the
 * FTAT modem log dump. Host.start binds the phone service before each test, and one test blocks
 * that binding to check that nothing is sent. Results are read from alert dialogs, toasts, log
 * lines under fixed tags, and activity results. Some work finishes on other threads, so those
 * tests poll: they sleep 50 ms and idle the main looper, up to 200 times (about 10 s).
 */
package com.sec.android.app.servicemodeapp;

import static com.sec.android.app.servicemodeapp.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemProperties;
import android.widget.RadioButton;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModemScreensTest {
    @Before
    public void start() {
        Host.start();
    }

    /**
     * Builds a screen by class name with the given keyString extra, without dialing a code.
     */
    private static Activity open(String cls, String keyString) throws Exception {
        return Host.launch(new Intent().setClassName(Host.app(), cls).putExtra("keyString", keyString));
    }

    /**
     * True only if some log line under the tag equals the text exactly.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(text));
    }

    /** Seconds in the modem's total call time store, little-endian as TotalCallTime reads it. */
    private static void storeCallTime(int seconds) throws Exception {
        // Writes the count as 4 bytes, lowest byte first. For example, 3725 is 0x0E8D, written as
        // 8D 0E 00 00. Each call replaces the file, and /efs is created if it is absent.
        new File("/efs").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/efs/total_call_time")) {
            out.write(new byte[] {(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)});
        }
    }

    @Test
    public void svcDbgDumpSendsTheRequest() throws Exception {
        // Code 746 opens the dump screen. The ramdump click must both show the success dialog and
        // log "Svc dump Success" under the SvcDbgDump tag.
        Activity dump = Host.launch(Host.dial(Host.SECRET_CODE, "746"));
        click(dump, R.id.ramdump);
        assertEquals("send EVENT RAMDUMP success!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(logged("SvcDbgDump", "Svc dump Success"));
        // With TYPE "1", the dialog names a /data/main_ log. The expected name reads the static
        // svcdbgdump_time after the launch, so it matches the name the screen used.
        dump = Host.launch(new Intent(Host.app(), Svc_Dbg_Dump.class).putExtra("TYPE", "1"));
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .endsWith("/data/main_" + Svc_Dbg_Dump.svcdbgdump_time + ".log"));
    }

    @Test
    public void silentLogSprdOptionSendsTheChoiceAndCloses() throws Exception {
        Activity option = Host.launch(new Intent(Host.app(), SilentLogSprdOption.class));
        // Row 2 of the option dialog sends the CP2 choice, which the log line confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertTrue(logged("SilentLogSprdOption", "SendData_Silentlog_CP2 Success"));
        // The screen finishes on another thread. The loop waits up to about 10 s before the result
        // code is checked for RESULT_OK.
        for (int i = 0; i < 200 && !option.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(option).getResultCode());
    }

    /** Before the phone service is bound, a dump screen's request is not sent, and the screen stays. */
    @Test
    public void dumpScreensSendNothingWhileThePhoneServiceIsUnbound() throws Exception {
        // Only the first of the two service names is made unbindable. Each of the three screens
        // must then log "mServiceMessenger is null" under its own tag instead of sending its
        // request.
        shadowOf(Host.app()).declareComponentUnbindable(new ComponentName("com.sec.phone", "com.sec.phone.SecPhoneService"));
        click(Host.launch(Host.dial(Host.SECRET_CODE, "745")), R.id.dpram_dump);
        click(Host.launch(Host.dial(Host.SECRET_CODE, "746")), R.id.ramdump);
        Host.launch(new Intent(Host.app(), SilentLogSprdOption.class));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertTrue(logged("SvcDbgDump", "mServiceMessenger is null") && logged("RilDump", "mServiceMessenger is null")
                && logged("SilentLogSprdOption", "mServiceMessenger is null"));
    }

    @Test
    public void rtnShowsTheModemCounters() throws Exception {
        // 3725 s is 1 h 2 m 5 s. The RTN screen shows only hours and minutes, so it reads "1H
        // :2M".
        storeCallTime(3725);
        Activity rtn = open(RTN_View.class.getName(), "RTN");
        assertTrue(Host.text(rtn), Host.text(rtn).contains("Total Call Time :1H :2M"));
    }

    @Test
    public void resetTotalCallTimeZeroesWhatTotalCallTimeShows() throws Exception {
        // The same stored count shows " 1 h 2 m 5 s" in TotalCallTime. After the reset, reached
        // through the same code with the property now false, TotalCallTime opened directly shows
        // all zeros. This proves the reset writes the store that TotalCallTime reads.
        storeCallTime(3725);
        SystemProperties.set("CscFeature_RIL_EnableTotalCallTime", "true");
        assertTrue(Host.text(Host.launch(Host.dial(Host.SECRET_CODE, "22558463"))).contains(" 1 h 2 m 5 s"));
        SystemProperties.set("CscFeature_RIL_EnableTotalCallTime", "false");
        assertTrue(Host.text(Host.launch(Host.dial(Host.SECRET_CODE, "22558463"))).contains("Reset complete."));
        assertTrue(Host.text(open(TotalCallTime.class.getName(), "22558463")).contains(" 0 h 0 m 0 s"));
    }

    @Test
    public void modemUiTdAndSglteChangeTheMode() throws Exception {
        // Two different modemui screens: the TD test-mode-off button reports a dual-mode change,
        // and the SGLTE mode button asks for a reboot.
        click(open("com.sec.android.app.modemui.activities.PhoneUtil_TD", "7284"), R.id.button_testmode_off);
        assertEquals("DUAL MODE CHANGED", ShadowToast.getTextOfLatestToast());
        click(open("com.sec.android.app.modemui.activities.PhoneUtil_SGLTE", "7284"), R.id.sglte_mode);
        assertEquals("Band Setting is changed.\nPlease reboot the device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modemTaskTdChangesCpAndDualMode() throws Exception {
        // The boot-modem property is set before the screen opens. The CP change button must then
        // report "CP2 CHANGE DONE".
        SystemProperties.set("persist.radio.boot.modem", "1");
        Activity td = open("com.sec.android.modem.task.modeswitch.PhoneUtil_TD", "7284");
        click(td, R.id.button_cpchange);
        assertEquals("CP2 CHANGE DONE", ShadowToast.getTextOfLatestToast());
        click(td, R.id.button_dualmodeon);
        assertEquals("DUAL MODE CHANGED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prevail2SprShowsTheSioModeTheModemHolds() throws Exception {
        String cls = "com.sec.android.modem.task.modeswitch.PhoneUtil_Prevail2SPR";
        // The UART row starts out checked. After usb_name is clicked, a fresh screen opens with
        // usb_name checked, so the choice is read back on open rather than kept in the earlier
        // activity.
        Activity sio = open(cls, "7284");
        assertTrue(((RadioButton) sio.findViewById(R.id.uart_modem)).isChecked());
        click(sio, R.id.usb_name);
        assertTrue(((RadioButton) open(cls, "7284").findViewById(R.id.usb_name)).isChecked());
    }

    @Test
    public void ftatDumpGetsTheModemLog() throws Exception {
        // The service is created first, and the looper idles so its setup runs. onStartCommand is
        // then called by hand with the file name, and the success toast is polled for, as above.
        FTATDumpService service = Robolectric.buildService(FTATDumpService.class,
                new Intent().putExtra("FILENAME", "ftat")).create().get();
        ShadowLooper.idleMainLooper();
        service.onStartCommand(new Intent().putExtra("FILENAME", "ftat"), 0, 1);
        for (int i = 0; i < 200 && !ShadowToast.showedToast("Get modem log done - success"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.showedToast("Get modem log done - success"));
    }
}
