/*
 * Lets the user route the UART through a sysfs switch node to either the modem or the application
 * processor, and reboot with the chosen routing encoded into the reboot reason. onCreate inflates
 * the layout and hides the USB controls. It wires the UART radio group to write the node on every
 * change, then reads both nodes to preselect the radios. It also adds a button that opens
 * USBSettings and starts an external service. The flags mUartToAp and mUsbToAp are shared between
 * the radio listener and the save button, which packs them into the reboot reason.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PhoneUtil_MDM9x15 extends Activity {

    /**
     * Sysfs switch nodes. The UART node is read at start and written on each selection. The USB
     * node is only read.
     */
    final String UART_PATH = "/sys/class/sec/switch/uart_sel";
    final String USB_PATH = "/sys/class/sec/switch/usb_sel";

    final String TAG = "PhoneUtil_MDM9x15";
    /**
     * Method-name labels passed as the second argument to each LtUtil logging call.
     */
    final String TAG1_onCreate = "onCreate";
    final String TAG2_onCheckedChanged = "onCheckedChanged";
    final String TAG3_writeFile = "writeFile";
    final String TAG4_runFtClient = "runFtClient";
    final String TAG5_doRebootNSave = "doRebootNSave";
    final String TAG6_initialSetting = "initialSetting";
    final String TAG7_readOneLine = "readOneLine";
    final String TAG8_changeUart = "changeUart";

    private RadioGroup mUartRadioGroup;
    private RadioGroup mUsbRadioGroup;
    private Button mSaveResetButton;
    private Button mGoQualcommUSBSettingMenu;
    private TextView textUSB;
    /**
     * Current routing flags read by the save button. Only the UART listener assigns mUartToAp.
     * Nothing in this class reassigns mUsbToAp, so it stays true.
     */
    private boolean mUartToAp = false;
    private boolean mUsbToAp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.phoneutil_eur);
        LtUtil.log_i(TAG, TAG1_onCreate, "Hello oncreate()");

        // Initialize members
        mUartRadioGroup = (RadioGroup)findViewById(R.id.uart);
        // The listener is installed before initialSetting runs. When initialSetting checks a
        // button, the listener fires, rewrites the node with the value just read and syncs
        // mUartToAp.
        mUartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            // The flag is updated only after changeUart returns without throwing, so an exception
            // leaves the previous routing in mUartToAp.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.uart_modem) {
                    try {
                        changeUart("MODEM");
                        mUartToAp = false;
                        LtUtil.log_i(TAG, TAG2_onCheckedChanged, "UART_STATUS1 : MODEM");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, TAG2_onCheckedChanged, "Exception! UART to Modem");
                        System.err.println(e);
                    }
                }
                else if(checkedId == R.id.uart_pda) {
                    try {
                        changeUart("PDA");
                        mUartToAp = true;
                        LtUtil.log_i(TAG, TAG2_onCheckedChanged, "UART_STATUS2 : PDA");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, TAG2_onCheckedChanged, "Exception! UART to PDA");
                        System.err.println(e);
                    }
                }
            }
        });
        
        mUsbRadioGroup = (RadioGroup)findViewById(R.id.usb);
        // The USB group is hidden but still passed to initialSetting, which may check one of its
        // buttons. It has no listener, so that check never changes mUsbToAp.
        mUsbRadioGroup.setVisibility(View.GONE);
        textUSB = (TextView)findViewById(R.id.type_text_length_usb);
        textUSB.setVisibility(View.GONE);
        
        mSaveResetButton = (Button)findViewById(R.id.button_savereset);
        mSaveResetButton.setOnClickListener(new Button.OnClickListener() {

            /**
             * Required method for this interface.
             * @param v The view that was clicked.
             */
            public void onClick(View v) {
                // Encode the selection: bit 1 = UART to AP, bit 0 = USB to AP
                int final_value = (mUartToAp ? 1 : 0) << 1 |
                                (mUsbToAp ? 1 : 0);
                // Reboot with the encoded selection
                doRebootNSave(final_value);
            }
        });


        initialSetting(mUartRadioGroup, mUsbRadioGroup);

        // Built in code rather than in the layout, then placed in its own overlay added over the
        // inflated content.
        mGoQualcommUSBSettingMenu = new Button (this);
        mGoQualcommUSBSettingMenu.setText("Qualcomm USB Settings");

        mGoQualcommUSBSettingMenu.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(PhoneUtil_MDM9x15.this, USBSettings.class);
                startActivity(intent);
            }
        });

        RelativeLayout sv = new RelativeLayout(this);
        sv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The height is 60 dp converted to pixels, but bottomMargin is a raw 100 pixels whatever
        // the screen density.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getPixels(60));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.bottomMargin = 100;
        mGoQualcommUSBSettingMenu.setLayoutParams(buttonParams);

        sv.addView(mGoQualcommUSBSettingMenu);

        // addContentView stacks this full-screen RelativeLayout on top of the views from
        // setContentView instead of replacing them.
        addContentView(sv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        runFtClient();
    }

    private int getPixels(int dipValue)
    {
        Resources r = getResources();
        // Scales by the display density and truncates. For example, 60 dp at density 2.0 gives 120
        // px, and at 1.5 gives 90 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    }

    private void runFtClient()
    {
        LtUtil.log_i(TAG, TAG4_runFtClient, "runFtClient()");
        Intent intent = new Intent();
        // Targets the service by explicit package and class name, so startService reaches only
        // that component.
        intent.setClassName("com.sec.factory", "com.sec.factory.aporiented.FtClient");
        startService(intent);
    }

    // Reboot
    private void doRebootNSave(int data)
    {
        // Produces reasons such as "swsel3" or "swsel1", which the framework passes to the reboot
        // as its reason string.
        String switchsel_value = "swsel" + String.valueOf(data);
        LtUtil.log_i(TAG, TAG5_doRebootNSave, "switchsel: " + switchsel_value);

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // PowerManager.reboot needs the platform reboot permission. When it succeeds, the call
        // does not return to this activity.
        pm.reboot(switchsel_value);
    }

    private void initialSetting(RadioGroup uartGroup, RadioGroup usbGroup)
    {
        String uartNode = readOneLine(UART_PATH);
        String usbNode = readOneLine(USB_PATH);
        LtUtil.log_i(TAG, TAG6_initialSetting, "UART_Init : " + uartNode);
        LtUtil.log_i(TAG, TAG6_initialSetting, "USB_Init : " + usbNode);
        
        // The node is checked for "CP" before "AP". If neither appears, as with the empty string
        // from a failed read, no UART button is checked and mUartToAp keeps its default of false.
        if (uartNode.contains("CP"))
        {
            LtUtil.log_i(TAG, TAG6_initialSetting, "Initial UART_STATUS1 : MODEM");
            uartGroup.check(R.id.uart_modem);
        }
        else if (uartNode.contains("AP"))
        {
            LtUtil.log_i(TAG, TAG6_initialSetting, "Initial UART_STATUS1 : PDA");
            uartGroup.check(R.id.uart_pda);
        }
       
        if (usbNode.contains("MODEM"))
        {
            LtUtil.log_i(TAG, TAG6_initialSetting, "Initial USB_STATUS1 : MODEM");
            usbGroup.check(R.id.usb_modem);
        }
        else if (usbNode.contains("PDA"))
        {
            LtUtil.log_i(TAG, TAG6_initialSetting, "Initial USB_STATUS1 : PDA");
            usbGroup.check(R.id.usb_pda);
        }
    }

    /**
     * Maps the UI labels to the node values "AP" and "CP". Any other string writes nothing.
     */
    private void changeUart(String mdmUart_status) throws IOException
    {
        if ("PDA".equals(mdmUart_status))
        {
            LtUtil.log_i(TAG, TAG8_changeUart, "UART to PDA");
            writeFile(UART_PATH, "AP");
        }
        else if ("MODEM".equals(mdmUart_status))
        {
            LtUtil.log_i(TAG, TAG8_changeUart, "UART to MODEM");
            writeFile(UART_PATH, "CP");
        }
    }

    private String readOneLine(String fileName)
    {
        FileReader fr = null;
        BufferedReader br = null;
        String line = null;
        
        try
        {
            fr = new FileReader(fileName);
            // Uses a buffer of 8096 characters. Only the first line is read, since the sysfs nodes
            // hold a single value.
            br = new BufferedReader(fr, 8096);
            line = br.readLine();
        }
        catch(FileNotFoundException e)
        {
            LtUtil.log_i(TAG, TAG7_readOneLine, "FileNotFoundException");
            e.printStackTrace();
        }
        catch(IOException e)
        {
            LtUtil.log_i(TAG, TAG7_readOneLine, "IOException");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(fr != null)
                {
                    fr.close();
                }
                if(br != null)
                {
                    br.close();
                }
            }
            catch(IOException e)
            {
                LtUtil.log_i(TAG, TAG7_readOneLine, "IOException close()");
                e.printStackTrace();
            }
        }
        
        // Returns "" rather than null on a missing file, a read error or an empty file, so callers
        // can call contains() without a null check. Otherwise the line is trimmed of surrounding
        // whitespace and the newline.
        if(line == null)
            line = "";
        else
            line = line.trim();

        return line;
    }
    
    private void writeFile(String filePath, String value)
    {
        FileWriter fw = null;
        try
        {
            // FileWriter opens the path for writing from the start and sends the whole value in
            // one write. Errors are logged here and not rethrown, so changeUart's callers see no
            // exception for a failed write.
            fw = new FileWriter(filePath);
            
            fw.write(value);
        }
        catch(IOException e)
        {
            LtUtil.log_e(TAG, TAG3_writeFile, "IOExceptionfilepath : " + filePath + " value : " + value);
        }
        finally
        {
            // This is in the finally block, so it logs after the catch path as well as after a
            // successful write.
            LtUtil.log_i(TAG, TAG3_writeFile, "Write Success!");
            if(fw != null)
            {
                try
                {
                    fw.close();
                }
                catch(IOException e)
                {
                    LtUtil.log_e(TAG, TAG3_writeFile, "IOException");
                }
            }
        }
    }
}
