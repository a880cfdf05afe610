/*
 * Lets a user move a serial (UART) line between the modem side and the application-processor side,
 * and shows which side is active. Picking a radio button broadcasts a path-change intent carrying
 * "+CPUART" or "+APUART". It then waits 500 ms, re-reads a one-line status file and checks the
 * button matching "CP" or "AP". On startup the same file read picks the first button and a
 * broadcast asks for an FT client to start. The USB controls, including a button that opens
 * USBSettings, stay visible only when the device's sales code matches one of three lists.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SetPortUartUsbMSM8960 extends Activity {

	private RadioGroup mUartRadioGroup;
	private RadioGroup mUsbRadioGroup;
	private Button mGoQualcommUSBSettingMenu;
	private TextView textUSB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneutil_eur);
		
		LtUtil.log_i("SetPortUartUsbMSM8960", "onCreate", "onCreate()");
		mUartRadioGroup = (RadioGroup) findViewById(R.id.uart);

		// The listener is registered before getCurrentUARTPath(0) runs at the end of onCreate, so
		// that first check also fires it and rebroadcasts the path already in effect. Each branch
		// catches exceptions, so a failed switch is only logged and the screen stays open.
		mUartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.uart_modem) {
					try {

						changeUartPath("+CPUART");
						LtUtil.log_i("SetPortUartUsbMSM8960", "onCreate", "SWITCH_TO_CP_UART");

					} catch (Exception e) {
						LtUtil.log_i("SetPortUartUsbMSM8960","onCreate","Exception! UART to Modem");
						e.printStackTrace();
					}
				} else if (checkedId == R.id.uart_pda) {
					try {

						changeUartPath("+APUART");
						LtUtil.log_i("SetPortUartUsbMSM8960", "onCreate", "SWITCH_TO_AP_UART");

					} catch (Exception e) {
						LtUtil.log_i("SetPortUartUsbMSM8960","onCreate","Exception! UART to PDA");
						e.printStackTrace();
					}
				}
			}

		});
		mUsbRadioGroup = (RadioGroup) findViewById(R.id.usb);
		textUSB = (TextView) findViewById(R.id.type_text_length_usb);
		// The layout's save/reset button is relabeled and reused as the way into USBSettings.
		mGoQualcommUSBSettingMenu = (Button) findViewById(R.id.button_savereset);
		mGoQualcommUSBSettingMenu.setText("Qualcomm USB Settings");
		mGoQualcommUSBSettingMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), USBSettings.class);
				startActivity(in);
				
			}
		});
		
		//USB settings only on Orange, VFG and Telstra models
		if(!isOrangeModels() && !isVFGModels() && !isTelstraModels()){
			// These views are hidden unless at least one of the three sales-code checks below
			// matches.
			mUsbRadioGroup.setVisibility(View.GONE);
			textUSB.setVisibility(View.GONE);
			mGoQualcommUSBSettingMenu.setVisibility(View.GONE);	
		}
		// A zero wait reads the status at once, so the starting radio button reflects the current
		// path.
		getCurrentUARTPath(0);
		runFtClient();
	}
	
    private void runFtClient() {
        LtUtil.log_i("SetPortUartUsbMSM8960", "runFtClient", "send ACTION_REQUEST_START_FTCLIENT");
        Intent intent = new Intent("com.sec.factory.entry.REQUEST_FTCLIENT_START");
        // The flag lets this implicit broadcast reach receivers in apps that are not currently
        // running.
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        sendBroadcast(intent);
    }

    /**
     * Sleeps for wait milliseconds on the calling thread, reads the first line of the status file,
     * trims it, checks the matching button and returns the text. A missing or empty file gives
     * null, which is treated as AP: the AP button is checked and "AP" is returned. A line that is
     * neither CP nor AP (case-insensitive), e.g. "usb", leaves the group unchanged but is still
     * returned.
     */
    private String getCurrentUARTPath(final int wait) {
        final String FILE_PATH = "data/misc/radio/uart.txt";
        String cur_path = null;
        LtUtil.log_i("SetPortUartUsbMSM8960", "getCurrentUARTPath", "getCurrentUARTStatus : " + wait);

        try
        {
            // An interrupt is only logged, and the file is read anyway.
            Thread.sleep(wait);
        }
        catch(InterruptedException ie)
        {
            ie.printStackTrace();
        }
        
        LtUtil.log_i("SetPortUartUsbMSM8960", "getCurrentUARTPath", "FILE PATH : " + FILE_PATH);
        
        BufferedReader in = null;

        try {
            in = new BufferedReader(new FileReader(FILE_PATH));
            String line = in.readLine();
            if (line != null) {
                cur_path = line.trim();
            }
        } catch (Exception e) {
            LtUtil.log_i("SetPortUartUsbMSM8960", "getCurrentUARTPath", "Exception! While Buffer Read");
            e.printStackTrace();
        } finally {
            // The close sits in finally, so the reader is released even when readLine throws.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LtUtil.log_i("SetPortUartUsbMSM8960", "getCurrentUARTPath", "Exception! While Buffer Closed");
                    e.printStackTrace();
                }
            }
        }

        if (cur_path != null) {
            if (cur_path.equalsIgnoreCase("CP")) {
                LtUtil.log_i("SetPortUartUsbMSM8960", "getCurrentUARTPath", "getCurrentUARTStatus : CP");
                mUartRadioGroup.check(R.id.uart_modem);
            } else if (cur_path.equalsIgnoreCase("AP")) {
                LtUtil.log_i("SetPortUartUsbMSM8960", "getCurrentUARTPath", "getCurrentUARTStatus : AP");
                mUartRadioGroup.check(R.id.uart_pda);
            }
        } else {
            //default AP path
            LtUtil.log_i("SetPortUartUsbMSM8960", "getCurrentUARTPath", "path == null");
            mUartRadioGroup.check(R.id.uart_pda);
            cur_path = "AP";
        }
        return cur_path;
    }

    /**
     * Sends the requested path as the "PATH" extra and then calls getCurrentUARTPath(500). The
     * radio group therefore shows whatever the file reports half a second later, and that wait
     * blocks the calling thread.
     */
    private void changeUartPath(String protocolPath) {
        Intent changPort = new Intent();
        changPort.setAction("com.sec.factory.aporiented.athandler.AtUartswit.SetUartPath");
        changPort.putExtra("PATH", protocolPath);
        sendBroadcast(changPort);
        getCurrentUARTPath(500);
    }
    
    /**
     * Reads the sales code, which defaults to "NONE" when the property is unset, then trims and
     * upper-cases it. Returns true when that code occurs anywhere in the single slash-joined
     * string, so a code such as "ORA" matches by substring.
     */
    private boolean isOrangeModels(){
        String[] models = { "EVR/ORA/TMU/TMP/FTM/IDE/AMN/ONE/ORO/ORS/ORG/OPT/MST" }; //related with sales codes
        for(String m : models){
            String salesCode = SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase(); //related with sales codes
            if(m.contains(salesCode))
                return true;
        }
        return false;            
    }

    /**
     * Uses the same substring test as the method above, against its own slash-joined list.
     */
    private boolean isVFGModels(){
        String[] models = { "CYV/OMN/TCL/VD2/VDI/VOD" }; //related with sales codes
        for(String m : models){
            String salesCode = SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase(); //related with sales codes
            if(m.contains(salesCode))
                return true;
        }
        return false;            
    }

    /**
     * Uses the same test with a one-entry list, so only a code contained in "TEL" passes.
     */
    private boolean isTelstraModels(){
        String[] models = { "TEL" }; //related with sales codes
        for(String m : models){
            String salesCode = SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase(); //related with sales codes
            if(m.contains(salesCode))
                return true;
        }
        return false;            
    }

}
