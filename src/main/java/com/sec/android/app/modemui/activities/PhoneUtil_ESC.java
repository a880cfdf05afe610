/*
 * Lets the user route the UART and USB switch lines to MODEM, PDA or ESC by writing sysfs selector
 * files, then reboot with the chosen pair encoded in the reboot reason. onCreate wires two radio
 * groups and a save button, then reads the current sysfs values to pre-check the radios. Checking
 * a radio runs its listener, which writes the selector file and records the choice in mUART or
 * mUSB. The save button packs those two fields into one number and passes it to doRebootNSave.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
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

public class PhoneUtil_ESC extends Activity {
    private RadioGroup mUartRadioGroup;
    private RadioGroup mUsbRadioGroup;
    private Button mSaveResetButton;
	/**
	 * Each of mUART and mUSB holds 0, 1 or 2. The values keep these defaults (UART MODEM, USB PDA)
	 * when initialSetting finds no matching sysfs value and the user touches nothing.
	 */
	private byte mUART = 0;//0:MODEM 1:PDA 2:ESC
	private byte mUSB = 1;//0:MODEM 1:PDA 2:ESC
	private static final String CLIENT_NAME = "PhoneUtil_ESC";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneutil_esc);
        LtUtil.log_i(CLIENT_NAME, "onCreate", "Hello oncreate()");
        
        
        mUartRadioGroup = (RadioGroup)findViewById(R.id.uart);
        // Each branch writes the sysfs selector first and sets mUART only after changeUart returns
        // without throwing. writeFile logs IOException itself instead of rethrowing it, so a
        // failed write still reaches the assignment.
        mUartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			    if (checkedId == R.id.uart_modem) {
			    	try { 
			    		changeUart("MODEM"); 
			    		mUART = 0;
			    		LtUtil.log_i(CLIENT_NAME, "onCheckedChanged", 
			    				"UART_STATUS1 : MODEM");
			    	}catch (Exception e) {
			    		LtUtil.log_i(CLIENT_NAME, "onCheckedChanged", 
			    				"Exception! UART to Modem");
			    		System.err.println(e);
		    		}
			    }
		    	else if (checkedId == R.id.uart_pda) {
			    	try { 
			    		changeUart("PDA"); 
			    		mUART = 1;
			    		LtUtil.log_i(CLIENT_NAME, "onCheckedChanged", 
			    				"UART_STATUS1 : PDA");
			    	}catch (Exception e) {
			    		LtUtil.log_i(CLIENT_NAME, "onCheckedChanged", 
    							"Exception! UART to PDA");
			    		System.err.println(e);
		    		}
			    }
			    else if (checkedId == R.id.uart_esc) {
			    	try {   
			    		changeUart("ESC"); 
			    		mUART = 2;
			    		LtUtil.log_i(CLIENT_NAME, "onCheckedChanged", 
			    				"UART_STATUS1 : ESC");
			    	}catch (Exception e) {
			    		LtUtil.log_i(CLIENT_NAME, "onCheckedChanged", 
    							"Exception! UART to ESC");
			    		System.err.println(e);
		    		}
			    }
			}
        });
        
        
        mUsbRadioGroup = (RadioGroup)findViewById(R.id.usb);
        // Mirrors the UART listener: changeUsb writes usb_sel, then mUSB records the index of the
        // checked radio.
        mUsbRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			    if (checkedId == R.id.usb_modem) {
				    try { 
				    	changeUsb("MODEM"); 
				    	mUSB = 0;
				    	LtUtil.log_i(CLIENT_NAME, "onCheckedChanged",
				    			"USB_STATUS1 : MODEM");
				    }catch (Exception e) {
				    	LtUtil.log_i(CLIENT_NAME, "onCheckedChanged",
				    			"Exception! USB to MODEM");
				    	System.err.println(e);
			    	}
			    }
			    else if (checkedId == R.id.usb_pda) {
				    try { 
				    	changeUsb("PDA"); 
				    	mUSB = 1;
				    	LtUtil.log_i(CLIENT_NAME, "onCheckedChanged",
				    			"USB_STATUS1 : PDA");
				    }catch (Exception e) {
				    	LtUtil.log_i(CLIENT_NAME, "onCheckedChanged",
				    			"Exception! USB to PDA");
				    	System.err.println(e);
			    	}
			    }
		    	else if (checkedId == R.id.usb_esc) {
					try {  
						changeUsb("ESC"); 
						mUSB = 2;
						LtUtil.log_i(CLIENT_NAME, "onCheckedChanged",
								"USB_STATUS1 : ESC");
					}catch (Exception e) {
						LtUtil.log_i(CLIENT_NAME, "onCheckedChanged",
								"Exception! USB to ESC");
						System.err.println(e);
			    	}
			    }
			}
        });
        
        mSaveResetButton = (Button)findViewById(R.id.button_savereset);
        mSaveResetButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
				// UART occupies the bits above bit 1 and USB the low two bits. For UART ESC (2)
				// and USB PDA (1): 2 << 2 = 8, and 8 | 1 = 9. With both fields in 0..2, the result
				// ranges from 0 to 10.
				int parameter = (mUART << 2) | mUSB;
				
				LtUtil.log_i(CLIENT_NAME, "onClick", "parameter: " + parameter);
				doRebootNSave(parameter);
       		}
		});
        
        // This runs after both listeners are attached, so each check() here fires a listener. The
        // listener writes the value just read back to sysfs and brings mUART and mUSB in line with
        // it.
        initialSetting(mUartRadioGroup, mUsbRadioGroup);
	}
    
    private void doRebootNSave(int switchSel) {
	     // For a parameter of 9, the reboot reason becomes "swsel9".
	     String switchsel = "swsel" + String.valueOf(switchSel);
	     LtUtil.log_i(CLIENT_NAME, "doRebootNSave", "switchsel: " + switchsel);
	     PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
	     // The reboot reason string carries the selection through the restart. On success
	     // PowerManager.reboot does not return, and the caller needs the reboot permission.
	     pm.reboot(switchsel);
	 }
    
    /**
     * readOneLine returns "" for a missing or empty file. In that case no branch below matches,
     * that group stays unchecked, and its field keeps its default.
     */
    private void initialSetting(RadioGroup uartRG, RadioGroup usbRG) {
	String UART_Init = readOneLine("/sys/class/sec/switch/uart_sel");
	String USB_Init = readOneLine("/sys/class/sec/switch/usb_sel");
	LtUtil.log_i(CLIENT_NAME, "initialSetting", "UART_Init : " + UART_Init);
	LtUtil.log_i(CLIENT_NAME, "initialSetting", "USB_Init : " + USB_Init);
	
        // "CP2" must be tested before "CP" because contains("CP") is also true for "CP2".
        // Reversing the order would show ESC as MODEM.
        if(UART_Init.contains("CP2")){
            LtUtil.log_i(CLIENT_NAME, "initialSetting",
            		"Initial UART_STATUS1 : ESC");
            uartRG.check(R.id.uart_esc);
        }
        else if(UART_Init.contains("AP")){
            LtUtil.log_i(CLIENT_NAME, "initialSetting",
            		"Initial UART_STATUS1 : PDA");
            uartRG.check(R.id.uart_pda);
        }
        else if(UART_Init.contains("CP")){
            LtUtil.log_i(CLIENT_NAME, "initialSetting",
            		"Initial UART_STATUS1 : MODEM");
            uartRG.check(R.id.uart_modem);
        }
        
        // "MODEM2" is tested before "MODEM" for the same substring reason.
        if(USB_Init.contains("MODEM2")){
            LtUtil.log_i(CLIENT_NAME, "initialSetting",
            		"Initial USB_STATUS1 : ESC");
            usbRG.check(R.id.usb_esc);
        }
        else if(USB_Init.contains("PDA")){
            LtUtil.log_i(CLIENT_NAME, "initialSetting",
            		"Initial USB_STATUS1 : PDA");
            usbRG.check(R.id.usb_pda);
        }
        else if(USB_Init.contains("MODEM")){
            LtUtil.log_i(CLIENT_NAME, "initialSetting",
            		"Initial USB_STATUS1 : MODEM");
            usbRG.check(R.id.usb_modem);
        }
    }
    
    /**
     * Maps the UI label to the sysfs token: PDA to AP, MODEM to CP, ESC to CP2. These are the same
     * tokens initialSetting looks for. Any other string writes nothing.
     */
    private void changeUart(String str) throws IOException {
    	if("PDA".equals(str)){
    		LtUtil.log_i(CLIENT_NAME, "changeUart", "UART to PDA");
    		writeFile("/sys/class/sec/switch/uart_sel", "AP");
	    }
    	else if("MODEM".equals(str)){
    		LtUtil.log_i(CLIENT_NAME, "changeUart", "UART to MODEM");
    		writeFile("/sys/class/sec/switch/uart_sel", "CP");
	    }
	    else if("ESC".equals(str)){
	    	LtUtil.log_i(CLIENT_NAME, "changeUart", "UART to ESC");
	    	writeFile("/sys/class/sec/switch/uart_sel", "CP2");
	    }
    }
    /**
     * Maps PDA and MODEM to themselves and ESC to MODEM2, matching the tokens initialSetting tests
     * for usb_sel.
     */
    private void changeUsb(String str) throws IOException {
	    if("PDA".equals(str)){
	    	LtUtil.log_i(CLIENT_NAME, "changeUsb", "USB to PDA");
	    	writeFile("/sys/class/sec/switch/usb_sel", "PDA");
	    }
	    else if("MODEM".equals(str)){
	    	LtUtil.log_i(CLIENT_NAME, "changeUsb", "USB to MODEM");
	    	writeFile("/sys/class/sec/switch/usb_sel", "MODEM");
	    }
	    else if("ESC".equals(str)){
	    	LtUtil.log_i(CLIENT_NAME, "changeUsb", "USB to ESC");
	    	writeFile("/sys/class/sec/switch/usb_sel", "MODEM2");
	    }
	}
    
    /**
     * Returns only the first line of the file, trimmed, or "" if the file cannot be opened or read
     * or is empty. Exceptions are logged and never propagate.
     */
    private String readOneLine(String devicePath){

        FileReader fint = null;
        BufferedReader in = null;
        String tempString = null;

        try {
            fint = new FileReader(devicePath);
            in = new BufferedReader(fint, 8096);
            tempString = in.readLine();
        } catch (FileNotFoundException e) {
        	LtUtil.log_i(CLIENT_NAME, "readOneLine", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
        	LtUtil.log_i(CLIENT_NAME, "readOneLine", "IOException");
            e.printStackTrace();
        } finally {
            try {
                // Both readers are closed. If closing one throws, the catch below skips the
                // remaining close.
                if (fint != null) {
                    fint.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            	LtUtil.log_i(CLIENT_NAME, "readOneLine", "IOException close()");
                e.printStackTrace();
            }
        }

        if (tempString == null) {
            return "";
        }
        return tempString.trim();
    }
    
    /**
     * new FileWriter(filePath) opens the file for overwrite, not append. The value is written with
     * no trailing newline. IOException is logged rather than thrown, so callers cannot tell
     * whether the write happened.
     */
    private void writeFile(String filePath, String value) {
	    FileWriter fw = null;
		try {
		    fw = new FileWriter(filePath);
		    fw.write(value);
		} catch (IOException e) {
			LtUtil.log_e(CLIENT_NAME, "writeFile", "IOException" + "filepath : "
					+ filePath + " value : " + value);
		} finally {
		    try {
		    	LtUtil.log_i(CLIENT_NAME, "writeFile", "Write Success!");
	    		if (fw != null)
	    		fw.close();
		    } catch (IOException e) {
		    	LtUtil.log_e(CLIENT_NAME, "writeFile", "IOException");
		    }
		}
	}
}
