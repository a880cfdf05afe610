package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SetPortUartUSBCTCModel extends Activity {
    private static final String FN_FILE_UART_SEL = "/sys/class/sec/switch/uart_sel";
    private static final String FN_FILE_USB_SEL = "/sys/class/sec/switch/usb_sel";
    private boolean mUartToAp = false;    // TRUE: uart->pda or modem / FALSE: uart->sprd
    private boolean mUsbToAp = true;      // USB->ap or cp
    private RadioGroup mUsbRadioGroup;
    private RadioGroup mUartRadioGroup;
    private RadioButton mUartRadioButton_sprd;
    private RadioButton mUsbRadioButton_sprd;
    private RadioButton mUsbRadioButton_modem;
    private RadioButton mUsbRadioButton_pda;
    private Button mSaveResetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneutil_esc);

        LtUtil.log_i("SetPortUartUSBCTCModel", "onCreate", "Hello oncreate()");

        mUartRadioGroup = (RadioGroup) findViewById(R.id.uart);
        mUartRadioButton_sprd = (RadioButton) findViewById(R.id.uart_esc);
        mUsbRadioButton_sprd = (RadioButton) findViewById(R.id.usb_esc);
        mUsbRadioButton_modem = (RadioButton) findViewById(R.id.usb_modem);
        mUsbRadioButton_pda = (RadioButton) findViewById(R.id.usb_pda);

        // Hide the SPRD USB option and relabel the remaining buttons
        mUsbRadioButton_sprd.setVisibility(View.GONE);
        mUartRadioButton_sprd.setText("SPRD");
        // usb_modem is relabelled "SPRD" while it still writes "MODEM" to usb_sel. The real
        // "MODEM2" (SPRD) option, usb_esc, is hidden above.
        mUsbRadioButton_modem.setText("SPRD");
        // usb_pda is shown as "MSM" and writes "PDA".
        mUsbRadioButton_pda.setText("MSM");

        mUartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            /** Handle "UART Radio button" / CTC mode selection */
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.uart_modem) {
                    try {
                        changeUart("MODEM");
                        // writeFile only logs write errors, so this flag is set even if the sysfs
                        // write did not take effect.
                        mUartToAp = true;
                        // PDA and MODEM both write "AP" to uart_sel. Which side gets the UART is
                        // set only by this broadcast's PATH extra ("+CPUART" here, "+APUART" for
                        // PDA).
                        changeUartPath("+CPUART");
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCreate", "UART_STATUS1 : MODEM");
                    } catch (Exception e) {
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCreate", "Exception! UART to Modem");
                        System.err.println(e);
                    }
                } else if (checkedId == R.id.uart_pda) {
                    try {
                        changeUart("PDA");
                        mUartToAp = true;
                        changeUartPath("+APUART");
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCreate", "UART_STATUS2 : PDA");
                    } catch (Exception e) {
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCreate", "Exception! UART to PDA");
                        System.err.println(e);
                    }
                } else if (checkedId == R.id.uart_esc) {
                    try {
                        changeUart("SPRD");
                        mUartToAp = false;
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCheckedChanged", "UART_STATUS1 : SPRD");
                    } catch (Exception e) {
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCheckedChanged", "Exception! UART to SPRD");
                        System.err.println(e);
                    }
                }
            }
        });

        mUsbRadioGroup = (RadioGroup) findViewById(R.id.usb);
        mUsbRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            /** Handle "USB Radio button" / CTC mode selection */
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.usb_modem) {
                    try {
                        changeUsb("MODEM");
                        mUsbToAp = false;
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCheckedChanged", "USB_STATUS1 : MODEM");
                    } catch (Exception e) {
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCheckedChanged", "Exception! USB to MODEM");
                        System.err.println(e);
                    }
                } else if (checkedId == R.id.usb_pda) {
                    try {
                        changeUsb("PDA");
                        mUsbToAp = true;
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCheckedChanged", "USB_STATUS1 : PDA");
                    } catch (Exception e) {
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCheckedChanged", "Exception! USB to PDA");
                        System.err.println(e);
                    }
                } else if (checkedId == R.id.usb_esc) {
                    try {
                        changeUsb("SPRD");
                        mUsbToAp = false;
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCheckedChanged", "USB_STATUS1 : SPRD");
                    } catch (Exception e) {
                        LtUtil.log_i("SetPortUartUSBCTCModel", "onCheckedChanged", "Exception! USB to SPRD");
                        System.err.println(e);
                    }
                }
            }
        });

        /** Handle "Save/Reset button" selection */
        mSaveResetButton = (Button) findViewById(R.id.button_savereset);
        mSaveResetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If neither group was ever set, the field defaults apply (USB true, UART false),
                // so switchsel is 1.
                int usbMask = mUsbToAp ? 1 : 0;
                int uartMask = mUartToAp ? 1 : 0;
                // UART goes in bit 1 and USB in bit 0. For example, UART to PDA or MODEM with USB
                // to PDA gives (1<<1)|1 = 3, and UART to SPRD with USB to SPRD/MODEM gives 0.
                int switchsel = (uartMask << 1) | (usbMask);

                doRebootNSave(switchsel);
            }
        });

        /* Set current status of UART and USB radio buttons based on steps at initial access to Activity. */
        getCurrentUARTPath(0);
        runFtClient();
        // This must run after both listeners are registered. RadioGroup.check fires them, so the
        // current switch state is written back and mUartToAp/mUsbToAp are set from it before
        // Save/Reset is pressed.
        initialSetting(mUartRadioGroup, mUsbRadioGroup);
    }

    /**
     * Send the ACTION_REQUEST_START_FTCLIENT broadcast.
     */
    private void runFtClient() {
        LtUtil.log_i("SetPortUartUSBCTCModel", "runFtClient", "send ACTION_REQUEST_START_FTCLIENT");
        // The activity starts the FT client on every onCreate, before the initial switch state is
        // applied.
        Intent requestStartFtByEntry = new Intent("com.sec.factory.entry.REQUEST_FTCLIENT_START");
        requestStartFtByEntry.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        sendBroadcast(requestStartFtByEntry);
    }

    /**
     * get The Current UART Status - Read uart.txt after waiting the given time. Returns the trimmed first line, or
     * null if it could not be read.
     */
    private String getCurrentUARTPath(int sleepMills) {
        BufferedReader buf = null;
        String bufStr = null;

        LtUtil.log_i("SetPortUartUSBCTCModel", "getCurrentUARTPath", "getCurrentUARTStatus : " + sleepMills);
        try {
            Thread.sleep(sleepMills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LtUtil.log_i("SetPortUartUSBCTCModel", "getCurrentUARTPath",
                "FILE PATH : " + "data/misc/radio/uart.txt");

        try {
            buf = new BufferedReader(new FileReader("data/misc/radio/uart.txt"));
            bufStr = buf.readLine();
            if (bufStr != null) {
                bufStr = bufStr.trim();
            }
        } catch (Exception ex) {
            LtUtil.log_i("SetPortUartUSBCTCModel", "getCurrentUARTPath", "Exception! While Buffer Read");
            ex.printStackTrace();
        } finally {
            try {
                if (buf != null) {
                    buf.close();
                }
            } catch (IOException ex) {
                LtUtil.log_i("SetPortUartUSBCTCModel", "getCurrentUARTPath", "Exception! While Buffer Closed");
                ex.printStackTrace();
            }
        }
        return bufStr;
    }

    /**
     * Save the switch status to the switch value and reboot - Sample : switchsel = 00(binary) - MSB 1bit -> UART -
     * LSB 1bit -> USB
     *
     * @param switchSel
     */
    private void doRebootNSave(int switchSel) {
        // The reboot reason carries the selection as decimal text, e.g. switchSel 2 gives
        // "swsel2".
        String reason = "swsel" + String.valueOf(switchSel);

        LtUtil.log_i("SetPortUartUSBCTCModel", "doRebootNSave", "switchsel: " + reason);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The reason string is handed to PowerManager.reboot, which does not return if the reboot
        // succeeds.
        pm.reboot(reason);
    }

    /**
     * Read 'uart_sel' and 'usb_sel' value - read two switch values and set RadioButton. Sets a check by id: uart_esc,
     * uart_pda, uart_modem, usb_esc, usb_pda and usb_modem in two RadioGroup. No return value.
     *
     */
    private void initialSetting(RadioGroup uartRG, RadioGroup usbRG) {
        // readOneLine returns "" rather than null on failure, so the contains() checks below match
        // nothing instead of throwing.
        String uartSwitch = readOneLine(FN_FILE_UART_SEL);
        String usbSwitch = readOneLine(FN_FILE_USB_SEL);

        LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "UART_Init : " + uartSwitch);
        LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "USB_Init : " + usbSwitch);

        String stCurrentPath;
        // Waits 500 ms on the calling thread before reading uart.txt.
        stCurrentPath = getCurrentUARTPath(500);
        LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "path : " + stCurrentPath);
        // check UART Status
        if (uartSwitch.contains("CP2")) {
            // SPRD connected to UART
            LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "Initial UART_STATUS1 : SPRD");
            uartRG.check(R.id.uart_esc);
        } else if (uartSwitch.contains("AP") && "AP".equalsIgnoreCase(stCurrentPath)) {
            // PDA connected to UART
            LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "Initial UART_STATUS1 : PDA");
            uartRG.check(R.id.uart_pda);
        } else if (uartSwitch.contains("AP") && "CP".equalsIgnoreCase(stCurrentPath)) {
            // MODEM connected to UART
            LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "Initial UART_STATUS1 : MODEM");
            uartRG.check(R.id.uart_modem);
        }

        // check USB Status
        if (usbSwitch.contains("MODEM2")) {
            // SPRD connected to USB
            LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "Initial USB_STATUS1 : SPRD");
            // usb_esc is hidden, so only this check selects it; the USB listener marks USB as CP.
            usbRG.check(R.id.usb_esc);
        } else if (usbSwitch.contains("PDA")) {
            // PDA connected to USB
            LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "Initial USB_STATUS1 : PDA");
            usbRG.check(R.id.usb_pda);
        } else if (usbSwitch.contains("MODEM")) {
            // MODEM connected to USB
            LtUtil.log_i("SetPortUartUSBCTCModel", "initialSetting", "Initial USB_STATUS1 : MODEM");
            usbRG.check(R.id.usb_modem);
        }
    }

    /**
     * uart_sel value change - Value is changed based on the String value given. Changes the switch value by sending
     * the 'AP' or 'CP2' to uart_sel file. No return value.
     *
     */
    private void changeUart(String port) throws IOException {
        // PDA and MODEM write the same "AP" value. Any other port string writes nothing.
        if ("PDA".equals(port)) {             // UART_to_AP path
            LtUtil.log_i("SetPortUartUSBCTCModel", "changeUart", "UART to PDA");
            writeFile(FN_FILE_UART_SEL, "AP");
        } else if ("MODEM".equals(port)) {  // UART_To_CP path
            LtUtil.log_i("SetPortUartUSBCTCModel", "changeUart", "UART to MODEM");
            writeFile(FN_FILE_UART_SEL, "AP");
        } else if ("SPRD".equals(port)) {  // UART_To_Sprd path
            LtUtil.log_i("SetPortUartUSBCTCModel", "changeUart", "UART to SPRD");
            writeFile(FN_FILE_UART_SEL, "CP2");
        }
    }

    /**
     * usb_sel value change - Value is changed based on the String value given. Changes the switch value by sending the
     * 'PDA' or 'MODEM' or 'MODEM2' to usb_sel file. No return value.
     */
    private void changeUsb(String port) throws IOException {
        // Unlike changeUart, this calls equals on port, so a null port throws
        // NullPointerException.
        if (port.equals("PDA")) {             // USB_to_AP path
            LtUtil.log_i("SetPortUartUSBCTCModel", "changeUsb", "USB to PDA");
            writeFile(FN_FILE_USB_SEL, "PDA");
        } else if (port.equals("MODEM")) {  // USB_To_CP path
            LtUtil.log_i("SetPortUartUSBCTCModel", "changeUsb", "USB to MODEM");
            writeFile(FN_FILE_USB_SEL, "MODEM");
        } else if ("SPRD".equals(port)) {  // USB_To_Sprd path
            LtUtil.log_i("SetPortUartUSBCTCModel", "changeUsb", "USB to SPRD");
            writeFile(FN_FILE_USB_SEL, "MODEM2");
        }
    }

    /**
     * Asks a broadcast receiver to switch the UART side. The extra is "+CPUART" or "+APUART".
     */
    private void changeUartPath(String path) {
        Intent intent = new Intent();
        intent.setAction("com.sec.factory.aporiented.athandler.AtUartswit.SetUartPath");
        intent.putExtra("PATH", path);
        sendBroadcast(intent);
        LtUtil.log_i("SetPortUartUSBCTCModel", "changeUartPath", "Send Broadcast ,extra: " + path);
        // Blocks the calling thread 500 ms after the broadcast. The re-read path is only logged.
        getCurrentUARTPath(500);
    }

    /**
     * read one line from a file. buffer size 8096.
     *
     * @return the trimmed line, or an empty string if it could not be read.
     */
    private String readOneLine(String fileName) {
        String tmp = "";
        BufferedReader r = null;
        FileReader file_reader = null;

        try {
            file_reader = new FileReader(fileName);
            r = new BufferedReader(file_reader, 8096);
            tmp = r.readLine();
        } catch (FileNotFoundException e) {
            LtUtil.log_i("SetPortUartUSBCTCModel", "readOneLine", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            LtUtil.log_i("SetPortUartUSBCTCModel", "readOneLine", "IOException");
            e.printStackTrace();
        } finally {
            try {
                if (file_reader != null)
                    file_reader.close();
                if (r != null)
                    r.close();
            } catch (IOException e) {
                LtUtil.log_i("SetPortUartUSBCTCModel", "readOneLine", "IOException close()");
                e.printStackTrace();
            }
        }

        if (tmp == null) {
            tmp = "";
        }
        return tmp.trim();
    }

    /**
     * write to file. No return value.
     *
     */
    private void writeFile(String filePath, String value) {
        FileWriter fileWriter = null;

        try {
            fileWriter = new FileWriter(filePath);
            fileWriter.write(value);
        } catch (IOException e) {
            LtUtil.log_e("SetPortUartUSBCTCModel", "writeFile", "IOExceptionfilepath : " + filePath +
                    " value : " + value);
        } finally {
            LtUtil.log_i("SetPortUartUSBCTCModel", "writeFile", "Write Success!");
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                LtUtil.log_e("SetPortUartUSBCTCModel", "writeFile", "IOException");
            }
        }
    }
}
