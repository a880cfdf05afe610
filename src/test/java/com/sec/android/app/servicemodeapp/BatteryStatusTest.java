/*
 * Covers the battery status screen opened by code 0228 and the BatteryRead screen. Readings come
 * either from files written under the working folder through Host.file, or, for sysfs paths that
 * the host can't lay out, from mocked FileReader and BufferedReader construction that makes every
 * reader return a set line. Host.clean runs after each test.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusTest {
    @After
    public void tearDown() {
        Host.clean();
    }

    /** 0228 opens the values; the device's sysfs files are absent here, so each reads 0. */
    @Test
    public void code0228ShowsValuesQuickStartAndRightKey() throws Exception {
        Host.start();
        // Dialing 0228 as a secret code resolves to BatteryStatus.
        Intent intent = Host.dial(Host.SECRET_CODE, "0228");
        assertEquals(BatteryStatus.class.getName(), intent.getComponent().getClassName());
        Activity screen = Host.launch(intent);
        String text = Host.text(screen);
        assertTrue(text, text.contains(" Voltage:  0.0 (mV)\n") && text.contains(" Temperature: 0.0 ('C)\n")
                && text.contains(" Level: 0 (%)\n"));

        // Quick start takes a wake lock, which stays held until onPause releases it.
        screen.findViewById(R.id.quickstart).performClick();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The right key moves on to ServiceModeApp, passing the same code 0228 as keyString.
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServiceModeApp.class.getName(), next.getComponent().getClassName());
        assertEquals("0228", next.getStringExtra("keyString"));
        ((BatteryStatus) screen).onPause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A temperature below zero keeps its sign before the whole degrees, not before the tenths. */
    @Test
    public void negativeTemperatureShowsItsSignOnce() throws Exception {
        Activity screen = Host.launch(Host.dial(Host.SECRET_CODE, "0228"));
        // Each pair is the raw tenths reading and the shown text: -53 gives -5.3, and -5 gives
        // -0.5, the case where the whole part is 0 and its minus sign must still appear once.
        for (String[] reading : new String[][] {{"-53", "-5.3"}, {"-5", "-0.5"}}) {
            // The sysfs files can't be laid out on this host, so each reader is served the reading.
            try (MockedConstruction<FileReader> files = mockConstruction(FileReader.class);
                    MockedConstruction<BufferedReader> lines = mockConstruction(BufferedReader.class,
                            (reader, context) -> when(reader.readLine()).thenReturn(reading[0]))) {
                // Idling half a second runs the screen's periodic update while the mocks are
                // active; an update after the try block would use real readers.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            }
            String text = Host.text(screen);
            assertTrue(text, text.contains(" Temperature: " + reading[1] + " ('C)\n"));
        }
    }

    /** Runs BatteryRead until its first reading (a second after it starts), then closes it. */
    private static Activity readBattery() throws Exception {
        // setup takes the screen through resume, the 1300 ms sleep passes the one-second first
        // reading, and idling the main looper puts that reading on screen before destroy.
        ActivityController<BatteryRead> run = Robolectric.buildActivity(BatteryRead.class).setup();
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();
        run.destroy();
        return run.get();
    }

    /** BatteryRead reads its three files (relative to the working folder, / on the device) each second. */
    @Test
    public void batteryReadShowsReadings() throws Exception {
        Host.file("sys/class/power_supply/battery/batt_therm", "812\n");
        Host.file("sys/class/power_supply/battery/batt_adc_comp", "2950\n");
        Host.file("sys/class/power_supply/battery/batt_voltage_comp", "3850\n");
        Activity screen = readBattery();
        assertEquals("812", ((TextView) screen.findViewById(R.id.them_val)).getText().toString());
        assertEquals("2950", ((TextView) screen.findViewById(R.id.vbatt_val)).getText().toString());
        // 3850 becomes "3.85 V" and, in the next test, a missing file becomes "0.0 V", so the
        // value is printed as volts with no fixed number of decimals.
        assertEquals("3.85 V", ((TextView) screen.findViewById(R.id.bat_level_val)).getText().toString());
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** An empty or missing file shows nothing, and a missing voltage shows 0. */
    @Test
    public void batteryReadShowsEmptyAndMissingFilesAsNoReading() throws Exception {
        // Only the empty temperature file is written; the other two files stay absent.
        Host.file("sys/class/power_supply/battery/batt_therm", "");
        Activity screen = readBattery();
        assertEquals("", ((TextView) screen.findViewById(R.id.them_val)).getText().toString());
        assertEquals("0.0 V", ((TextView) screen.findViewById(R.id.bat_level_val)).getText().toString());
    }
}
