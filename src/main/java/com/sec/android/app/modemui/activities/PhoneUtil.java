/*
 * Lets the user route the UART line to the modem, the application processor or a 5G modem (CP2),
 * and route USB to the modem or application processor. Each radio choice is written at once to a
 * sysfs switch file and mirrored into mUartSelect and mUsbToAp. On start, initialSetting reads
 * those same files and checks the matching buttons, which fires the listeners and brings the
 * fields in line with the hardware. The save button folds both fields into one code, broadcasts
 * the UART path to an AT-command handler, and reboots with that code in the reboot reason.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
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

public class PhoneUtil extends Activity 
{
	private RadioGroup mUartRadioGroup, mUsbRadioGroup;
	private Button mSaveResetButton;
	private int mUartSelect = 0; // 0 : mcp uart, 1 : app uart, 2 : cp2 uart
	private boolean mUsbToAp = true; // true : ap usb, false : mcp usb
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneutil_eur);
		LtUtil.log_i("PhoneUtil","onCreate","Hello oncreate()");
		
		RadioButton uartModem5g = (RadioButton)findViewById(R.id.uart_modem_5g);

		// init.svc properties hold an init service's state, so the 5G option shows only while that
		// boot daemon is running.
		String is5g = SystemProperties.get("init.svc.cpboot-daemon5g", "Unknown");
		if (!"running".equals(is5g)) {
			uartModem5g.setVisibility(View.GONE);
		}
		
		mUartRadioGroup = (RadioGroup) findViewById(R.id.uart);        
        // Listeners are attached before initialSetting runs so that its check() calls pass through
        // them and set the selection fields.
        mUartRadioGroup.setOnCheckedChangeListener(
					new RadioGroup.OnCheckedChangeListener() 
					{
						public void onCheckedChanged(RadioGroup group, int checkedId) 
						{
							if (checkedId == R.id.uart_modem) 
							{
								try
								{
									// The sysfs write comes before the field update; writeFile
									// logs its own IOException, so the field changes even when the
									// write fails.
									changeUart("MODEM");
									mUartSelect = 0;
									LtUtil.log_i("PhoneUtil","onCreate", "UART_STATUS1 : MODEM");
								}
								catch (Exception e) {
									LtUtil.log_i("PhoneUtil","onCreate", "Exception! UART to Modem");
									System.err.println(e);
								}
							} 
							else if (checkedId == R.id.uart_pda) 
							{
								try
								{
									changeUart("PDA");
									mUartSelect = 1;
									LtUtil.log_i("PhoneUtil","onCreate","UART_STATUS2 : PDA");
								}
								catch (Exception e) {
									LtUtil.log_i("PhoneUtil","onCreate","Exception! UART to PDA");
									System.err.println(e);
								}
							} else if (checkedId == R.id.uart_modem_5g) {
								try {
									changeUart("CP2");
									mUartSelect = 2;
									LtUtil.log_i("PhoneUtil", "onCreate", "UART_STATUS2 : PDA");
								} catch (Exception e) {
									LtUtil.log_i("PhoneUtil", "onCreate", "Exception! UART to PDA");
									System.err.println(e);
								}
							} 
						}
					});
	        
		mUsbRadioGroup = (RadioGroup) findViewById(R.id.usb);        
        mUsbRadioGroup.setOnCheckedChangeListener(
					new RadioGroup.OnCheckedChangeListener() 
					{
						public void onCheckedChanged(RadioGroup group, int checkedId) 
						{
							if (checkedId == R.id.usb_modem) 
							{
								try
								{
									changeUsb("MODEM");
									mUsbToAp = false;
									LtUtil.log_i("PhoneUtil","onCheckedChanged","USB_STATUS1 : MODEM");
								}
								catch (Exception e) {
									LtUtil.log_i("PhoneUtil","onCheckedChanged","Exception! USB to MODEM");
									System.err.println(e);
								}
							} 
							else if (checkedId == R.id.usb_pda) 
							{
								try
								{
									changeUsb("PDA");
									mUsbToAp = true;
									LtUtil.log_i("PhoneUtil","onCheckedChanged","USB_STATUS1 : PDA");
								}
								catch (Exception e) {
									LtUtil.log_i("PhoneUtil","onCheckedChanged","Exception! USB to PDA");
									System.err.println(e);
								}
							}
						}
					});

        mSaveResetButton = (Button)findViewById(R.id.button_savereset);
        mSaveResetButton.setOnClickListener(
					new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							int switchSel = 0;
							LtUtil.log_i("PhoneUtil","onClick","isFactoryAppAPO true");
							// Only AP UART sends +APUART; modem (0) and CP2 (2) both send +CPUART.
							if(mUartSelect == 1) // APUART
								changeUartPath("+APUART");
							else				 // MODEM UART, default
								changeUartPath("+CPUART");
							
							// USB adds 1 when routed to AP and UART adds 0, 2 or 4: AP USB with AP
							// UART gives 1+2=3, modem USB with CP2 UART gives 0+4=4, so each of
							// the six combinations maps to a distinct value from 0 to 5.
							switchSel = mUsbToAp? 1 : 0;
							if(mUartSelect == 0)			// default
								switchSel += 0;
							else if(mUartSelect == 1)		// Android UART
								switchSel += 2;
							else							// MODEM UART
								switchSel += 4;

							doRebootNSave(switchSel);
						}
					});
		
		initialSetting(mUartRadioGroup,mUsbRadioGroup);        
	}

	private void doRebootNSave(int switchsel){
		// The reboot reason is swsel plus the code, e.g. swsel3; PowerManager.reboot needs the
		// REBOOT permission and does not return when it succeeds.
		String switchsel_str = "swsel" + String.valueOf(switchsel);
		LtUtil.log_i("PhoneUtil","doRebootNSave","switchsel: "+switchsel_str);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		pm.reboot(switchsel_str);
	}
	
	private void initialSetting(RadioGroup group1, RadioGroup group2)
	{
		String uart_init_status = readOneLine("/sys/class/sec/switch/uart_sel");
		String usb_init_status = readOneLine("/sys/class/sec/switch/usb_sel");
		
		LtUtil.log_i("PhoneUtil","initialSetting", "UART_Init : "+uart_init_status);
		LtUtil.log_i("PhoneUtil","initialSetting", "USB_Init : "+usb_init_status);
		
		// UART values are matched exactly; an empty string from a missing file checks nothing and
		// leaves mUartSelect at 0.
		if(uart_init_status.equals("CP"))
		{
			LtUtil.log_i("PhoneUtil","initialSetting","Initial UART_STATUS1 : MODEM");
			group1.check(R.id.uart_modem);
		}
		else if(uart_init_status.equals("AP"))
		{
			LtUtil.log_i("PhoneUtil","initialSetting","Initial UART_STATUS1 : PDA");
			group1.check(R.id.uart_pda);
		} else if (uart_init_status.equals("CP2")) {
			LtUtil.log_i("PhoneUtil", "initialSetting", "Initial UART_STATUS1 : CP2");
			group1.check(R.id.uart_modem_5g);
		}
		
		// USB values are matched by substring, MODEM before PDA; with no match mUsbToAp stays
		// true.
		if(usb_init_status.contains("MODEM"))
		{
			LtUtil.log_i("PhoneUtil","initialSetting","Initial USB_STATUS1 : MODEM");
			group2.check(R.id.usb_modem);
		}
		else if(usb_init_status.contains("PDA"))
		{
			LtUtil.log_i("PhoneUtil","initialSetting","Initial USB_STATUS1 : PDA");
			group2.check(R.id.usb_pda);
		}
	}
	
	private void changeUart(String uartToWhat) throws IOException
	{
		String File_Path = "/sys/class/sec/switch/uart_sel";
		// UI names map to sysfs tokens: PDA to AP, MODEM to CP, CP2 to CP2; any other argument
		// writes nothing.
		if (uartToWhat.equals("PDA")) 
		{
			LtUtil.log_i("PhoneUtil","changeUart","UART to PDA");
			writeFile(File_Path,"AP");
		}
		else if(uartToWhat.equals("MODEM"))
		{
			LtUtil.log_i("PhoneUtil", "changeUart", "UART to MODEM");
			writeFile(File_Path,"CP");
		}else if(uartToWhat.equals("CP2"))
		{
			LtUtil.log_i("PhoneUtil","changeUart","UART to MODEM");
			writeFile(File_Path,"CP2");
		}
		
	}

	private void changeUsb(String usbToWhat) throws IOException
	{
		String File_Path = "/sys/class/sec/switch/usb_sel";
		// USB tokens are written as passed, which is what initialSetting later looks for.
		if (usbToWhat.equals("PDA")) {
			LtUtil.log_i("PhoneUtil","changeUsb","USB to PDA");
			writeFile(File_Path,"PDA");
		}
		else if(usbToWhat.equals("MODEM"))
		{
			LtUtil.log_i("PhoneUtil","changeUsb","USB to MODEM");
			writeFile(File_Path,"MODEM");
		}
	}
	
	/**
	 * Broadcast only: no result is awaited before doRebootNSave is called right after it.
	 */
	private void changeUartPath(String path){
		Intent intent = new Intent();
		intent.setAction("com.sec.factory.aporiented.athandler.AtUartswit.SetUartPath");
		intent.putExtra("PATH", path);
		sendBroadcast(intent);
		LtUtil.log_i("PhoneUtil", "changeUartPath", "Send Broadcast ,extra: "+path);
	}
	
  /**
   * Returns the first line trimmed, or an empty string when the file is missing, empty or
   * unreadable, so callers can use equals and contains without a null check.
   */
  private String readOneLine(String fname)
  {
    String line = null;
	FileReader fileReader = null;
	BufferedReader bufReader = null;
    try {
		fileReader = new FileReader(fname);
      bufReader = new BufferedReader(fileReader, 8096);
      line = bufReader.readLine();
    } catch (FileNotFoundException e) {
		LtUtil.log_i("PhoneUtil","readOneLine","FileNotFoundException");
		e.printStackTrace();
    } catch (IOException e) {
		LtUtil.log_i("PhoneUtil","readOneLine","IOException");
		e.printStackTrace();
    }finally{
		try{
			if(fileReader!=null){
				fileReader.close();
			}
			if(bufReader!=null){
				bufReader.close();
			}
		}catch(IOException ioe){
			LtUtil.log_i("PhoneUtil","readOneLine","IOException close()");
			ioe.printStackTrace();
		}
	}
    if (line == null) {
      line = "";
	}
    return line.trim();
  }
  
  /**
   * Overwrites the file with value and no trailing newline; an IOException from opening or writing
   * is logged here and not rethrown.
   */
  private void writeFile(String fp, String value)
  {
  	FileWriter fileWriter = null;
  	
  	try { 
  		fileWriter = new FileWriter(fp);
  	    fileWriter.write(value);
  	} 
  	
  	catch(IOException e){
  		LtUtil.log_e("PhoneUtil","writeFile","IOExceptionfilepath : "+fp+" value : "+value);
	}
  	
  	finally{
  		LtUtil.log_i("PhoneUtil","writeFile","Write Success!");
  		// The writer stays null if the FileWriter constructor threw, so close is guarded.
  		if(fileWriter != null){
  			try{
  				fileWriter.close();
			}
  			catch(IOException e){
  				LtUtil.log_e("PhoneUtil","writeFile","IOException");
			}
		}
	}
  }
}
