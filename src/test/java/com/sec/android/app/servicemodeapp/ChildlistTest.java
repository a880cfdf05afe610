/*
 * Tests the debug preference screens without running a shell: Runtime.getRuntime is mocked
 * statically so that each exec returns a mock Process whose input stream is a byte buffer. run
 * performs one action under that mock and returns what the action wrote to each shell, one shell
 * per line, which the tests compare with the expected commands.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

/** The shell never runs here: its commands would crash the machine. Each is read where the code writes it. */
@RunWith(RobolectricTestRunner.class)
public class ChildlistTest {
    /**
     * One buffer per exec call, kept in the order the shells were started.
     */
    private final List<ByteArrayOutputStream> shells = new ArrayList<>();

    private String run(Runnable action) throws Exception {
        Runtime runtime = mock(Runtime.class);
        // Only exec with one String is stubbed; each such call gets a new mock process and a new
        // buffer.
        when(runtime.exec(anyString())).thenAnswer(call -> {
            Process shell = mock(Process.class);
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            shells.add(in);
            when(shell.getOutputStream()).thenReturn(in);
            return shell;
        });
        // Cleared before each action so the result holds only that action's shells.
        shells.clear();
        // The static mock lasts only while the action runs, so later Runtime calls are real.
        try (MockedStatic<Runtime> host = mockStatic(Runtime.class)) {
            host.when(Runtime::getRuntime).thenReturn(runtime);
            action.run();
        }
        StringBuilder out = new StringBuilder();
        for (ByteArrayOutputStream in : shells) {
            // A newline follows each shell's text, so one command written to one shell reads, for
            // example, "echo c > /proc/sysrq-trigger\n".
            out.append(in).append('\n');
        }
        return out.toString();
    }

    @Test
    public void triggersAndSwitchesSendTheirCommands() throws Exception {
        PreferenceActivity screen = (PreferenceActivity) Host.launch(new Intent(Host.app(), Childlist.class));
        Childlist list = (Childlist) screen;
        Preference error = screen.findPreference("errorFatal");
        assertEquals("echo c > /proc/sysrq-trigger\n", run(() -> list.onPreferenceClick(error)));
        Preference dog = screen.findPreference("watchdog");
        assertEquals("echo wdog > /sys/module/sec_debug/parameters/force_error\n", run(() -> list.onPreferenceClick(dog)));
        Preference sd = screen.findPreference("copytosd");
        // Turning copytosd on creates the cookie file on the external card, and turning it off
        // removes that file.
        assertEquals("echo > /mnt/extSdCard/rdcookie.txt\n", run(() -> list.onPreferenceChange(sd, true)));
        assertEquals("rm /mnt/extSdCard/rdcookie.txt\n", run(() -> list.onPreferenceChange(sd, false)));
        Preference f3 = screen.findPreference("f3tosd");
        assertEquals("/system/bin/diag_mdlog\n", run(() -> list.onPreferenceChange(f3, true)));
        Preference etb = screen.findPreference("etb");
        assertEquals("stop mpdecision\necho 1 > /sys/devices/system/cpu/cpu1/online\necho 0 > /dev/msm_ptm\n"
                + "start mpdecision\n", run(() -> list.onPreferenceChange(etb, false)));
    }

    /** Each subsystem row opens the debug screen with its position. */
    @Test
    public void subsystemRowOpensChildlist() throws Exception {
        SubsystemList screen = (SubsystemList) Host.launch(new Intent(Host.app(), SubsystemList.class));
        ListView rows = screen.getListView();
        assertTrue(Host.text(screen).startsWith("Krait\nModem\nSps\nPwcn\n"));
        // Position 1 is the Modem row, so the next screen gets list1_pressed_item 1.
        rows.performItemClick(null, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Childlist.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("list1_pressed_item", -1));
    }
}
