/*
 * Checks the small settings screens and the secret codes that open them or act with no screen.
 * Each test launches an activity or dials a code through Host, then clicks a button, checkbox or
 * dialog. It then reads back the stored result: broadcasts, default shared preferences,
 * Settings.System values, system properties or the latest toast. Codes that do their work with no
 * screen make Host.dial return null, so their side effects are the only thing checked. Only
 * setupWizardSkipToggles calls Host.start first.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /** 3214789 opens GCF mode: its state is broadcast at start and on each toggle. */
    @Test
    public void code3214789TogglesGcfMode() throws Exception {
        Intent intent = Host.dial(Host.SECRET_CODE, "3214789");
        // The dialled code must resolve to GcfModeSettings before the screen is launched from that
        // intent.
        assertEquals(GcfModeSettings.class.getName(), intent.getComponent().getClassName());
        Activity screen = Host.launch(intent);
        Button mode = screen.findViewById(R.id.gcf_mode);
        // The button starts disabled, and one click flips both its label and the mode.
        assertEquals("Gcf Mode Disabled", mode.getText().toString());
        mode.performClick();
        assertEquals("Gcf Mode Enabled", mode.getText().toString());
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        // Broadcasts are read from the end of the list. The last one is the click's "enabled"
        // message, and the one before it is the "disabled" state sent at start. Both carry key
        // gcf_mode.
        assertEquals("com.sec.android.app.GCF_MODE_ACTION", sent.get(sent.size() - 1).getAction());
        assertEquals("gcf_mode", sent.get(sent.size() - 1).getStringExtra("key"));
        assertEquals("disabled", sent.get(sent.size() - 2).getStringExtra("mode"));
        assertEquals("enabled", sent.get(sent.size() - 1).getStringExtra("mode"));
    }

    /** The skip flag lives in the phone process's preferences. */
    @Test
    public void setupWizardSkipToggles() throws Exception {
        Host.start();
        // Launched by class rather than by code, and it reuses the gcf_mode button id for its
        // single toggle.
        Activity screen = Host.launch(new Intent(Host.app(), SetupWizardSkip.class));
        Button skip = screen.findViewById(R.id.gcf_mode);
        assertEquals("Setup Wizard Skip : Disabled", skip.getText().toString());
        skip.performClick();
        assertEquals("Setup Wizard Skip : Enabled", skip.getText().toString());
        // The default is false, so only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Host.app()).getBoolean("setup_wizard_skip", false));
    }

    /** OK stores the offload choice and the logging box; 4433366335623 flips the logging alone. */
    @Test
    public void wifiOffloadSettings() throws Exception {
        Activity screen = Host.launch(new Intent(Host.app(), HiddenmenuWifiOffload.class));
        RadioButton off = screen.findViewById(R.id.radio_hiddenmenu_offload_off);
        CheckBox logging = screen.findViewById(R.id.offload_logging);
        // With nothing stored, the screen defaults to offload on and logging off.
        assertTrue(((RadioButton) screen.findViewById(R.id.radio_hiddenmenu_offload_on)).isChecked());
        assertFalse(logging.isChecked());
        off.performClick();
        logging.setChecked(true);
        screen.findViewById(R.id.ok_button).performClick();
        // OK with offload off and logging ticked writes wifi_use_intelligent_mode 0 and
        // wifi_offload_monitoring 1. The default of -1 tells a missing value apart from 0.
        assertEquals(0, Settings.System.getInt(screen.getContentResolver(), "wifi_use_intelligent_mode", -1));
        assertEquals(1, Settings.System.getInt(screen.getContentResolver(), "wifi_offload_monitoring", -1));
        // The confirming toast uses the offload_disabled_txt string resource.
        assertEquals(screen.getString(R.string.offload_disabled_txt), ShadowToast.getTextOfLatestToast());

        // Code 4433366335623 opens nothing. Each dial inverts wifi_offload_monitoring alone, so it
        // goes from 1 to 0 and then back to 1.
        assertNull(Host.dial(Host.SECRET_CODE, "4433366335623"));
        assertEquals(0, Settings.System.getInt(screen.getContentResolver(), "wifi_offload_monitoring", -1));
        Host.dial(Host.SECRET_CODE, "4433366335623");
        assertEquals(1, Settings.System.getInt(screen.getContentResolver(), "wifi_offload_monitoring", -1));
    }

    /** 773738 shows the silent reset counts from their properties, "0" where unset, under either action. */
    @Test
    public void code773738ToastsResetCounts() {
        // Only the silent-reset property is set, so the PDP count comes out as "0".
        SystemProperties.set("persist.radio.silent-reset", "3");
        assertNull(Host.dial(Host.SECRET_CODE, "773738"));
        // Under the first action the toast names both counts. Under the second action only the
        // silent count is shown.
        assertEquals("Silent R Count = 3, PDP R Count = 0", ShadowToast.getTextOfLatestToast());
        assertNull(Host.dial("com.samsung.android.action.SECRET_CODE", "773738"));
        assertEquals("Silent R Count = 3", ShadowToast.getTextOfLatestToast());
        // Setting the property to empty still yields a count of "0".
        SystemProperties.set("persist.radio.silent-reset", "");
        Host.dial("com.samsung.android.action.SECRET_CODE", "773738");
        assertEquals("Silent R Count = 0", ShadowToast.getTextOfLatestToast());
    }

    /** 5337632 opens NfcTest, which closes at once. */
    @Test
    public void code5337632ClosesAtOnce() throws Exception {
        // Code 5337632 resolves to NfcTest, and the activity is already finishing once launch
        // returns.
        Intent intent = Host.dial(Host.SECRET_CODE, "5337632");
        assertEquals(NfcTest.class.getName(), intent.getComponent().getClassName());
        assertTrue(Host.launch(intent).isFinishing());
    }

    @Test
    public void ftmDialogAsksAndCloses() throws Exception {
        // FTMDialog shows its confirmation as soon as it launches.
        Activity screen = Host.launch(new Intent(Host.app(), FTMDialog.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check FTM Mode", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's effects run before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
