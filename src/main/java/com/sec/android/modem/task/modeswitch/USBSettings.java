/*
 * Lets the user pick a USB function set from a list of radio buttons and applies it to the device
 * as soon as a button is clicked. On creation the activity reads the active configuration from the
 * sys.usb.config property, maps it to an index into SET_DM_PORT_STATUS_LIST and checks the
 * matching button. A click writes the ADB-enabled secure setting, records the chosen index in
 * mode_ID and passes the list entry at that index to UsbManager. OK and Cancel only show a toast
 * and close the activity. One radio option is hidden on a specific board and baseband pair.
 */
package com.sec.android.modem.task.modeswitch;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sec.android.app.servicemodeapp.R;

public class USBSettings extends Activity implements View.OnClickListener {
    private RadioButton mtp_mode;
    private RadioButton mtp_adb_mode;
    private RadioButton ptp_mode;
    private RadioButton ptp_adb_mode;
    private RadioButton rndis_dm_modem_mode;
    private RadioButton rmnet_dm_modem_mode;
    private RadioButton dm_modem_adb_mode;
    /**
     * Index into SET_DM_PORT_STATUS_LIST of the last option clicked. It stays 0 until a radio
     * button is clicked, because readCurrentSettings checks a button but never writes this field.
     */
    private int mode_ID;
    private int currentMode = 0;
    /**
     * Function strings indexed by mode number: 1 and 2 are mtp, 3 and 4 ptp, 5 to 7 rndis
     * variants, 8 rmnet and 9 diag with adb. Entries 0, 5 and 6 are never passed to UsbManager,
     * since no radio button selects them.
     */
    private final String[] SET_DM_PORT_STATUS_LIST = {
            "setNone",
            "mtp",
            "mtp,adb",
            "ptp",
            "ptp,adb",
            "rndis",
            "rndis,adb",
            "rndis,acm,diag",
            "rmnet,acm,diag",
            "diag,acm,adb"
    };

    private UsbManager mUsbManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("USBSettings","Class create!");
        setContentView(R.layout.usbsetting);
        // Must be fetched before any radio click, since the radio listener calls it directly.
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        mtp_mode = (RadioButton) findViewById(R.id.mtp_mode);
        mtp_adb_mode = (RadioButton) findViewById(R.id.mtp_adb_mode);
        ptp_mode = (RadioButton) findViewById(R.id.ptp_mode);
        ptp_adb_mode = (RadioButton) findViewById(R.id.ptp_adb_mode);
        rndis_dm_modem_mode = (RadioButton) findViewById(R.id.rndis_dm_modem_mode);
        rmnet_dm_modem_mode = (RadioButton) findViewById(R.id.rmnet_dm_modem_mode);
        dm_modem_adb_mode = (RadioButton) findViewById(R.id.dm_modem_adb_mode);

        // All seven buttons share one listener, which tells them apart by view id.
        mtp_mode.setOnClickListener(radio_listener);
        mtp_adb_mode.setOnClickListener(radio_listener);
        ptp_mode.setOnClickListener(radio_listener);
        ptp_adb_mode.setOnClickListener(radio_listener);
        rndis_dm_modem_mode.setOnClickListener(radio_listener);
        rmnet_dm_modem_mode.setOnClickListener(radio_listener);
        dm_modem_adb_mode.setOnClickListener(radio_listener);

        View ok_button = findViewById(R.id.ok_button);
        ok_button.setOnClickListener(this);
        View cancel_button = findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(this);

        // Runs after every findViewById above, because setDefaultSelection calls setChecked on
        // those fields.
        readCurrentSettings();

        // Hiding comes after the default selection, so on such a device a current rmnet
        // configuration still checks the hidden button.
        if (isMDMBaseband())
        {
        	rmnet_dm_modem_mode.setVisibility(View.GONE);
        }
    }

    View.OnClickListener radio_listener = new View.OnClickListener() {
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            Toast.makeText(USBSettings.this, rb.getText(), Toast.LENGTH_SHORT).show();
            Log.e("USBSettings","OnClickListener");
            switch (v.getId()) {
                case R.id.mtp_mode:
                    Log.i("USBSettings","MTP_MODE ");
                    mode_ID = 1;
                    // Each case writes ADB_ENABLED before switching the function: 1 for the three
                    // adb options (mtp_adb, ptp_adb, dm_modem_adb) and 0 for the rest. Choosing a
                    // non-adb option therefore also turns ADB off.
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
                    // The second argument is true for every option except the two ptp ones, which
                    // pass false.
                    mUsbManager.setCurrentFunction(SET_DM_PORT_STATUS_LIST[mode_ID], true);
                    break;
                case R.id.mtp_adb_mode:
                    Log.i("USBSettings","MTP_ADB_MODE ");
                    mode_ID = 2;
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
                    mUsbManager.setCurrentFunction(SET_DM_PORT_STATUS_LIST[mode_ID], true);
                    break;
                case R.id.ptp_mode:
                    Log.i("USBSettings","PTP_MODE");
                    mode_ID = 3;
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
                    mUsbManager.setCurrentFunction(SET_DM_PORT_STATUS_LIST[mode_ID], false);
                    break;
                case R.id.ptp_adb_mode:
                    Log.i("USBSettings","PTP_ADB_MODE");
                    mode_ID = 4;
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
                    mUsbManager.setCurrentFunction(SET_DM_PORT_STATUS_LIST[mode_ID], false);
                    break;
                case R.id.rndis_dm_modem_mode:
                    Log.i("USBSettings","RNDIS_DM_MODEM");
                    // Index 7 is "rndis,acm,diag", the same string readCurrentSettings maps back
                    // to this button.
                    mode_ID = 7;
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
                    mUsbManager.setCurrentFunction(SET_DM_PORT_STATUS_LIST[mode_ID], true);
                    break;
                case R.id.rmnet_dm_modem_mode:
                    Log.i("USBSettings","RMNET_DM_MODEM");
                    mode_ID = 8;
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
                    mUsbManager.setCurrentFunction(SET_DM_PORT_STATUS_LIST[mode_ID], true);
                    break;
                case R.id.dm_modem_adb_mode:
                    Log.i("USBSettings","DM_MODEM_ADB");
                    mode_ID = 9;
                     Settings.Secure.putInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
                    mUsbManager.setCurrentFunction(SET_DM_PORT_STATUS_LIST[mode_ID], true);
                default:
                     Log.i("OnClickListener","default");
                    break;
            }
        }
    };

    /**
     * Handles only the OK and Cancel buttons. The function was already applied by the radio
     * listener, so neither button changes the USB configuration; each just shows a toast and calls
     * finish.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                Log.i("USBSettings","OK USBSetting");
                // Shows the last clicked index, for example "Saved! 2" after mtp_adb_mode, or
                // "Saved! 0" if no radio button was clicked.
                Toast.makeText(USBSettings.this, "Saved! "+mode_ID, Toast.LENGTH_SHORT).show();
                super.finish();
                break;
            case R.id.cancel_button:
                Log.i("USBSettings","cancel USBSetting");
                Toast.makeText(USBSettings.this, "Cancel!", Toast.LENGTH_SHORT).show();
                // Closing here leaves in place whatever function a radio click already applied.
                super.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Picks the mode by substring search over the property value, testing candidates in a fixed
     * order and stopping at the first hit. The result only decides which button is checked and is
     * not stored in mode_ID.
     */
    public void readCurrentSettings() {
        int mode = -1;
        Log.i("USBSettings","readCurrentSettings");
        String BackUpUSBMode = new String();
        // Falls back to "None" when the property is unset; that matches no pattern and gives mode
        // 0.
        String CurrentUSBMode = SystemProperties.get("sys.usb.config", "None");
        Log.i("USBSettings","CurrentUSB Setting : "+CurrentUSBMode);
        // Longer function lists are tested before their prefixes
        if (CurrentUSBMode.indexOf("mtp,adb") != -1) {
          // For a value such as "mtp,adb" this first test matches and mode is 2. A value of just
          // "mtp" fails it and reaches the next test, giving 1.
          Log.i("USBSettings","Check Radio Button is mtp,adb");
          mode = 2;
        } else if (CurrentUSBMode.indexOf("mtp") != -1) {
          Log.i("USBSettings","Check Radio Button is mtp");
          mode = 1;
        } else if (CurrentUSBMode.indexOf("ptp,adb") != -1) {
          Log.i("USBSettings","Check Radio Button is ptp,adb");
          mode = 4;
        } else if (CurrentUSBMode.indexOf("ptp") != -1) {
          Log.i("USBSettings","Check Radio Button is ptp");
          mode = 3;
        } else if (CurrentUSBMode.indexOf("rndis,acm,diag") != -1) {
          // "rndis,acm,diag" gives 7 here. "rndis,adb" gives 6 and plain "rndis" gives 5, and
          // neither 5 nor 6 has a matching button.
          Log.i("USBSettings","Check Radio Button is rndis,acm,diag");
          mode = 7;
        } else if (CurrentUSBMode.indexOf("rndis,adb") != -1) {
          Log.i("USBSettings","Check Radio Button is rndis,adb");
          mode = 6;
        } else if (CurrentUSBMode.indexOf("rndis") != -1) {
          Log.i("USBSettings","Check Radio Button is rndis");
          mode = 5;
        } else if (CurrentUSBMode.indexOf("rmnet,acm,diag") != -1) {
          Log.i("USBSettings","Check Radio Button is rmnet,acm,diag");
          mode = 8;
        } else if (CurrentUSBMode.indexOf("diag,acm,adb") != -1) {
          Log.i("USBSettings","Check Radio Button is diag,acm,adb");
          mode = 9;
        } else {
          // Reached for "None" or any value containing none of the patterns; setDefaultSelection
          // checks no button for 0.
          mode = 0;
        }

        setDefaultSelection(mode);
    }

    /**
     * Maps a mode number to its radio button. Indices 0, 5, 6 and any other value fall to default
     * and check nothing.
     */
    private void setDefaultSelection(int index) {
        Log.i("USBSettings","CurrentDefaultSelection : "+index);
        switch (index) {
            case 1:
                mtp_mode.setChecked(true);
                break;
            case 2:
                mtp_adb_mode.setChecked(true);
                break;
            case 3:
                ptp_mode.setChecked(true);
                break;
            case 4:
                ptp_adb_mode.setChecked(true);
                break;
            case 7:
                rndis_dm_modem_mode.setChecked(true);
                break;
            case 8:
                rmnet_dm_modem_mode.setChecked(true);
                break;
            case 9:
                dm_modem_adb_mode.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when ro.product.board equals "smdk4x12" and ro.baseband equals "mdm", both
     * compared ignoring case. A missing property yields "NONE", so the result is false.
     */
    private boolean isMDMBaseband()
    {
    	String boardName;
    	String baseband;

    	boardName = SystemProperties.get("ro.product.board", "NONE");
    	baseband = SystemProperties.get("ro.baseband", "NONE");

		if (boardName.equalsIgnoreCase("smdk4x12") && baseband.equalsIgnoreCase("mdm"))
		{
			return true;
		}
    	return false;
    }
}
