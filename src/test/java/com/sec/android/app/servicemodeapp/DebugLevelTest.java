/*
 * Drives the debug-level screens through Robolectric and checks what each one does: the level
 * dialog's checked row and the reboot it asks for, the CP and SSR ramdump buttons, and the dialog
 * that lists log files. Screens are opened by class or by dialing a code through Host. Results are
 * read back from the PowerManager shadow's recorded reboot reasons, from system properties and
 * from dialog text. After each test, the files laid out under /data are removed so that one test's
 * entries do not show up in another.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugLevelTest {
    /**
     * Host.clean deletes only what Host.file created, deepest paths first, so folders that were
     * already there stay in place.
     */
    @After
    public void tearDown() {
        Host.clean();
    }

    /**
     * Reboot reasons pile up on this service's shadow, so they are read from the same application
     * the screens were launched in.
     */
    private static PowerManager power() {
        return Host.app().getSystemService(PowerManager.class);
    }

    /** /proc/dump_enable is the kernel's: absent here it reads as Low; a pick reboots. */
    @Test
    public void pickLevelReboots() throws Exception {
        // launch builds the activity and idles the main looper, so the level dialog is already
        // showing when the next line reads it.
        Activity screen = Host.launch(new Intent(Host.app(), DebugLevel.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Row 2 is the row checked when the kernel file cannot be read, which the test's doc names
        // Low.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // Picking row 0 must produce exactly one reboot, with the reason string checked below, and
        // must finish the screen.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(Arrays.asList("DebugLevel - rebootDevice"), shadowOf(power()).getRebootReasons());
        assertTrue(screen.isFinishing());
    }

    /** 66336 opens CPDebugLevel: the CP button reboots into the other level, SSR flips its property. */
    @Test
    public void code66336TogglesCpAndSsrRamdump() throws Exception {
        // With 0x55FF set, the CP button reads "CP ramdump Off" and its click reboots with
        // "cpdebug0x5500". The next test covers the other direction, which reboots with
        // "cpdebug0x55FF".
        SystemProperties.set("ro.boot.cp_debug_level", "0x55FF");
        SystemProperties.set("persist.sys.ssr.enable_ramdumps", "1");
        // dial returns the started activity's intent, or null. Checking the class first shows that
        // the code is routed to CPDebugLevel before any screen is built.
        Intent intent = Host.dial(Host.SECRET_CODE, "66336");
        assertEquals(CPDebugLevel.class.getName(), intent.getComponent().getClassName());
        Activity screen = Host.launch(intent);
        Button cp = screen.findViewById(R.id.bt_cp_debug);
        Button ssr = screen.findViewById(R.id.bt_ssr_ramdump_debug);
        assertEquals("CP ramdump Off", cp.getText().toString());
        assertEquals("SSR RAMDUMP ON", ssr.getText().toString());
        cp.performClick();
        assertEquals(Arrays.asList("cpdebug0x5500"), shadowOf(power()).getRebootReasons());
        // The SSR click changes the property from "1" to "0" and relabels its button on the same
        // screen.
        ssr.performClick();
        assertEquals("0", SystemProperties.get("persist.sys.ssr.enable_ramdumps"));
        assertEquals("SSR RAMDUMP OFF", ssr.getText().toString());
    }

    /**
     * This test sets neither property. The CP button then offers "On" and reboots with
     * "cpdebug0x55FF", and the SSR button is GONE.
     */
    @Test
    public void cpRamdumpOffTurnsOnAndSsrUnsetIsHidden() throws Exception {
        Activity screen = Host.launch(new Intent(Host.app(), CPDebugLevel.class));
        Button cp = screen.findViewById(R.id.bt_cp_debug);
        assertEquals("CP ramdump On", cp.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.bt_ssr_ramdump_debug).getVisibility());
        cp.performClick();
        assertEquals(Arrays.asList("cpdebug0x55FF"), shadowOf(power()).getRebootReasons());
    }

    /** LogFileList lists every name under /data. */
    @Test
    public void logFileListShowsAllNames() throws Exception {
        // Each name must be followed by a newline in the dialog message, so the check expects one
        // name per line among the other entries of /data.
        Host.file("/data/h5-a.log", "a");
        Host.file("/data/h5-b.log", "b");
        Host.launch(new Intent(Host.app(), LogFileList.class));
        String names = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(names, names.contains("h5-a.log\n") && names.contains("h5-b.log\n"));
    }
}
