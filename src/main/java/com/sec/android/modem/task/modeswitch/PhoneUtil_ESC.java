/*
 * Provides the same routing screen as PhoneUtil, but with a third target, ESC, for both UART and
 * USB. Radio changes write "CP", "AP" or "ESC" to the UART sysfs file and "MODEM", "PDA" or "ESC"
 * to the USB file. Each choice is also recorded as a code 0, 1 or 2 in mUART and mUSB. On
 * creation, the current sysfs values select the starting buttons; the save button combines the two
 * codes into one number and reboots with it in the reason string.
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

public class PhoneUtil_ESC extends Activity {
    private Button mSaveResetButton;
    private RadioGroup mUartRadioGroup;
    private RadioGroup mUsbRadioGroup;
    private String MODEL = null;
    private final byte[] AP_PDA_SELECTION = new byte[]{'1', 0};
    private final byte[] pda = new byte[]{'P', 'D', 'A', 0};
    private final byte[] modem = new byte[]{'M', 'O', 'D', 'E', 'M', 0};
    private final byte[] CP_MODEM_SELECTION = new byte[]{'0', 0};
    private boolean mUartToAp = false;
    private boolean mUsbToAp = true;
    /**
     * UART code: 0 for MODEM, 1 for PDA, 2 for ESC. It is shifted left by two when the reboot
     * parameter is built.
     */
    private byte mUART = 0; //default : CP(MODEM)
    /**
     * USB code with the same 0/1/2 meaning. It fills the low two bits of the parameter, which can
     * hold any value up to 2 without touching the UART bits.
     */
    private byte mUSB = 1; //default : AP

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phoneutil_esc);
        Log.i("PhoneUtil", "Hello oncreate()");

        mUartRadioGroup = (RadioGroup) findViewById(R.id.uart);
        mUartRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch stores its code only after changeUart returns, so the code follows
                // the last button whose write completed without an exception.
                if (checkedId == R.id.uart_modem) {
                    try {
                        changeUart("MODEM");
                        mUART = 0;
                        Log.i("PhoneUtil", "UART_STATUS1 : MODEM");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! UART to Modem");
                        System.err.println(ex);
                    }

                } else if (checkedId == R.id.uart_pda) {
                    try {
                        changeUart("PDA");
                        mUART = 1;
                        Log.i("PhoneUtil", "UART_STATUS1 : PDA");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! UART to PDA");
                        System.err.println(ex);
                    }

                } else if (checkedId == R.id.uart_esc) {
                    try {
                        changeUart("ESC");
                        mUART = 2;
                        Log.i("PhoneUtil", "UART_STATUS1 : ESC");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! UART to ESC");
                        System.err.println(ex);
                    }
                }
            }
        });

        mUsbRadioGroup = (RadioGroup) findViewById(R.id.usb);
        mUsbRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Mirrors the UART group, except that the USB file takes the names "MODEM", "PDA"
                // and "ESC" directly.
                if (checkedId == R.id.usb_modem) {
                    try {
                        changeUsb("MODEM");
                        mUSB = 0;
                        Log.i("PhoneUtil", "USB_STATUS1 : MODEM");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! USB to MODEM");
                        System.err.println(ex);
                    }


                } else if (checkedId == R.id.usb_pda) {
                    try {
                        changeUsb("PDA");
                        mUSB = 1;
                        Log.i("PhoneUtil", "USB_STATUS1 : PDA");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! USB to PDA");
                        System.err.println(ex);
                    }
                } else if (checkedId == R.id.usb_esc) {
                    try {
                        changeUsb("ESC");
                        mUSB = 2;
                        Log.i("PhoneUtil", "USB_STATUS1 : ESC");
                    } catch (Exception ex) {
                        Log.i("PhoneUtil", "Exception! USB to ESC");
                        System.err.println(ex);
                    }

                }
            }
        });


        mSaveResetButton = (Button) findViewById(R.id.button_savereset);
        mSaveResetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // UART selection in the upper bits, USB selection in the lower two bits
                int parameter = ((mUART << 2) | (mUSB));
                // mUART is promoted to int before the shift. For example, UART on ESC (2) and USB
                // on PDA (1) give (2 << 2) | 1 = 9 and the reason "swsel9". The defaults, MODEM
                // and PDA, give 1, and the largest value, ESC and ESC, gives 10.
                Log.i("PhoneUtil", "parameter: " + parameter);
                doRebootNSave(parameter);
            }
        });

        // Runs after the listeners are attached. A check() that changes a selection fires the
        // listener, which rewrites the value to sysfs and sets mUART or mUSB to match the current
        // hardware routing.
        initialSetting(mUartRadioGroup, mUsbRadioGroup);

    }

    /**
     * Reboots through PowerManager with "swsel" plus the decimal parameter as the reason; this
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


        // The first substring match wins, tested in the order CP, AP, ESC. A value that matches
        // none leaves the group as laid out and the code at its default.
        if (uartInit.contains("CP")) {
            Log.i("PhoneUtil", "Initial UART_STATUS1 : MODEM");
            uartRgroup.check(R.id.uart_modem);
        } else if (uartInit.contains("AP")) {
            Log.i("PhoneUtil", "Initial UART_STATUS1 : PDA");
            uartRgroup.check(R.id.uart_pda);
        } else if (uartInit.contains("ESC")) {
            Log.i("PhoneUtil", "Initial UART_STATUS1 : ESC");
            uartRgroup.check(R.id.uart_esc);
        }
        // The same first-match rule applies to USB, in the order MODEM, PDA, ESC.
        if (usbInit.contains("MODEM")) {
            Log.i("PhoneUtil", "Initial USB_STATUS1 : MODEM");
            usbRgroup.check(R.id.usb_modem);
        } else if (usbInit.contains("PDA")) {
            Log.i("PhoneUtil", "Initial USB_STATUS1 : PDA");
            usbRgroup.check(R.id.usb_pda);
        } else if (usbInit.contains("ESC")) {
            Log.i("PhoneUtil", "Initial USB_STATUS1 : ESC");
            usbRgroup.check(R.id.usb_esc);
        }

    }

    /**
     * Maps the button name to the sysfs value; any other status writes nothing.
     */
    private void changeUart(String uartStatus) throws IOException {
        if (uartStatus.equals("PDA")) {
            Log.i("PhoneUtil", "UART to PDA");
            writeFile("/sys/class/sec/switch/uart_sel", "AP");
        } else if (uartStatus.equals("MODEM")) {
            Log.i("PhoneUtil", "UART to MODEM");
            writeFile("/sys/class/sec/switch/uart_sel", "CP");
        } else if (uartStatus.equals("ESC")) {
            Log.i("PhoneUtil", "UART to ESC");
            writeFile("/sys/class/sec/switch/uart_sel", "ESC");
        }
    }

    private void changeUsb(String usbStatus) throws IOException {
        if (usbStatus.equals("PDA")) {
            Log.i("PhoneUtil", "USB to PDA");
            writeFile("/sys/class/sec/switch/usb_sel", "PDA");
        } else if (usbStatus.equals("MODEM")) {
            Log.i("PhoneUtil", "USB to MODEM");
            writeFile("/sys/class/sec/switch/usb_sel", "MODEM");
        } else if (usbStatus.equals("ESC")) {
            Log.i("PhoneUtil", "USB to ESC");
            writeFile("/sys/class/sec/switch/usb_sel", "ESC");
        }
    }

    /**
     * Reads only the first line, trimmed. A missing, empty or unreadable file yields an empty
     * string, which matches none of the branches in initialSetting.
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
     * FileWriter truncates the file before the value is written without a newline. An IOException
     * is logged and swallowed, so the radio listeners' own catch blocks do not see it and the code
     * fields are still updated.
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
