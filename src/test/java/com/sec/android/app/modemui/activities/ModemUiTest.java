package com.sec.android.app.modemui.activities;

import static com.sec.android.app.servicemodeapp.Host.click;
import static com.sec.android.app.servicemodeapp.Host.uartPaths;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.sec.android.app.servicemodeapp.Host;
import com.sec.android.app.servicemodeapp.R;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The modem UI screens, each started by the secret code as ServiceModeAppBroadcastReceiver builds it. */
@RunWith(RobolectricTestRunner.class)
public class ModemUiTest {
    private static final String ACTION = "com.samsung.android.action.SECRET_CODE";

    /**
     * The extra arguments are property name and value pairs, as in dial("06", "ro.product.model",
     * "SM-T000"), handed to Host.open with the code.
     */
    private static Activity dial(String code, String... props) throws Exception {
        return Host.open(ACTION, code, props);
    }

    /**
     * Reasons come back in call order, so two save presses show as two entries, such as "swsel0"
     * then "swsel2".
     */
    private static List<String> rebootReasons(Activity a) {
        return shadowOf(a.getSystemService(PowerManager.class)).getRebootReasons();
    }

    /**
     * The app-level TelephonyManager, whose shadow takes the phone count and IMEIs before a screen
     * reads them.
     */
    private static TelephonyManager phone() {
        return Host.app().getSystemService(TelephonyManager.class);
    }

    @Test
    public void showImeiDrawsEachImeiWithItsBarcode() throws Exception {
        shadowOf(phone()).setPhoneCount(2);
        shadowOf(phone()).setImei(0, "354912345678901");
        shadowOf(phone()).setImei(1, "354912345678919");
        Activity a = dial("06");
        assertTrue(a instanceof ShowIMEI);
        // The dialog's view holds a group of rows; text rows are joined with "|" and image rows
        // are counted as barcodes.
        ViewGroup list = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        StringBuilder text = new StringBuilder();
        int barcodes = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof ImageView) {
                barcodes++;
            } else {
                text.append(((TextView) v).getText()).append('|');
            }
        }
        assertTrue(text.toString(), text.toString().startsWith("IMEI1|354912345678901 / "));
        assertTrue(text.toString(), text.toString().contains("IMEI2|354912345678919 / "));
        // The serial row comes last and reads "none", which gets no barcode, so the count equals
        // the two IMEIs.
        assertTrue(text.toString(), text.toString().endsWith("\nSN|none|"));
        assertEquals(2, barcodes); // both IMEIs; an unknown serial gets none
    }

    @Test
    public void showImeiWithoutIdentifiersSaysNotSupportedAndFinishes() throws Exception {
        // No IMEI is set here, so the screen finishes at once and its toast shows the model
        // lower-cased.
        Activity a = dial("06", "ro.product.model", "SM-T000");
        assertTrue(a.isFinishing());
        assertEquals("sm-t000 is not supported on showIMEI.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoAnswerShowsAndStoresTheSetting() throws Exception {
        // Stored as 1 first so the enable button is checked on load; the read after the click uses
        // -1 as default to show a value was written.
        Settings.System.putInt(Host.app().getContentResolver(), "autoanswering_without_device", 1);
        Activity a = dial("272886");
        RadioGroup group = a.findViewById(R.id.autoanswer);
        assertEquals(R.id.auto_enable, group.getCheckedRadioButtonId());
        click(a, R.id.auto_disable);
        assertEquals(0, Settings.System.getInt(a.getContentResolver(), "autoanswering_without_device", -1));
    }

    @Test
    public void phoneUtilSavesTheChosenPathsInTheRebootReason() throws Exception {
        Activity a = dial("7284");
        assertTrue(a instanceof PhoneUtil);
        // With no properties set, the 5G modem UART choice is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.uart_modem_5g).getVisibility());
        click(a, R.id.uart_pda);
        click(a, R.id.usb_modem);
        click(a, R.id.button_savereset);
        // AP UART with modem USB records one "+APUART" path and reboots with reason "swsel2".
        assertEquals(List.of("+APUART"), uartPaths());
        assertEquals(List.of("swsel2"), rebootReasons(a));
    }

    @Test
    public void phoneUtilEscPacksUartAndUsbCodes() throws Exception {
        // A second modem board of ESC6270 picks the ESC variant, where ESC UART with PDA USB saves
        // as "swsel9".
        Activity a = dial("7284", "ril.modem.board2", "ESC6270");
        assertTrue(a instanceof PhoneUtil_ESC);
        click(a, R.id.uart_esc);
        click(a, R.id.usb_pda);
        click(a, R.id.button_savereset);
        assertEquals(List.of("swsel9"), rebootReasons(a));
    }

    @Test
    public void mdm9x15SavesUartOnlyAndOpensUsbSettings() throws Exception {
        // This board and baseband pick the MDM9x15 variant, which starts the FtClient service as
        // soon as it opens.
        Activity a = dial("7284", "ro.product.board", "universal5410", "ro.baseband", "mdm");
        assertTrue(a instanceof PhoneUtil_MDM9x15);
        assertEquals("com.sec.factory.aporiented.FtClient",
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        click(a, R.id.uart_modem);
        click(a, R.id.button_savereset);
        assertEquals(List.of("swsel1"), rebootReasons(a));
        // The USB button is found by position, as the first child of the content root's second
        // child, so a layout change that moves it breaks this lookup.
        ViewGroup root = a.findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(USBSettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void msm8960SwitchesUartByBroadcast() throws Exception {
        // Chip MSM8974 with sales code TEL picks the MSM8960 screen.
        Activity a = dial("7284", "ro.chipname", "MSM8974", "ro.csc.sales_code", "TEL");
        assertTrue(a instanceof SetPortUartUsbMSM8960);
        // no status file: the AP path is taken and announced
        assertEquals(R.id.uart_pda, ((RadioGroup) a.findViewById(R.id.uart)).getCheckedRadioButtonId());
        assertEquals("+APUART", uartPaths().get(0));
        // Choosing the modem UART records "+CPUART" at once and shows the USB group; saving then
        // opens USBSettings.
        click(a, R.id.uart_modem);
        assertTrue(uartPaths().contains("+CPUART"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.usb).getVisibility());
        click(a, R.id.button_savereset);
        assertEquals(USBSettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ctcModelSavesSprdAndModemChoices() throws Exception {
        // A board of MSM8960 with second modem board SC6500 picks the CTC model, whose ESC button
        // reads "SPRD".
        Activity a = dial("7284", "ro.product.board", "MSM8960", "ril.modem.board", "MSM8960",
                "ril.modem.board2", "SC6500");
        assertTrue(a instanceof SetPortUartUSBCTCModel);
        assertEquals("SPRD", ((RadioButton) a.findViewById(R.id.uart_esc)).getText().toString());
        click(a, R.id.uart_esc);
        click(a, R.id.usb_modem);
        click(a, R.id.button_savereset);
        click(a, R.id.uart_modem);
        click(a, R.id.button_savereset);
        // The first save (SPRD UART, modem USB) records no path and reason "swsel0"; the second
        // (modem UART, modem USB still checked) records "+CPUART" and "swsel2".
        assertEquals(List.of("+CPUART"), uartPaths());
        assertEquals(List.of("swsel0", "swsel2"), rebootReasons(a));
    }

    /** USB found on the hidden SPRD choice (MODEM2) is saved as CP, not AP. */
    @Test
    public void ctcModelSavesUsbFoundOnSprdAsCp() throws Exception {
        // The mocks are closed once dial returns, so only the readers the screen builds while
        // opening get the MODEM2 line.
        Activity a;
        // the switch files are sysfs, which this host can't lay out, so each reader is served MODEM2
        try (MockedConstruction<FileReader> files = mockConstruction(FileReader.class);
                MockedConstruction<BufferedReader> lines = mockConstruction(BufferedReader.class,
                        (reader, context) -> when(reader.readLine()).thenReturn("MODEM2", (String) null))) {
            a = dial("7284", "ro.product.board", "MSM8960", "ril.modem.board", "MSM8960", "ril.modem.board2", "SC6500");
        }
        // MODEM2 checks the hidden SPRD USB choice, and saving it gives "swsel0".
        assertTrue(((RadioButton) a.findViewById(R.id.usb_esc)).isChecked());
        click(a, R.id.button_savereset);
        assertEquals(List.of("swsel0"), rebootReasons(a));
    }

    @Test
    public void bcomTurnsTheSerialPortOnOnce() throws Exception {
        // Platform hawaii picks the Bcom screen, starting from USB config mtp.
        Activity a = dial("7284", "ro.board.platform", "hawaii", "sys.usb.config", "mtp");
        assertTrue(a instanceof PhoneUtil_Bcom);
        click(a, R.id.serial_on);
        assertEquals("2", SystemProperties.get("persist.sys.usb.sport"));
        assertEquals("Serial ON", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A second press finds the port already set and only shows the message; serial_off then
        // sets the property to 1.
        click(a, R.id.serial_on);
        assertEquals("Serial port is already ON", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(a, R.id.serial_off);
        assertEquals("1", SystemProperties.get("persist.sys.usb.sport"));
    }

    @Test
    public void marvellViaSavesTheChosenPaths() throws Exception {
        // No code opens this screen: it is started by explicit intent.
        Activity a = Host.launch(new Intent().setClassName(Host.app(), PhoneUtil_MarvellVIA.class.getName())
                .putExtra("keyString", "7284"));
        click(a, R.id.uart_pda);
        click(a, R.id.usb_modem);
        click(a, R.id.button_savereset);
        assertEquals(List.of("swsel2"), rebootReasons(a));
    }

    @Test
    public void usbSettingsShowsTheConfigAndAppliesTheChosenMode() throws Exception {
        // This config is what makes the rndis, dm and modem mode checked on open.
        SystemProperties.set("sys.usb.config", "rndis,acm,diag");
        Activity a = Host.launch(new Intent().setClassName(Host.app(), USBSettings.class.getName()));
        assertTrue(((RadioButton) a.findViewById(R.id.rndis_dm_modem_mode)).isChecked());
        // Picking the adb mode turns adb_enabled on at once; OK then shows "Saved! 9" and
        // finishes.
        click(a, R.id.dm_modem_adb_mode);
        assertEquals(1, Settings.Secure.getInt(a.getContentResolver(), "adb_enabled", -1));
        click(a, R.id.ok_button);
        assertEquals("Saved! 9", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
