package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** TESTMODE opens TerminalMode only for sales code CTC, so the receiver's intent is built here. */
@RunWith(RobolectricTestRunner.class)
public class TerminalModeTest {
    /**
     * Fresh screen for each test, set by start.
     */
    private Activity tm;

    @Before
    public void start() throws Exception {
        Host.start();
        tm = Host.launch(new Intent(Host.app(), TerminalMode.class).putExtra("keyString", "TESTMODE")
                .putExtra("secondary", 1000));
    }

    /**
     * Sends only key-down events and idles the main looper after each one, so the reply to one key
     * is handled before the next key goes out or any text is read.
     */
    private void press(int... keys) {
        for (int key : keys) {
            tm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pagesFollowKeysAndFocus() {
        assertTrue(Host.text(tm), Host.text(tm).contains("MODE 01 SUB 00\nPAGE TOP\n"));
        press(KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Host.text(tm), Host.text(tm).contains("PAGE 3\n[1] PAGE 31\n[2] PAGE 32 *\n"));
        // Enter appends the digit '1' plus the focus, here '2', so the page becomes 32.
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.text(tm), Host.text(tm).contains("PAGE 32\n"));
    }

    @Test
    public void code002OnLineTwoRebootsInTestMode() {
        press(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0);
        PowerManager pm = (PowerManager) tm.getSystemService(Context.POWER_SERVICE);
        // No reboot after the first two digits; only the third completes the code.
        assertEquals(0, shadowOf(pm).getTimesRebooted());
        press(KeyEvent.KEYCODE_2);
        assertEquals(1, shadowOf(pm).getTimesRebooted());
    }

    /** A modem reply that comes after the screen is left does not keep polling; coming back polls again. */
    @Test
    public void pollingStopsWhileLeftAndStartsOnReturn() throws Exception {
        // Built here rather than by start, so the test holds the controller and can pause and
        // resume the screen; setup takes it up to resumed.
        ActivityController<TerminalMode> run = Robolectric.buildActivity(TerminalMode.class,
                new Intent(Host.app(), TerminalMode.class).putExtra("keyString", "TESTMODE")).setup();
        Handler handler = run.get().mHandler;
        run.pause();
        handler.obtainMessage(1008, new AsyncResult(null, new byte[0], null)).sendToTarget();
        // Advances the clock one second so any delayed message would come due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(handler.hasMessages(1001));
        run.resume();
        assertTrue(handler.hasMessages(1001));
    }

    @Test
    public void backSendsSecondaryTestOffAndEnds() {
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(tm.isFinishing());
        assertEquals("Secondary test completed", ShadowToast.getTextOfLatestToast());
    }
}
