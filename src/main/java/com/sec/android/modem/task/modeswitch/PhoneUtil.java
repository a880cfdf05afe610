/*
 * Lets a user route the UART and USB lines to either the application processor or the modem, then
 * reboot so the choice takes effect. On creation it wires up the two radio groups and the save
 * button. It then reads the current routing from sysfs and checks the matching buttons. Each radio
 * change is written straight to the uart_sel or usb_sel sysfs file through changeUart/changeUsb
 * and writeFile, and is also recorded in mUartToAp and mUsbToAp. The save button packs those two
 * flags into a number and reboots with a reason string built from it.
 */
package com.sec.android.modem.task.modeswitch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PhoneUtil extends Activity {
    private Button mSaveResetButton;
    private RadioGroup mUartRadioGroup;
    private RadioGroup mUsbRadioGroup;
    private String MODEL = null;
    private final byte[] AP_PDA_SELECTION = new byte[]{'1', 0};
    private final byte[] pda = new byte[]{'P', 'D', 'A', 0};
    private final byte[] modem = new byte[]{'M', 'O', 'D', 'E', 'M', 0};
    private final byte[] CP_MODEM_SELECTION = new byte[]{'0', 0};
    /**
     * Holds the last UART choice made through the radio group; false matches the MODEM button, and
     * the value is read only when the save button packs the reboot parameter.
     */
    private boolean mUartToAp = false;
    /**
     * Holds the last USB choice; true matches the PDA button. Both flags keep these defaults if
     * initialSetting finds no matching sysfs value and the user never touches a group.
     */
    private boolean mUsbToAp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phoneutil_eur);
        Log.i("PhoneUtil", "Hello oncreate()");

        mUartRadioGroup = (RadioGroup) findViewById(R.id.uart);
        mUartRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Selecting MODEM writes "CP" to the UART file. The flag is set only after
                // changeUart returns, so an exception skips the update and leaves the previous
                // value.
                if (checkedId == R.id.uart_modem) {
                    try {
                        changeUart("MODEM");
                        mUartToAp = false;
                        Log.i("PhoneUtil", "UART_STATUS1 : MODEM");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! UART to Modem");
                        System.err.println(ex);
                    }

                } else if (checkedId == R.id.uart_pda) {
                    try {
                        changeUart("PDA");
                        mUartToAp = true;
                        Log.i("PhoneUtil", "UART_STATUS2 : PDA");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! UART to PDA");
                        System.err.println(ex);
                    }

                }
            }
        });

        mUsbRadioGroup = (RadioGroup) findViewById(R.id.usb);
        mUsbRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // USB values are written as the button names themselves ("MODEM"/"PDA"), unlike
                // the UART file, which takes "CP"/"AP".
                if (checkedId == R.id.usb_modem) {
                    try {
                        changeUsb("MODEM");
                        mUsbToAp = false;
                        Log.i("PhoneUtil", "USB_STATUS1 : MODEM");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! USB to MODEM");
                        System.err.println(ex);
                    }


                } else if (checkedId == R.id.usb_pda) {
                    try {
                        changeUsb("PDA");
                        mUsbToAp = true;
                        Log.i("PhoneUtil", "USB_STATUS1 : PDA");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! USB to PDA");
                        System.err.println(ex);
                    }

                }
            }
        });


        mSaveResetButton = (Button) findViewById(R.id.button_savereset);
        mSaveResetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // bit 1: UART to AP, bit 0: USB to AP
                int parameter = ((mUartToAp ? 1 : 0) << 1) | ((mUsbToAp ? 1 : 0));
                // For example, UART on PDA and USB on PDA give (1 << 1) | 1 = 3, so the device
                // reboots with reason "swsel3". The defaults, UART on modem and USB on PDA, give 1
                // and "swsel1".
                doRebootNSave(parameter);
            }
        });

        // Called after both listeners are set. When check() changes a group's selection, the
        // listener fires, rewrites the same value to sysfs and brings the flags in line with the
        // hardware state before the button can be pressed.
        initialSetting(mUartRadioGroup, mUsbRadioGroup);

    }

    /**
     * Passes "swsel" plus the decimal state to PowerManager.reboot as the reboot reason; the call
     * needs the REBOOT permission and does not return when it succeeds.
     */
    private void doRebootNSave(int state) {

        String switchsel = "swsel" + String.valueOf(state);
        Log.i("PhoneUtil", "switchsel: " + switchsel);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        pm.reboot(switchsel);
    }

    private void initialSetting(RadioGroup uartRgroup, RadioGroup usbRgroup) {
        // check default setting
        String uartInit = readOneLine("/sys/class/sec/switch/uart_sel");
        String usbInit = readOneLine("/sys/class/sec/switch/usb_sel");
        Log.i("PhoneUtil", "UART_Init : " + uartInit);
        Log.i("PhoneUtil", "USB_Init : " + usbInit);


        // Matching is by substring on the trimmed first line, so "CP" is tested before "AP". An
        // empty or unrecognised value leaves the group as laid out.
        if (uartInit.contains("CP")) {
            Log.i("PhoneUtil", "Initial UART_STATUS1 : MODEM");
            uartRgroup.check(R.id.uart_modem);
        } else if (uartInit.contains("AP")) {
            Log.i("PhoneUtil", "Initial UART_STATUS1 : PDA");
            uartRgroup.check(R.id.uart_pda);
        }
        if (usbInit.contains("MODEM")) {
            Log.i("PhoneUtil", "Initial USB_STATUS1 : MODEM");
            usbRgroup.check(R.id.usb_modem);
        } else if (usbInit.contains("PDA")) {
            Log.i("PhoneUtil", "Initial USB_STATUS1 : PDA");
            usbRgroup.check(R.id.usb_pda);
        }

    }

    /**
     * Any status other than "PDA" or "MODEM" writes nothing.
     */
    private void changeUart(String uartStatus) throws IOException {
        if (uartStatus.equals("PDA")) {
            Log.i("PhoneUtil", "UART to PDA");
            writeFile("/sys/class/sec/switch/uart_sel", "AP");
        } else if (uartStatus.equals("MODEM")) {
            Log.i("PhoneUtil", "UART to MODEM");
            writeFile("/sys/class/sec/switch/uart_sel", "CP");
        }
    }

    private void changeUsb(String usbStatus) throws IOException {
        if (usbStatus.equals("PDA")) {
            Log.i("PhoneUtil", "USB to PDA");
            writeFile("/sys/class/sec/switch/usb_sel", "PDA");
        } else if (usbStatus.equals("MODEM")) {
            Log.i("PhoneUtil", "USB to MODEM");
            writeFile("/sys/class/sec/switch/usb_sel", "MODEM");
        }
    }

    /**
     * Returns the first line of the file with surrounding whitespace trimmed. It returns an empty
     * string when the file is missing, empty (readLine returns null) or unreadable, so callers can
     * use contains() without a null check.
     */
    private String readOneLine(String file) {

        String readstr = "";
        FileReader fr = null;
        BufferedReader br = null;

        try {
            //원하는 텍스트 파일경로 세팅
            fr = new FileReader(file);

            //버퍼에 읽을  Data가 있으면 읽고
            br = new BufferedReader((fr), 8096);

            if (br != null) {
                readstr = br.readLine();

            }

        } catch (FileNotFoundException e) {
            Log.i("PhoneUtil", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("PhoneUtil", "IOException");
            e.printStackTrace();
        } finally {
            try {
                if (fr != null)
                    fr.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                Log.i("PhoneUtil", "IOException close()");
                e.printStackTrace();
            }
        }

        return (readstr == null) ? "" : readstr.trim();
    }

    /**
     * FileWriter truncates the file, and the value is written with no trailing newline. An
     * IOException is logged and not rethrown, so changeUart and changeUsb return normally even
     * when the write fails.
     */
    private void writeFile(String file, String value) {
        FileWriter wr = null;

        try {
            //원하는 텍스트 파일경로 세팅
            wr = new FileWriter(file);

            wr.write(value);

        } catch (IOException e) {
            Log.e("PhoneUtil", "IOException" + "filepath : " + file + " value : " + value);
        } finally {
            Log.i("PhoneUtil", "Write Success!");
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException e) {
                    Log.e("PhoneUtil", "IOException");
                }
            }

        }
    }

}
