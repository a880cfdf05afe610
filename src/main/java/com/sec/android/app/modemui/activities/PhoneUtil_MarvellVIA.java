/*
 * Lets a user route the UART and USB lines to either the application processor or the modem by
 * writing to sysfs switch files, then reboot with that choice packed into the reboot reason. On
 * creation it wires two radio groups and a save button, then reads the current switch files to
 * preselect the radio buttons. Checking a button, whether by the user or by that preselection,
 * fires the group's listener. The listener writes the sysfs file and updates the matching boolean
 * field. The click handler later reads both booleans to build the reboot reason.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PhoneUtil_MarvellVIA extends Activity {
    private final static String TAG = "PhoneUtil_Marvell";

    private RadioGroup mUartRadioGroup;
    private RadioGroup mUsbRadioGroup;
    private Button mSaveResetButton;

    /**
     * Routing flags shared between the radio listeners and the save button. They keep these
     * defaults (UART to modem, USB to AP) when the sysfs value matches neither option and the user
     * changes nothing.
     */
    private boolean mUartToAp = false;
    private boolean mUsbToAp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phoneutil_marvell_via);

        LtUtil.log_i(TAG, "onCreate", "Hello oncreate()");

        // UART RadioGroup setting
        mUartRadioGroup = (RadioGroup) findViewById(R.id.uart);
        mUartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // The flag is updated only after changeUart returns without throwing, so the flag
            // follows the last write that did not raise.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.uart_modem) {
                    try {
                        changeUart("MODEM");
                        mUartToAp = false;
                        LtUtil.log_i(TAG, "onCheckedChanged", "UART_STATUS1 : MODEM");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, "onCheckedChanged", "Exception! UART to Modem");
                        System.err.println(e);
                    }
                } else if (checkedId == R.id.uart_pda) {
                    try {
                        changeUart("PDA");
                        mUartToAp = true;
                        LtUtil.log_i(TAG, "onCheckedChanged", "UART_STATUS2 : PDA");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, "onCheckedChanged", "Exception! UART to PDA");
                        System.err.println(e);
                    }
                }
            }
        });

        // USB RadioGroup setting
        mUsbRadioGroup = (RadioGroup) findViewById(R.id.usb);
        mUsbRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Mirrors the UART listener, but writes the USB switch file and flips mUsbToAp.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.usb_modem) {
                    try {
                        changeUsb("MODEM");
                        mUsbToAp = false;
                        LtUtil.log_i(TAG, "onCheckedChanged", "USB_STATUS1 : VIA");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, "onCheckedChanged", "Exception! USB to MODEM");
                        System.err.println(e);
                    }
                } else if (checkedId == R.id.usb_pda) {
                    try {
                        changeUsb("PDA");
                        mUsbToAp = true;
                        LtUtil.log_i(TAG, "onCheckedChanged", "USB_STATUS2 : PDA");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, "onCheckedChanged", "Exception! USB to PDA");
                        System.err.println(e);
                    }
                }
            }
        });

        // Button setting
        mSaveResetButton = (Button) findViewById(R.id.button_savereset);
        mSaveResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bit 1: UART to AP, bit 0: USB to AP
                int switchSelection = (mUartToAp ? 1 : 0) << 1 | (mUsbToAp ? 1 : 0);

                // Worked example: with UART to AP and USB to modem, the value is (1 << 1) | 0 = 2,
                // so the reboot reason becomes "swsel2". Shift binds tighter than OR, so no extra
                // parentheses are needed.
                doRebootNSave(switchSelection);
            }
        });

        // Must run after both listeners are registered. Each check() call below fires a listener,
        // which sets the routing flags from the current hardware state and writes the same value
        // back to sysfs.
        initialSetting(mUartRadioGroup, mUsbRadioGroup);
    }

    private void doRebootNSave(int switchSelection) {
        String reboot_reason = "";

        // The value is 0 to 3, giving "swsel0" through "swsel3".
        reboot_reason = "swsel" + String.valueOf(switchSelection);

        LtUtil.log_i(TAG, "doRebootNSave", "switchsel: " + reboot_reason);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Rebooting needs the reboot permission. If the reboot succeeds, control does not come
        // back to this activity.
        pm.reboot(reboot_reason);
    }

    private void initialSetting(RadioGroup uartRadioGroup, RadioGroup usbRadioGroup) {
        // readOneLine returns an empty string on any failure. In that case the contains() checks
        // below all fail, the group stays unchecked and the flag keeps its default.
        String init_Uart = readOneLine("/sys/devices/virtual/sec/switch/uart_sel");
        String init_Usb = readOneLine("/sys/devices/virtual/sec/switch/usb_sel");

        LtUtil.log_i(TAG, "initialSetting", "UART_Init : " + init_Uart);
        LtUtil.log_i(TAG, "initialSetting", "USB_Init : " + init_Usb);

        // The UART file holds "CP" or "AP", while the USB file holds "MODEM" or "PDA". These match
        // what changeUart and changeUsb write.
        if (init_Uart.contains("CP")) {
            LtUtil.log_i(TAG, "initialSetting", "Initial UART_STATUS1 : VIA");
            uartRadioGroup.check(R.id.uart_modem);
        } else if (init_Uart.contains("AP")) {
            LtUtil.log_i(TAG, "initialSetting", "Initial UART_STATUS1 : PDA");
            uartRadioGroup.check(R.id.uart_pda);
        }
        if (init_Usb.contains("MODEM")) {
            LtUtil.log_i(TAG, "initialSetting", "Initial USB_STATUS1 : VIA");
            usbRadioGroup.check(R.id.usb_modem);
        } else if (init_Usb.contains("PDA")) {
            LtUtil.log_i(TAG, "initialSetting", "Initial USB_STATUS1 : PDA");
            usbRadioGroup.check(R.id.usb_pda);
        }
    }

    /**
     * Maps the UI mode name to the UART file's own values, "AP" or "CP". Any other mode string
     * writes nothing.
     */
    private void changeUart(String mode) throws IOException {
        if ("PDA".equals(mode)) {
            LtUtil.log_i(TAG, "changeUart", "UART to PDA");
            writeFile("/sys/devices/virtual/sec/switch/uart_sel", "AP");
        }
        else if ("MODEM".equals(mode)) {
            LtUtil.log_i(TAG, "changeUart", "UART to VIA");
            writeFile("/sys/devices/virtual/sec/switch/uart_sel", "CP");
        }
    }

    /**
     * Unlike changeUart, this writes the mode name itself ("PDA" or "MODEM") to the USB switch
     * file.
     */
    private void changeUsb(String mode) throws IOException {
        if ("PDA".equals(mode)) {
            LtUtil.log_i(TAG, "changeUsb", "USB to PDA");
            writeFile("/sys/devices/virtual/sec/switch/usb_sel", "PDA");
        }
        else if ("MODEM".equals(mode)) {
            LtUtil.log_i(TAG, "changeUsb", "USB to VIA");
            writeFile("/sys/devices/virtual/sec/switch/usb_sel", "MODEM");
        }
    }

    /**
     * Returns the first line of the file with surrounding whitespace trimmed. It returns an empty
     * string rather than null when the file is missing, unreadable or empty, so callers can call
     * contains() on the result directly.
     */
    private String readOneLine(String filepath) {
        String line = null;
        FileReader fr = null;
        BufferedReader br = null;

        try {
            fr = new FileReader(filepath);
            // The second argument is the buffer size in characters. Only one line is ever read.
            br = new BufferedReader(fr, 8096);
            line = br.readLine();
        } catch (FileNotFoundException e) {
            LtUtil.log_i(TAG, "readOneLine", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            LtUtil.log_i(TAG, "readOneLine", "IOException");
            e.printStackTrace();
        } finally {
            try {
                if (fr != null)
                    fr.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                LtUtil.log_i(TAG, "readOneLine", "IOException close()");
                e.printStackTrace();
            }
        }

        if (line == null) {
            return "";
        } else {
            return line.trim();
        }
    }

    /**
     * FileWriter opens the file to overwrite, not append, so each call replaces the sysfs value.
     * IOExceptions are logged here and not rethrown to the caller.
     */
    private void writeFile(String filename, String data) {
        FileWriter out = null;

        try {
            out = new FileWriter(filename);
            out.write(data);
        } catch (IOException e) {
            LtUtil.log_e(TAG, "writeFile", "IOExceptionfilepath : " + filename + " value : " + data);
        } finally {
            LtUtil.log_i(TAG, "writeFile", "Write Success!");
            // The writer stays null if the constructor threw, so close() is skipped in that case.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LtUtil.log_e(TAG, "writeFile", "IOException");
                }
            }
        }
    }
}
