/*
 * Lets the user route the UART and USB lines to either the application side or the modem by
 * writing to sysfs switch files, then reboot with a reason that encodes both choices. onCreate
 * wires two radio-group listeners that write the chosen value to sysfs and record it in two
 * boolean flags. It then reads the current sysfs values to pre-check the radios, which runs those
 * listeners. The save button packs the flags into a two-bit number for the reboot reason. A second
 * button, laid over the inflated layout, opens USBSettings, and a service is started by explicit
 * class name.
 */
package com.sec.android.modem.task.modeswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PhoneUtil_MDM9x15 extends Activity {
	
	private String MODEL = null;
	
	private RadioGroup mUartRadioGroup;
	private RadioGroup mUsbRadioGroup;
	final private byte[] AP_PDA_SELECTION = {49,0};
	final private byte[] pda = {80,68,65,0};
	final private byte[] modem = {77,79,68,69,77,0};
	final private byte[] CP_MODEM_SELECTION = {48,0};
	/**
	 * Bit 1 of the reboot state; set only after changeUart returns for the PDA choice.
	 */
	private boolean mUartToAp = false;
	/**
	 * Bit 0 of the reboot state; starts true, so it stays 1 if usb_sel matches neither radio.
	 */
	private boolean mUsbToAp = true;
	private Button mSaveResetButton = null;
	
	private Button mGoQualcommUSBSettingMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneutil_eur);

		Log.i("PhoneUtil_MDM9x15", "Hello oncreate()");

		mUartRadioGroup = (RadioGroup)findViewById(R.id.uart);
		mUartRadioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any other checked id, such as -1 from clearCheck, writes nothing and
						// leaves mUartToAp unchanged.
						if(checkedId==R.id.uart_modem)	{
							try{
								changeUart("MODEM");
								mUartToAp = false;
								Log.i("PhoneUtil_MDM9x15", "UART_STATUS1 : MODEM");
							}catch(Exception e){
								Log.i("PhoneUtil_MDM9x15", "Exception! UART to Modem");
								System.err.println(e);
							}

						}else if(checkedId==R.id.uart_pda) {
							try{
								changeUart("PDA");
								mUartToAp = true;
								Log.i("PhoneUtil_MDM9x15", "UART_STATUS2 : PDA");
							}catch(Exception e){
								Log.i("PhoneUtil_MDM9x15", "Exception! UART to PDA");
								System.err.println(e);
							}
						}
					}
				});

		mUsbRadioGroup = (RadioGroup)findViewById(R.id.usb);
		mUsbRadioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(checkedId==R.id.usb_modem)	{
							try{
								changeUsb("MODEM");
								mUsbToAp = false;
								Log.i("PhoneUtil_MDM9x15", "USB_STATUS1 : MODEM");
							}catch(Exception e){
								Log.i("PhoneUtil_MDM9x15", "Exception! USB to MODEM");
								System.err.println(e);
							}
						}else if(checkedId==R.id.usb_pda){
							try{
								changeUsb("PDA");
								mUsbToAp = true;
								Log.i("PhoneUtil_MDM9x15", "USB_STATUS1 : PDA");
							}catch(Exception e){
								Log.i("PhoneUtil_MDM9x15", "Exception! USB to PDA");
								System.err.println(e);
							}
						}
					}
				});


		mSaveResetButton = (Button)findViewById(R.id.button_savereset);
		mSaveResetButton.setOnClickListener(
				new Button.OnClickListener(){
					@Override
					public void onClick(View view){
						// UART at the PDA side and USB at the modem give (1<<1)|0 = 2, and both at
						// the PDA side give 3; doRebootNSave turns these into "swsel2" and
						// "swsel3".
						int parameter = ((mUartToAp?1:0)<<1) | (mUsbToAp?1:0);
						doRebootNSave(parameter);
					}
				});
		// This must run after both listeners are set: each check() fires a listener, which writes
		// the same value back to sysfs and syncs mUartToAp and mUsbToAp with the files.
		initialSetting(mUartRadioGroup, mUsbRadioGroup);


		//Go to qualcomm usb settings menu
		mGoQualcommUSBSettingMenu = new Button(this);
		mGoQualcommUSBSettingMenu.setText("Qualcomm USB Settings");
		mGoQualcommUSBSettingMenu.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(PhoneUtil_MDM9x15.this, USBSettings.class));
			}
		});
		
		RelativeLayout lContainerLayout = new RelativeLayout(this);
		lContainerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout.LayoutParams lButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, getPixels(60));
		lButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The 100 is raw pixels, while the height goes through getPixels as density-independent
		// units.
		lButtonParams.bottomMargin = 100;
		mGoQualcommUSBSettingMenu.setLayoutParams(lButtonParams);
		lContainerLayout.addView(mGoQualcommUSBSettingMenu);
		
		// addContentView stacks this full-screen container over the inflated layout, so the button
		// sits near the bottom on top of the existing views.
		addContentView(lContainerLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		runFtClient();
	}

    /**
     * Converts density-independent units to pixels for the current display, truncating the
     * fraction; 60 on a display with density 2.0 gives 120.
     */
    private int getPixels(int dipValue) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    }

	private void runFtClient(){
		Log.i("PhoneUtil_MDM9x15", "runFtClient()");
		Intent intent = new Intent();
		intent.setClassName("com.sec.factory", "com.sec.factory.aporiented.FtClient");
		this.startService(intent);
	}





	/**
	 * The reason is "swsel" plus the decimal state, from "swsel0" to "swsel3"; PowerManager.reboot
	 * needs the reboot permission and restarts the device when it succeeds.
	 */
	private void doRebootNSave(int state) {
		String switchsel = "swsel"+ String.valueOf(state);
		Log.i("PhoneUtil_MDM9x15","switchsel: "+switchsel);
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		pm.reboot(switchsel);
	}

	private void initialSetting(RadioGroup uart, RadioGroup usb){
		String UART_Init = readOneLine("/sys/class/sec/switch/uart_sel");
		String USB_Init = readOneLine("/sys/class/sec/switch/usb_sel");
		Log.i("PhoneUtil_MDM9x15", "UART_Init : " + UART_Init);
		Log.i("PhoneUtil_MDM9x15", "USB_Init : " + USB_Init);
		// Matching uses contains and checks CP before AP; an empty string from a failed read
		// matches neither, so the radio stays unchecked and no listener runs.
		if(UART_Init.contains("CP")) {
			Log.i("PhoneUtil_MDM9x15", "Initial UART_STATUS1 : MODEM" );
			uart.check(R.id.uart_modem);
		}else if(UART_Init.contains("AP")){
			Log.i("PhoneUtil_MDM9x15", "Initial UART_STATUS1 : PDA" );
			uart.check(R.id.uart_pda);
		}
		if(USB_Init.contains("MODEM")) {
			Log.i("PhoneUtil_MDM9x15", "Initial USB_STATUS1 : MODEM" );
			usb.check(R.id.usb_modem);
		}else if(USB_Init.contains("PDA")){
			Log.i("PhoneUtil_MDM9x15", "Initial USB_STATUS1 : PDA" );
			usb.check(R.id.usb_pda);
		}
	}

	
	/**
	 * The UART file takes "AP" or "CP", while changeUsb writes "PDA" or "MODEM"; initialSetting
	 * reads each file back using these same words.
	 */
	private void changeUart(String uart) throws IOException {
		if(uart.equals("PDA")) {
			Log.i("PhoneUtil_MDM9x15","UART to PDA");
			writeFile("/sys/class/sec/switch/uart_sel","AP");
		} else if(uart.equals("MODEM")) {
			Log.i("PhoneUtil_MDM9x15","UART to MODEM");
			writeFile("/sys/class/sec/switch/uart_sel","CP");
		}
	}
	
	private void changeUsb(String usb) throws IOException {
		if(usb.equals("PDA")) {
			Log.i("PhoneUtil_MDM9x15","USB to PDA");
			writeFile("/sys/class/sec/switch/usb_sel","PDA");
		} else if(usb.equals("MODEM")) {
			Log.i("PhoneUtil_MDM9x15","USB to MODEM");
			writeFile("/sys/class/sec/switch/usb_sel","MODEM");
		}
	}
	
	/**
	 * Returns only the first line, trimmed, or an empty string when the file is missing, empty or
	 * unreadable; errors are logged and never thrown.
	 */
	private String readOneLine(String filepath) {
		String line = "";
		FileReader fileStream = null;
		BufferedReader in = null;
		
		try {			
			fileStream = new FileReader(filepath);
			in = new BufferedReader(fileStream, 8096);
			if(in != null){
				line = in.readLine();
			}	
			
		} catch (FileNotFoundException e) {
			Log.i("PhoneUtil_MDM9x15","FileNotFoundException");
			e.printStackTrace();
			
		} catch (IOException e) {
			Log.i("PhoneUtil_MDM9x15","IOException");
			e.printStackTrace();
			
		} finally {
			try {
				if(fileStream != null) fileStream.close();
				if(in != null) in.close();
			} catch (IOException e2) {
				Log.i("PhoneUtil_MDM9x15","IOException close()");
				e2.printStackTrace();
			}
		}
		
		// readLine gives null at end of file, so an empty file also becomes an empty string and
		// callers can call contains() on it.
		if(line == null) line = "";		
		return line.trim();
	}
	
	
	/**
	 * FileWriter opens the file in overwrite mode, and the value is written with no trailing
	 * newline; an IOException is logged and swallowed, so callers never see it.
	 */
	private void writeFile(String filepath, String value) {
		
		FileWriter fileWriter = null;
		
		try {
			fileWriter = new FileWriter(filepath);
			fileWriter.write(value);
		} catch (IOException e) {
			Log.e("PhoneUtil_MDM9x15", "IOExceptionfilepath : "+filepath+" value : "+value);
		}finally{
			Log.i("PhoneUtil_MDM9x15", "Write Success!");
			if(fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e2) {
					Log.e("PhoneUtil_MDM9x15", "IOException");
				}
			}	
		}
	}
	
}
