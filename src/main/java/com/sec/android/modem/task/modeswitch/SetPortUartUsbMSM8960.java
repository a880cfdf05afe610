/*
 * Shows a UART routing choice, plus USB controls for listed sales codes, and changes the switch
 * indirectly. Selecting a radio button broadcasts a path request, then rereads a status file to
 * show the result. getCurrentUARTPath serves both as the startup read and as the check after each
 * change. It updates the radio group through check, which fires the change listener again whenever
 * the selection differs. onCreate also starts an external service, and the button taken from the
 * layout opens the USBSettings activity.
 */
package com.sec.android.modem.task.modeswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SetPortUartUsbMSM8960 extends Activity {

	private RadioGroup mUartRadioGroup;
	private RadioGroup mUsbRadioGroup;
	private final String ACTION_REQUEST_RECONNECT = "com.sec.atd.request_reconnect";
	private TextView mUSBTextView;
	private Button mGoQualcommUSBSettingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneutil_eur);
		Log.i("SetPortUartUsbMSM8960", "onCreate()");

		mUartRadioGroup = (RadioGroup) findViewById(R.id.uart);
		mUartRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The path strings go out as the PATH extra; the success log runs only
						// after the broadcast and its 500 ms reread have finished.
						if (checkedId == R.id.uart_modem) {
							try {
								changeUartPath("+CPUART");
								Log.i("SetPortUartUsbMSM8960",
										"SWITCH_TO_CP_UART");
							} catch (Exception e) {
								Log.i("SetPortUartUsbMSM8960",
										"Exception! UART to Modem");
								e.printStackTrace();
							}
						} else if (checkedId == R.id.uart_pda) {
							try {
								changeUartPath("+APUART");
								Log.i("SetPortUartUsbMSM8960",
										"SWITCH_TO_AP_UART");
							} catch (Exception e) {
								Log.i("SetPortUartUsbMSM8960",
										"Exception! UART to PDA");
								e.printStackTrace();
							}
						}
					}
				});

		mUsbRadioGroup = (RadioGroup) findViewById(R.id.usb);
		mUSBTextView = (TextView) findViewById(R.id.usb_title);

		// Reuses the save/reset button from the shared layout, relabelling it to open a separate
		// settings screen.
		mGoQualcommUSBSettingMenu = (Button) findViewById(R.id.button_savereset);
		mGoQualcommUSBSettingMenu.setText("Qualcomm USB Settings");

		mGoQualcommUSBSettingMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent StartUsbSettingMenu = new Intent(SetPortUartUsbMSM8960.this, USBSettings.class);
				startActivity(StartUsbSettingMenu);
			}
		});

		// USB controls are only shown for Orange sales codes
		if (!isOrangeModels()){
			mUsbRadioGroup.setVisibility(View.GONE);
			mUSBTextView.setVisibility(View.GONE);
			mGoQualcommUSBSettingMenu.setVisibility(View.GONE);
		}
		// Runs after the listener is installed. If reading the stored state changes the selection,
		// the listener fires, broadcasts that same path and rereads it after a 500 ms pause on the
		// UI thread.
		getCurrentUARTPath(0);
		runFtClient();
	}

	private void runFtClient() {
		Log.i("SetPortUartUsbMSM8960", "runFtClient()");
		Intent i = new Intent();
		// Starts the service by explicit package and class name, so no intent resolution through
		// filters takes place.
		i.setClassName("com.sec.factory","com.sec.factory.aporiented.FtClient");
		startService(i);
	}

	/**
	 * Sleeps sleep_time milliseconds on the calling thread, then reads the first line of the
	 * status file. CP checks the modem button and AP the PDA button, ignoring case. Any other
	 * value changes nothing but is still returned. A missing or empty file leaves status null
	 * through the caught exception, and the method then falls back to AP.
	 */
	private String getCurrentUARTPath(int sleep_time) {

		Log.i("SetPortUartUsbMSM8960",
				"getCurrentUARTStatus : " + sleep_time);

		try {
			Thread.sleep(sleep_time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String correct_path = "data/misc/radio/uart.txt";
		Log.i("SetPortUartUsbMSM8960", "FILE PATH : " + correct_path);
		String status = null;
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(correct_path));
			if (reader != null) {
				status = reader.readLine().trim();
			}
		} catch (Exception e) {
			Log.i("SetPortUartUsbMSM8960", "Exception! While Buffer Read");
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.i("SetPortUartUsbMSM8960", "Exception! While Buffer Closed");
				e.printStackTrace();
			}
		}

		if (status != null) {
			if(status.equalsIgnoreCase("CP")) {
				Log.i("SetPortUartUsbMSM8960",
						"getCurrentUARTStatus : CP");
				mUartRadioGroup.check(R.id.uart_modem);
			} else if (status.equalsIgnoreCase("AP")) {
				Log.i("SetPortUartUsbMSM8960",
						"getCurrentUARTStatus : AP");
				mUartRadioGroup.check(R.id.uart_pda);
			}
		} else {
			Log.i("SetPortUartUsbMSM8960",
					"path == null");
			status = "AP";
			mUartRadioGroup.check(R.id.uart_pda);
		}
		return status;
	}

	/**
	 * The broadcast is asynchronous; the fixed 500 ms wait is the only ordering between sending it
	 * and rereading the status file.
	 */
	private void changeUartPath(String uart_path) {
		Intent iStartCommand = new Intent();
		iStartCommand.setAction("com.sec.factory.aporiented.athandler.AtUartswit.SetUartPath");
		iStartCommand.putExtra("PATH", uart_path);
		sendBroadcast(iStartCommand);

		getCurrentUARTPath(500);
	}

	/**
	 * Substring test against the slash-joined list after trimming and uppercasing: "tmu" becomes
	 * "TMU" and matches, while the default "NONE" is absent and yields false.
	 */
	private boolean isOrangeModels() {
		String sSalescode = SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase();
		String sOrangeModels = "EVR/ORA/TMU/TMP/FTM/IDE/AMN/ONE/ORO/ORS/ORG/OPT/MST";

		return sOrangeModels.contains(sSalescode);
	}
}
