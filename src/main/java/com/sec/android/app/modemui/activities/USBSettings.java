/*
 * Lets a user pick a USB function set from radio buttons and applies it to the device at once.
 * onCreate binds the seven buttons to one shared listener, reads the sys.usb.config property to
 * check the button matching the active configuration, and hides the rmnet option on one chip and
 * baseband pairing. Each radio click writes the adb_enabled secure setting, calls
 * UsbManager.setCurrentFunction with a comma-separated function list and records a mode number in
 * mode_ID. The OK and Cancel buttons only show a toast and finish, so neither of them applies or
 * undoes a change.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

public class USBSettings extends Activity implements View.OnClickListener {
    private static final String CLASS_NAME = "USBSettings";
    private RadioButton dm_modem_adb_mode;
    /**
     * Mode number shared by the radio listener and the OK toast, using the same numbering as
     * readCurrentSettings: 1 mtp, 2 mtp+adb, 3 ptp, 4 ptp+adb, 7 rndis+acm+diag, 8 rmnet+acm+diag,
     * 9 diag+acm+adb. It starts at 0 and is assigned only when a radio button is clicked, never
     * from the current configuration.
     */
    private int mode_ID;
    private RadioButton mtp_adb_mode;
    private RadioButton mtp_mode;
    private RadioButton ptp_adb_mode;
    private RadioButton ptp_mode;
    private RadioButton rmnet_dm_modem_mode;
    private RadioButton rndis_dm_modem_mode;
    /**
     * Fetched in onCreate before any listener is attached, so it is set by the time a radio click
     * uses it.
     */
    private UsbManager mUsbManager = null;
    /**
     * One listener for all seven radio buttons, dispatching on the view id. Each mode branch
     * writes adb_enabled first (1 for lists containing adb, 0 otherwise) and then switches the USB
     * functions, so the adb flag agrees with the requested list.
     */
    View.OnClickListener radio_listener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The cast holds because onCreate attaches this listener only to RadioButtons.
            RadioButton radio = (RadioButton) v;
            Toast.makeText(USBSettings.this, radio.getText(), Toast.LENGTH_SHORT).show();
            LtUtil.log_e(USBSettings.CLASS_NAME, "onClick", "OnClickListener");
            switch (v.getId()) {
                case R.id.dm_modem_adb_mode:
                    LtUtil.log_i(USBSettings.CLASS_NAME, "onClick", "DM_MODEM_ADB");
                    // Mode 9 matches the "diag,acm,adb" test in readCurrentSettings, so reopening
                    // the screen checks this button again.
                    USBSettings.this.mode_ID = 9;
                    Settings.Secure.putInt(USBSettings.this.getContentResolver(), "adb_enabled", 1);
                    USBSettings.this.mUsbManager.setCurrentFunction("diag,acm,adb", true);
                    return;
                case R.id.mtp_adb_mode:
                    LtUtil.log_i(USBSettings.CLASS_NAME, "onClick", "MTP_ADB_MODE ");
                    USBSettings.this.mode_ID = 2;
                    Settings.Secure.putInt(USBSettings.this.getContentResolver(), "adb_enabled", 1);
                    USBSettings.this.mUsbManager.setCurrentFunction("mtp,adb", true);
                    return;
                case R.id.mtp_mode:
                    LtUtil.log_i(USBSettings.CLASS_NAME, "onClick", "MTP_MODE ");
                    USBSettings.this.mode_ID = 1;
                    Settings.Secure.putInt(USBSettings.this.getContentResolver(), "adb_enabled", 0);
                    USBSettings.this.mUsbManager.setCurrentFunction("mtp", true);
                    return;
                case R.id.ptp_adb_mode:
                    LtUtil.log_i(USBSettings.CLASS_NAME, "onClick", "PTP_ADB_MODE");
                    USBSettings.this.mode_ID = 4;
                    Settings.Secure.putInt(USBSettings.this.getContentResolver(), "adb_enabled", 1);
                    USBSettings.this.mUsbManager.setCurrentFunction("ptp,adb", true);
                    return;
                case R.id.ptp_mode:
                    LtUtil.log_i(USBSettings.CLASS_NAME, "onClick", "PTP_MODE");
                    USBSettings.this.mode_ID = 3;
                    Settings.Secure.putInt(USBSettings.this.getContentResolver(), "adb_enabled", 0);
                    USBSettings.this.mUsbManager.setCurrentFunction("ptp", true);
                    return;
                case R.id.rmnet_dm_modem_mode:
                    LtUtil.log_i(USBSettings.CLASS_NAME, "onClick", "RMNET_DM_MODEM");
                    USBSettings.this.mode_ID = 8;
                    Settings.Secure.putInt(USBSettings.this.getContentResolver(), "adb_enabled", 0);
                    USBSettings.this.mUsbManager.setCurrentFunction("rmnet,acm,diag", true);
                    return;
                case R.id.rndis_dm_modem_mode:
                    LtUtil.log_i(USBSettings.CLASS_NAME, "onClick", "RNDIS_DM_MODEM");
                    USBSettings.this.mode_ID = 7;
                    Settings.Secure.putInt(USBSettings.this.getContentResolver(), "adb_enabled", 0);
                    USBSettings.this.mUsbManager.setCurrentFunction("rndis,acm,diag", true);
                    return;
                default:
                    LtUtil.log_i("CLASS_NAME", "onClick", "default");
                    return;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LtUtil.log_i(CLASS_NAME, "onCreate", "Class create!");
        setContentView(R.layout.usbsetting);
        this.mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        this.mtp_mode = (RadioButton) findViewById(R.id.mtp_mode);
        this.mtp_adb_mode = (RadioButton) findViewById(R.id.mtp_adb_mode);
        this.ptp_mode = (RadioButton) findViewById(R.id.ptp_mode);
        this.ptp_adb_mode = (RadioButton) findViewById(R.id.ptp_adb_mode);
        this.rndis_dm_modem_mode = (RadioButton) findViewById(R.id.rndis_dm_modem_mode);
        this.rmnet_dm_modem_mode = (RadioButton) findViewById(R.id.rmnet_dm_modem_mode);
        this.dm_modem_adb_mode = (RadioButton) findViewById(R.id.dm_modem_adb_mode);
        this.mtp_mode.setOnClickListener(this.radio_listener);
        this.mtp_adb_mode.setOnClickListener(this.radio_listener);
        this.ptp_mode.setOnClickListener(this.radio_listener);
        this.ptp_adb_mode.setOnClickListener(this.radio_listener);
        this.rndis_dm_modem_mode.setOnClickListener(this.radio_listener);
        this.rmnet_dm_modem_mode.setOnClickListener(this.radio_listener);
        this.dm_modem_adb_mode.setOnClickListener(this.radio_listener);
        // OK and Cancel go to the activity's own onClick rather than to the radio listener.
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        // Runs only after every radio field is assigned, because setDefaultSelection calls
        // setChecked on those fields.
        readCurrentSettings();
        // Hiding happens after the selection step, so if the live config is rmnet,acm,diag the
        // button is checked but hidden.
        if (isMDMBaseband()) {
            this.rmnet_dm_modem_mode.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only OK and Cancel, and both simply finish. The mode was already applied when the
     * radio was clicked, so OK shows mode_ID (0 if no radio was tapped) and Cancel leaves the
     * applied mode in place.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                LtUtil.log_i(CLASS_NAME, "onClick", "cancel USBSetting");
                Toast.makeText(this, "Cancel!", Toast.LENGTH_SHORT).show();
                super.finish();
                return;
            case R.id.ok_button:
                LtUtil.log_i(CLASS_NAME, "onClick", "OK USBSetting");
                Toast.makeText(this, "Saved! " + this.mode_ID, Toast.LENGTH_SHORT).show();
                super.finish();
                return;
            default:
                return;
        }
    }

    /**
     * Maps the live sys.usb.config value to a mode number by substring search and hands it to
     * setDefaultSelection. A missing property reads as "None", matches nothing and yields 0, which
     * checks no button.
     */
    public void readCurrentSettings() {
        LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "readCurrentSettings");
        final String usbConfig = SystemProperties.get("sys.usb.config", "None");
        LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "CurrentUSB Setting : " + usbConfig);
        int currentDefaultSelection = 0;
        // Longer lists are tested before their prefixes because indexOf matches substrings. For
        // example, "mtp,adb" contains "mtp", so testing "mtp" first would give 1 instead of 2. The
        // ptp and rndis groups follow the same order.
        if (usbConfig.indexOf("mtp,adb") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is mtp,adb");
            currentDefaultSelection = 2;
        } else if (usbConfig.indexOf("mtp") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is mtp");
            currentDefaultSelection = 1;
        } else if (usbConfig.indexOf("ptp,adb") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is ptp,adb");
            currentDefaultSelection = 4;
        } else if (usbConfig.indexOf("ptp") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is ptp");
            currentDefaultSelection = 3;
        } else if (usbConfig.indexOf("rndis,acm,diag") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is rndis,acm,diag");
            currentDefaultSelection = 7;
        } else if (usbConfig.indexOf("rndis,adb") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is rndis,adb");
            currentDefaultSelection = 6;
        } else if (usbConfig.indexOf("rndis") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is rndis");
            currentDefaultSelection = 5;
        } else if (usbConfig.indexOf("rmnet,acm,diag") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is rmnet,acm,diag");
            currentDefaultSelection = 8;
        } else if (usbConfig.indexOf("diag,acm,adb") != -1) {
            LtUtil.log_i(CLASS_NAME, "readCurrentSettings", "Check Radio Button is diag,acm,adb");
            currentDefaultSelection = 9;
        }
        setDefaultSelection(currentDefaultSelection);
    }

    /**
     * Checks the radio button for a mode number. Modes 5, 6 and any number not listed return
     * without checking anything.
     */
    private void setDefaultSelection(int nCurrentDefaultSelection) {
        LtUtil.log_i(CLASS_NAME, "setDefaultSelection", "CurrentDefaultSelection : " + nCurrentDefaultSelection);
        switch (nCurrentDefaultSelection) {
            case 1:
                this.mtp_mode.setChecked(true);
                return;
            case 2:
                this.mtp_adb_mode.setChecked(true);
                return;
            case 3:
                this.ptp_mode.setChecked(true);
                return;
            case 4:
                this.ptp_adb_mode.setChecked(true);
                return;
            case 5:
            case 6:
            default:
                return;
            case 7:
                this.rndis_dm_modem_mode.setChecked(true);
                return;
            case 8:
                this.rmnet_dm_modem_mode.setChecked(true);
                return;
            case 9:
                this.dm_modem_adb_mode.setChecked(true);
                return;
        }
    }

    /**
     * Returns true only when the chip name is smdk4x12 and the baseband is mdm, both compared
     * case-insensitively. ro.product.board is read only when ro.chipname is unset. For example, no
     * chipname, board "SMDK4X12" and baseband "MDM" give true.
     */
    private boolean isMDMBaseband() {
        String chipName = SystemProperties.get("ro.chipname", "NONE");
        if ("NONE".equalsIgnoreCase(chipName)) {
            chipName = SystemProperties.get("ro.product.board", "NONE");
        }
        String strBaseBand = SystemProperties.get("ro.baseband", "NONE");
        return chipName.equalsIgnoreCase("smdk4x12") && strBaseBand.equalsIgnoreCase("mdm");
    }
}
