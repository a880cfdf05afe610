/*
 * Turns a USB serial port on or off by setting the persistent property persist.sys.usb.sport to 2
 * for on or 1 for off, then writing sys.usb.config back with its current value. Each tap reports
 * the result in an alert dialog. One click listener serves the on, off and exit buttons, and the
 * single AlertDialog.Builder made in onCreate is reused for every message.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sec.android.app.servicemodeapp.R;

public class PhoneUtil_Bcom extends Activity
{
	private Button mSerialOn,mSerialOff,mExit;
	private AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneutil_bcom);
  
		mSerialOn = (Button)findViewById(R.id.serial_on);
		mSerialOff = (Button)findViewById(R.id.serial_off);
		mExit = (Button)findViewById(R.id.exit);
		mSerialOn.setOnClickListener(mClicked);	
		mSerialOff.setOnClickListener(mClicked);
		mExit.setOnClickListener(mClicked);
		
		builder = new AlertDialog.Builder(this); 
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	private void DisplayMessageDialog(String Msg)
	{
		// Every field is set again on each call, so the shared builder carries no text over from
		// the previous message, and show builds a new dialog each time.
		builder.setIcon(android.R.drawable.ic_dialog_alert); 
		builder.setTitle("USBSerialPortSetting"); 
		builder.setMessage(Msg); 
		builder.setPositiveButton(android.R.string.ok, null); 
		builder.setCancelable(true); 
		builder.show(); 
	}
	
	// Set Serial Port On,Off
	private void SetSerialPortOn()
	{
		String sport_value = SystemProperties.get("persist.sys.usb.sport");
		Log.i("USBSerialPortSetting","Set SerialPortOn"+" : sport_value :"+sport_value);
		// Only exactly 2 counts as on. An empty value or any other value takes the else branch and
		// is set to 2.
		if(sport_value.equals("2"))
		{
			DisplayMessageDialog("Serial port is already ON");
		}
		else
		{	
			SystemProperties.set("persist.sys.usb.sport","2");
			String usbconf_value = SystemProperties.get("sys.usb.config");
			Log.i("USBSerialPortSetting","Set SerialPortOn"+" : usbconf_value :"+usbconf_value);
			// Writes the USB config back with the value it already holds, after the sport property
			// has been changed, rather than choosing a new configuration.
			SystemProperties.set("sys.usb.config",usbconf_value);
			DisplayMessageDialog("Serial ON");
		}
			
	}

	private void SetSerialPortOff()
	{
		String sport_value = SystemProperties.get("persist.sys.usb.sport");
		Log.i("USBSerialPortSetting","Set SerialPortOff"+" : sport_value :"+sport_value);
		// Mirrors the on case: only exactly 1 counts as off, and any other value is set to 1.
		if(sport_value.equals("1"))
		{
			DisplayMessageDialog("Serial port is already OFF");
		}
		else
		{	
			SystemProperties.set("persist.sys.usb.sport","1");
			String usbconf_value = SystemProperties.get("sys.usb.config");
			Log.i("USBSerialPortSetting","Set SerialPortOff"+" : usbconf_value :"+usbconf_value);
			SystemProperties.set("sys.usb.config",usbconf_value);
			DisplayMessageDialog("Serial OFF");				
		}
	}
	
	private View.OnClickListener mClicked = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// Views are compared by identity against the stored buttons.
			if(v==mSerialOn)
			{
				SetSerialPortOn();
			}
			if(v==mSerialOff)
			{
				SetSerialPortOff();
			}
			if(v==mExit)
			{
				finish();
			}
		}	
	};
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
}
