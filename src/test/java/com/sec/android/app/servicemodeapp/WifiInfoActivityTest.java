/*
 * Runs WifiInfoActivity against Robolectric's Wi-Fi, connectivity and power shadows. Each test
 * sets up connection or scan data, launches its own screen, sends the system broadcasts the screen
 * listens for, and then reads back the shown text, a file, a toast or the wake lock. Host.clean
 * runs after every test, failed ones included.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiInfoActivityTest {
    @After
    public void tearDown() {
        Host.clean();
    }

    /**
     * WifiManager of the application context, whose shadow each test fills with connection info,
     * scan results and the enabled flag.
     */
    private static WifiManager wifi() {
        return Host.app().getSystemService(WifiManager.class);
    }

    /** A connected 5 GHz AP at 11 Mbps: channel from the frequency, CCK from the speed, b shown as a. */
    @Test
    public void showsTheLink() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setLinkSpeed(11);
        shadowOf(info).setRssi(-60);
        shadowOf(wifi()).setConnectionInfo(info);
        // Same BSSID as the connection, and the expected WSEC line is this entry's capabilities.
        ScanResult ap = new ScanResult();
        ap.SSID = "lab";
        ap.BSSID = "00:11:22:33:44:55";
        ap.capabilities = "[WPA2-PSK-CCMP]";
        shadowOf(wifi()).setScanResults(Arrays.asList(ap));
        wifi().setWifiEnabled(true);
        Activity screen = Host.launch(new Intent(Host.app(), WifiInfoActivity.class));
        // The connection info alone does not make the screen show connected; the state changes
        // only when the network-state broadcast below arrives.
        assertTrue(Host.text(screen).contains("State: DISCONNECTED\n"));
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Host.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        ShadowLooper.idleMainLooper();
        String text = Host.text(screen);
        // 5180 MHz gives channel (5180 - 5000) / 5 = 36.
        for (String line : new String[] {"State: CONNECTED", "BSS CH: 36  [ Frequency : 5180MHz ]",
                "WSEC: [WPA2-PSK-CCMP]", "RSSI: -60", "Modulation: CCK", "TX: 17dBm", "Link Speed: 11Mbps",
                "NETWORK: 802.11a"}) {
            // Matching each line with its newline keeps a prefix from passing: "RSSI: -60" would
            // not match a line reading "RSSI: -600".
            assertTrue(line + " in " + text, text.contains(line + "\n"));
        }
    }

    /** Turning power save off writes '0', resets Wi-Fi and turns it back on once it is off. */
    @Test
    public void powerSaveToggleResetsWifi() throws Exception {
        File psm = Host.file("/data/misc/conn/.psm.info", "1");
        wifi().setWifiEnabled(true);
        Activity screen = Host.launch(new Intent(Host.app(), WifiInfoActivity.class));
        screen.findViewById(R.id.powersavemode_button).performClick();
        assertEquals("0", new String(Files.readAllBytes(psm.toPath())));
        assertFalse(wifi().isWifiEnabled());
        assertEquals("WiFi reset to apply psm off", ShadowToast.getTextOfLatestToast());
        // The test expects Wi-Fi to come back on only after this disabled-state broadcast, which
        // is why it is still off at the checks above.
        Host.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(wifi().isWifiEnabled());
        // the screen already held its wake lock; leaving the screen lets it go
        ((WifiInfoActivity) screen).onPause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** An address that ping would read as an option is refused. */
    @Test
    public void pingRefusesAnOption() throws Exception {
        Activity screen = Host.launch(new Intent(Host.app(), WifiInfoActivity.class));
        ((EditText) screen.findViewById(R.id.ping_addr)).setText("-f");
        screen.findViewById(R.id.ping_test).performClick();
        TextView result = screen.findViewById(R.id.ip_ping_result);
        // Polls at most 50 times with 20 ms real sleeps, about one second, since idling the looper
        // alone does not let real time pass; the loop stops as soon as the text no longer starts
        // with Waiting.
        for (int i = 0; i < 50 && result.getText().toString().startsWith("Waiting"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Fail: IP addr not reachable", result.getText().toString());
    }
}
