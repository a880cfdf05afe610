/*
 * Sends CALL_DROP broadcasts carrying one record each and reads the log file they are written to,
 * checking newest-first order, a time stamp before each record and a cap of 40 records. It also
 * checks that code 22553767 opens CallDropLogView, which decodes the records on an eng build and
 * closes at once on a user build here.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallDropTest {
    private static final String LOG = "data/log/CallDropInfoLog.txt";

    @After
    public void tearDown() {
        Host.clean();
    }

    private static void drop(String record) {
        Host.deliver(new Intent("com.android.action.CALL_DROP").putExtra("calldrop_log", record));
    }

    /** Each drop is put before the earlier ones; 22553767 shows them on an eng build. */
    @Test
    public void dropsAreLoggedAndShown() throws Exception {
        File log = Host.file(LOG, "");
        // The file is deleted so the first drop starts a new log.
        log.delete();
        drop("4,-1,310");
        drop("5,2,310,-80,-1,-1,-1,2,10700,9750");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        // The later drop sits first, after a time stamp made of a four-digit field and then
        // two-digit fields, and is kept as sent.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d,5,2,310,-80,.*"));
        assertTrue(lines.get(1), lines.get(1).endsWith(",4,-1,310"));

        ReflectionHelpers.setStaticField(Build.class, "TYPE", "eng");
        Intent intent = Host.dial(Host.SECRET_CODE, "22553767");
        assertEquals(CallDropLogView.class.getName(), intent.getComponent().getClassName());
        String text = Host.text(Host.launch(intent));
        // Record 5,2,310,-80,-1,-1,-1,2,10700,9750 shows RSCP -80, EcIo -1 and TX power -1, and
        // its last two fields are read as UL 10700 then DL 9750.
        assertTrue(text, text.contains("RRC release (pre-emptive release)\n\n----------------------------------------\n"
                + "RSCP: -80    EcIo: -1\nTX power: -1    Multi-RAB: O\nDL/UL channel: 9750/10700\n"));
        assertTrue(text, text.contains("Weak signal (-)\n"));
    }

    /** The file keeps the newest 40 records. */
    @Test
    public void logKeepsForty() throws Exception {
        StringBuilder old = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            old.append("old,").append(i).append('\n');
        }
        File log = Host.file(LOG, old.toString());
        drop("1,7");
        List<String> lines = Files.readAllLines(log.toPath());
        // Forty old lines plus one drop: the new record is first, "old,39" falls off, and "old,38"
        // is last.
        assertEquals(40, lines.size());
        assertTrue(lines.get(0).endsWith(",1,7"));
        assertEquals("old,38", lines.get(39));
    }

    /** On other builds the records stay hidden unless a JIG is on the switch; none is here. */
    @Test
    public void userBuildWithoutJigCloses() throws Exception {
        // Build.TYPE is set before launch because the screen checks it when it opens.
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "user");
        Activity screen = Host.launch(new Intent(Host.app(), CallDropLogView.class));
        assertTrue(screen.isFinishing());
    }
}
