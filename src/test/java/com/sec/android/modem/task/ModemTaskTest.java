/*
 * Opens each modem task screen by dialing its secret code through Host.open, with optional system
 * property name and value pairs that pick the screen's variant. The tests then click radio buttons
 * and check what comes out: the reboot reason, a settings value, a started activity or service, an
 * alert dialog or a toast.
 */
package com.sec.android.modem.task;

import static com.sec.android.app.servicemodeapp.Host.click;
import static com.sec.android.app.servicemodeapp.Host.uartPaths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.sec.android.app.servicemodeapp.Host;
import com.sec.android.app.servicemodeapp.R;
import com.sec.android.modem.task.modeswitch.PhoneUtil;
import com.sec.android.modem.task.modeswitch.PhoneUtil_ESC;
import com.sec.android.modem.task.modeswitch.PhoneUtil_MDM9x15;
import com.sec.android.modem.task.modeswitch.SetPortUartUsbMSM8960;
import com.sec.android.modem.task.modeswitch.USBSettings;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The modem task screens, each started by the secret code as SecKeyStringBroadcastReceiver builds it. */
@RunWith(RobolectricTestRunner.class)
public class ModemTaskTest {

    /**
     * Props come as alternating name, value pairs, such as ro.product.board then MSM8930.
     */
    private static Activity dial(String code, String... props) throws Exception {
        return Host.open(Host.SECRET_CODE, code, props);
    }

    /**
     * Reasons passed to each reboot of the PowerManager, in order; each save test expects exactly
     * one.
     */
    private static List<String> rebootReasons(Activity a) {
        return shadowOf(a.getSystemService(PowerManager.class)).getRebootReasons();
    }

    private static TelephonyManager phone() {
        return Host.app().getSystemService(TelephonyManager.class);
    }

    @Test
    public void showImeiShowsTheDeviceIdAndVersion() throws Exception {
        shadowOf(phone()).setDeviceId("354912345678901");
        shadowOf(phone()).setDeviceSoftwareVersion("07");
        assertTrue(dial("06") instanceof ShowIMEI);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("IMEI", shadowOf(d).getTitle().toString());
        // The message is the device id, a slash and the software version.
        assertEquals("354912345678901 / 07", shadowOf(d).getMessage().toString());
    }

    @Test
    public void showImeiOnCdmaShowsTheMeidAlone() throws Exception {
        shadowOf(phone()).setDeviceId("A0000012345678");
        shadowOf(phone()).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // With the CDMA phone type and no software version set, the title becomes MEID and the
        // message holds the id alone.
        dial("06");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MEID", shadowOf(d).getTitle().toString());
        assertEquals("A0000012345678", shadowOf(d).getMessage().toString());
    }

    @Test
    public void autoAnswerStoresTheChoice() throws Exception {
        Activity a = dial("272886");
        assertTrue(a instanceof AutoAnswer);
        // Disable starts checked, so clicking enable is a real change.
        assertEquals(R.id.auto_disable, ((RadioGroup) a.findViewById(R.id.autoanswer)).getCheckedRadioButtonId());
        click(a, R.id.auto_enable);
        // Default -1 tells an unset setting apart from a stored 0.
        assertEquals(1, Settings.System.getInt(a.getContentResolver(), "autoanswering_without_device", -1));
    }

    @Test
    public void phoneUtilSavesTheChosenPathsInTheRebootReason() throws Exception {
        Activity a = dial("7284");
        assertTrue(a instanceof PhoneUtil);
        // One UART choice and one USB choice, then save: the result is a single reboot whose
        // reason the test checks.
        click(a, R.id.uart_pda);
        click(a, R.id.usb_modem);
        click(a, R.id.button_savereset);
        assertEquals(List.of("swsel2"), rebootReasons(a));
    }

    @Test
    public void phoneUtilEscPacksUartAndUsbCodes() throws Exception {
        // The model property alone moves the same code 7284 to the ESC variant, whose reason for
        // its UART and USB choices differs from the plain one.
        Activity a = dial("7284", "ro.product.model", "GT-N7102");
        assertTrue(a instanceof PhoneUtil_ESC);
        click(a, R.id.uart_esc);
        click(a, R.id.usb_modem);
        click(a, R.id.button_savereset);
        assertEquals(List.of("swsel8"), rebootReasons(a));
    }

    @Test
    public void mdm9x15SavesThePathsAndOpensUsbSettings() throws Exception {
        Activity a = dial("7284", "ro.product.board", "smdk4x12", "ro.baseband", "mdm");
        assertTrue(a instanceof PhoneUtil_MDM9x15);
        assertEquals("com.sec.factory.aporiented.FtClient",
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        click(a, R.id.uart_pda);
        click(a, R.id.usb_modem);
        click(a, R.id.button_savereset);
        assertEquals(List.of("swsel2"), rebootReasons(a));
        ViewGroup root = a.findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(USBSettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void msm8960SwitchesUartByBroadcastAndShowsUsbOnOrange() throws Exception {
        Activity a = dial("7284", "ro.product.board", "MSM8930", "ro.csc.sales_code", "TMU");
        assertTrue(a instanceof SetPortUartUsbMSM8960);
        // UART starts on PDA; picking modem puts +CPUART into the recorded UART paths right on the
        // click, with no save or reboot.
        assertEquals(R.id.uart_pda, ((RadioGroup) a.findViewById(R.id.uart)).getCheckedRadioButtonId());
        click(a, R.id.uart_modem);
        assertTrue(uartPaths().contains("+CPUART"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.usb_title).getVisibility());
        // On this variant save opens USB settings; no reboot reason is checked.
        click(a, R.id.button_savereset);
        assertEquals(USBSettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usbSettingsShowsTheConfigAndAppliesTheChosenMode() throws Exception {
        // Set before launch so the screen sees it when it starts: mtp,adb preselects the MTP plus
        // ADB button.
        SystemProperties.set("sys.usb.config", "mtp,adb");
        Activity a = Host.launch(new Intent().setClassName(Host.app(), USBSettings.class.getName()));
        assertTrue(((RadioButton) a.findViewById(R.id.mtp_adb_mode)).isChecked());
        click(a, R.id.ptp_mode);
        // Choosing PTP turns ADB off at once, before OK is pressed.
        assertEquals(0, Settings.Secure.getInt(a.getContentResolver(), "adb_enabled", -1));
        click(a, R.id.ok_button);
        assertEquals("Saved! 3", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
