/*
 * Drives the RIL dump screen that code 745 opens. It covers the dump buttons, the log viewer they
 * enable, copying dumps to the SD card, the password-protected NV actions, the state toggles and
 * the buttons that start screens or send broadcasts. setUp binds the phone service and dials a
 * fresh screen before each test. The helpers click, idle the main looper and return the latest
 * dialog's message. File names are built from Sec_Ril_Dump.getRilDumpTime(), so the tests use the
 * same names the screen writes. The viewer reads its file on another thread, so viewer tests poll
 * for the text to change.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecRilDumpTest {
    /**
     * The screen each test works on, rebuilt in start() before every test.
     */
    private Activity dump;

    @Before
    public void start() throws Exception {
        Host.start();
        dump = Host.launch(Host.dial(Host.SECRET_CODE, "745"));
    }

    /**
     * Returns "" only if no dialog has been shown yet. Otherwise it returns the latest dialog's
     * message, which belongs to an earlier click if this click showed no dialog.
     */
    private String click(int id) {
        dump.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Requires the latest dialog's view to be an EditText. It types the text, presses OK, and
     * returns the message of whichever dialog is latest afterwards.
     */
    private String answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private String label(int id) {
        return ((TextView) dump.findViewById(id)).getText().toString();
    }

    /** Waits for the viewer's reading thread to replace the log text it showed. */
    private static String read(Activity viewer, String shown) throws Exception {
        // Polls every 20 ms, up to 250 times (about 5 s). It returns the current text even if it
        // never changed, so a timeout shows up in the caller's assertion.
        TextView log = viewer.findViewById(R.id.ril_log);
        for (int i = 0; i < 250 && log.getText().toString().equals(shown); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return log.getText().toString();
    }

    @Test
    public void rilDumpWritesTheLogThatViewLogShows() throws Exception {
        // The stamp is read before the clicks. logcat_radio's dialog names
        // /data/log/ril_<stamp>.log and enables view_log. The log's first request ends with stamp
        // characters 4-5 and 6-7 read as decimal and printed in hex; for example, "11" and "25"
        // become "0B 19".
        String stamp = Sec_Ril_Dump.getRilDumpTime();
        click(R.id.ipcdump_bin);
        click(R.id.clear_log);
        assertTrue(click(R.id.logcat_radio).endsWith("/data/log/ril_" + stamp + ".log"));
        assertTrue(dump.findViewById(R.id.view_log).isEnabled());
        dump.findViewById(R.id.view_log).performClick();
        Activity viewer = Host.launch(shadowOf(dump).getNextStartedActivity());
        String log = read(viewer, "");
        assertTrue(log, log.startsWith("what=1008 request=07 02 00 08 " + String.format("%02X %02X",
                Integer.parseInt(stamp.substring(4, 6)), Integer.parseInt(stamp.substring(6, 8)))));
    }

    @Test
    public void ipcDumpsWriteLogAndBin() throws Exception {
        // The ipcdump_log dialog names the session's log and enables its view button.
        assertTrue(click(R.id.ipcdump_log).endsWith("/data/log/ipcdump_" + Sec_Ril_Dump.getRilDumpTime() + ".log"));
        assertTrue(dump.findViewById(R.id.view_ipcdump_log).isEnabled());
        // the bin holds the two 8-byte requests served so far
        assertTrue(click(R.id.ipcdump_bin).startsWith("File size : 16Bytes"));
        // dpram_dump reports a fixed path.
        assertEquals("DPram_dump Success path :: /data/log/dpram_dump", click(R.id.dpram_dump));
    }

    @Test
    public void viewerPagesBy7000Bytes() throws Exception {
        try (FileWriter out = new FileWriter("/data/log/ril_" + Sec_Ril_Dump.getRilDumpTime() + ".log")) {
            for (int i = 0; i < 1000; i++) {
                out.write(String.format("line %04d\n", i));
            }
        }
        Activity viewer = Host.launch(new Intent(Host.app(), ViewRilLog.class).putExtra("key", "ViewRilLog"));
        String first = read(viewer, "");
        assertTrue(first.startsWith("line 0000\n") && first.contains("line 0698\n") && !first.contains("line 0701"));
        // Menu item 4 pages forward. The second page holds the remaining lines from 0700 on, and
        // paging again reports the last page.
        viewer.onOptionsItemSelected(new RoboMenuItem(4));
        String second = read(viewer, first);
        assertTrue(second, second.contains("line 0701\n") && !second.contains("line 0100\n"));
        viewer.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals("This page is Last", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** A read error in the viewer's reading thread is reported in a dialog. */
    @Test
    public void viewerReportsAReadError() throws Exception {
        // the log opens, but reading it fails: the process's own memory at address 0 reads as EIO
        Path log = Paths.get("/data/log/ril_" + Sec_Ril_Dump.getRilDumpTime() + ".log");
        // The link is deleted in finally, so later tests that open this log name do not hit
        // /proc/self/mem. The loop polls for about 5 s for the error dialog.
        Files.deleteIfExists(log);
        Files.createSymbolicLink(log, Paths.get("/proc/self/mem"));
        String shown = "";
        try {
            Host.launch(new Intent(Host.app(), ViewRilLog.class).putExtra("key", "ViewRilLog"));
            for (int i = 0; i < 250 && !shown.equals("File open fail!"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                shown = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
        } finally {
            Files.delete(log);
        }
        assertEquals("File open fail!", shown);
    }

    /** Copy to SD card reports success only when all three of the session's dumps were copied. */
    @Test
    public void copyToSdcardReportsAMissingDump() throws Exception {
        // With this property set to mounted, the copy goes ahead. Without it, as in
        // launchersBroadcastsAndCopyCheck, the screen reports the card unmounted.
        SystemProperties.set("EXTERNAL_STORAGE_STATE", "mounted");
        String stamp = Sec_Ril_Dump.getRilDumpTime();
        try {
            // Each dump is written under /data/log with its own name as content, and an empty
            // target is laid out under /sdcard first. Once the .bin dump is deleted, the same
            // click reports an exception instead of success.
            for (String name : new String[] {"ril_" + stamp + ".log", "ipcdump_" + stamp + ".log", "ipcdump_" + stamp + ".bin"}) {
                Host.file("/data/log/" + name, name);
                Host.file("/sdcard/" + name, "");
            }
            assertEquals("Copy Success!!", click(R.id.copy_to_sdcard));
            new File("/data/log/ipcdump_" + stamp + ".bin").delete();
            assertEquals("exception error!!", click(R.id.copy_to_sdcard));
        } finally {
            // The files and folders laid out for both sides are removed even if an assertion
            // fails.
            Host.clean();
        }
    }

    @Test
    public void nvBackupAndDeleteNeedTheirPasswords() {
        // 3352225 is rejected for backup with a toast but accepted for delete, and backup takes
        // 873283. Each answer fills the dialog opened by the click just before it.
        click(R.id.nv_backup);
        answer("3352225");
        assertEquals("Invalid password!!", ShadowToast.getTextOfLatestToast());
        click(R.id.nv_backup);
        assertEquals("NV BACKUP Success", answer("873283"));
        click(R.id.nv_delete);
        assertEquals("NV DELETE Success", answer("3352225"));
    }

    @Test
    public void storeEfsDataCopiesTheNvLogBehindItsPassword() throws Exception {
        // A source nv.log and an empty target under /mnt/sdcard/log are laid out. After the
        // password, the target must hold the source's exact bytes.
        Host.file("/efs/nv.log", "nv history");
        File copy = Host.file("/mnt/sdcard/log/nv.log", "");
        try {
            click(R.id.store_efsdata);
            assertTrue(answer("3372679").endsWith("COPY TO SDCARD(/sdcard/log/..) DONE!!"));
            assertEquals("nv history", new String(Files.readAllBytes(copy.toPath())));
        } finally {
            Host.clean();
        }
    }

    @Test
    public void togglesShowTheStateTheyStored() {
        SystemProperties.set("gsm.operator.numeric", "310260");
        // The toggles are checked with a com.android.phone package installed on the screen's
        // package manager, whose data folder sits beside this app's.
        PackageInfo phone = new PackageInfo();
        phone.packageName = "com.android.phone";
        phone.applicationInfo = new ApplicationInfo();
        phone.applicationInfo.packageName = phone.packageName;
        phone.applicationInfo.dataDir = dump.getDataDir().getPath() + "-phone";
        shadowOf(dump.getPackageManager()).installPackage(phone);
        // Each click must leave its stored state visible. The dormancy label reads Enabled,
        // apn_edit sets the property to "true", and the recovery answer of 5 adds "\n5min" to its
        // label. The apn_edit label is checked last, after the other dialogs.
        click(R.id.dbg_state);
        assertEquals("Disable Fast Dormancy (Current State : Enabled)", label(R.id.dbg_state));
        click(R.id.apn_edit);
        assertEquals("true", SystemProperties.get("ril.ipversion.editable"));
        click(R.id.dataRecovery_state);
        assertTrue(answer("5").endsWith("will set to 5min"));
        assertTrue(label(R.id.dataRecovery_state).contains("\n5min"));
        assertEquals("APN IP Version Edit (Current State : Enabled)", label(R.id.apn_edit));
    }

    @Test
    public void launchersBroadcastsAndCopyCheck() {
        // No storage property is set in this test, so the copy reports unmounted. view_apn must
        // start ViewApnInfo.
        assertEquals("External SD Card UnMounted!!", click(R.id.copy_to_sdcard));
        click(R.id.view_apn);
        assertEquals(ViewApnInfo.class.getName(), shadowOf(dump).getNextStartedActivity().getComponent().getClassName());
        click(R.id.mms_provisioning);
        click(R.id.csc_compare);
        // Presses the negative button of the dialog csc_compare opened, then the positive button
        // of whatever dialog is latest after that. The last broadcast must be a factory reset with
        // factory=true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        java.util.List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        // The MMS provisioning broadcast must be the first one this test sends.
        assertEquals("MmsProvisioning", sent.get(0).getStringExtra("key"));
        assertEquals("android.intent.action.SEC_FACTORY_RESET", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("factory", false));
    }
}
