/*
 * Lets the user route the UART and USB switches between the modem and the application processor,
 * toggle a dual-mode test flag, swap the boot modem, and reboot with the chosen routing. Radio
 * selections write directly to two sysfs switch nodes through changeUart and changeUsb, and record
 * the choice in mUART and mUSB. The save button packs those two fields into a reboot reason. The
 * dual-mode and modem-change buttons each build a small OEM RIL request and pass a Handler message
 * whose what code mHandler turns into a toast. onCreate installs the radio listeners before
 * initialSetting reads the nodes, so the initial check calls also run the listeners and bring the
 * fields in line with the hardware.
 */
package com.sec.android.modem.task.modeswitch;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.servicemodeapp.OemRilRequest;
import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PhoneUtil_TD extends Activity {
	private RadioGroup mUartRadioGroup;
	private RadioGroup mUsbRadioGroup;
	private Button mdualmodeON;
	private Button mdualmodeOFF;
	private Button mCPChange;
	private Button mSaveResetButton;
	private TextView mResultText;

	private String MODEL = null;

	// UART, USB status save
	private boolean mUartToAp = false;
	private boolean mUsbToAp = true;

	/**
	 * UART choice encoded as 0 for modem and 1 for PDA; it becomes the upper bits of the reboot
	 * parameter after a shift left by 2.
	 */
	private byte mUART = 0;
	/**
	 * USB choice encoded as 0 for modem and 1 for PDA; it stays at PDA unless a listener, possibly
	 * fired by initialSetting, changes it.
	 */
	private byte mUSB = 1;

	private Phone phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneutil_td);

		Log.i("PhoneUtil_TD", "Hello oncreate()");

		mUartRadioGroup = (RadioGroup) findViewById(R.id.uart);
		mResultText = (TextView) findViewById(R.id.result);

		// The property is read again in each branch; three known board values get a label and any
		// other value shows the fallback text.
		if ("SC8803GS".equals(SystemProperties.get("ril.modem.board"))) {
			mResultText.setText("SPRD Modem(TD)");
		} else if ("XMM6262".equals(SystemProperties.get("ril.modem.board"))) {
			mResultText.setText("Infineon Modem(WCDMA)");
		} else if ("BCM28155".equals(SystemProperties.get("ril.modem.board"))) {
			mResultText.setText("BroadCom Modem(WCDMA)");
		} else {
			mResultText.setText("test is not ok");
		}

		mUartRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The sysfs write comes first, and mUART is set only if changeUart does
						// not throw; writeFile logs and absorbs I/O errors itself, so a failed
						// write still updates the field.
						if (checkedId == R.id.uart_modem) {
							try {
								changeUart("MODEM");
								mUART = 0;
								Log.i("PhoneUtil_TD", "UART_STATUS1 : MODEM");
							} catch (Exception e) {
								Log.i("PhoneUtil_TD",
										"Exception! UART to Modem");
								System.err.println(e);
							}
						} else if (checkedId == R.id.uart_pda) {
							try {
								changeUart("PDA");
								mUART = 1;
								Log.i("PhoneUtil_TD", "UART_STATUS1 : PDA");
							} catch (Exception e) {
								Log.i("PhoneUtil_TD", "Exception! UART to PDA");
								System.err.println(e);
							}
						}
					}
				});

		mUsbRadioGroup = (RadioGroup) findViewById(R.id.usb);
		mUsbRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.usb_modem) {
							try {
								changeUsb("MODEM");
								mUSB = 0;
								Log.i("PhoneUtil_TD", "USB_STATUS1 : MODEM");
							} catch (Exception e) {
								Log.i("PhoneUtil_TD", "Exception! USB to MODEM");
								System.err.println(e);
							}
						} else if (checkedId == R.id.usb_pda) {
							try {
								changeUsb("PDA");
								mUSB = 1;
								Log.i("PhoneUtil_TD", "USB_STATUS1 : PDA");
							} catch (Exception e) {
								Log.i("PhoneUtil_TD", "Exception! USB to PDA");
								System.err.println(e);
							}
						}
					}
				});

		mdualmodeON = (Button) findViewById(R.id.button_dualmodeon);
		mdualmodeON.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The property is set before the RIL request is sent, so it changes whether or not
				// the modem later answers; the 1 passed on becomes the last payload byte.
				SystemProperties.set("ril.dualmode.test", "true");
				Log.i("PhoneUtil_TD", "dualmode on ");
				sendDualModeValue(1);
			}
		});

		mdualmodeOFF = (Button) findViewById(R.id.button_dualmodeoff);
		mdualmodeOFF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SystemProperties.set("ril.dualmode.test", "false");
				Log.i("PhoneUtil_TD", "dualmode off ");
				sendDualModeValue(0);
			}
		});

		mCPChange = (Button) findViewById(R.id.button_cpchange);
		mCPChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("PhoneUtil_TD", "changeCPValue ");
				// Toggles the boot modem: a stored 1 sends 2, a stored 2 sends 1, and any other
				// value sends nothing and shows no toast.
				if ("1".equals(SystemProperties
						.get("persist.radio.boot.modem"))) {
					sendCPChangeValue(2);
				} else if ("2".equals(SystemProperties
						.get("persist.radio.boot.modem"))) {
					sendCPChangeValue(1);
				}

			}
		});

		mSaveResetButton = (Button) findViewById(R.id.button_savereset);
		mSaveResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Packs UART into bit 2 and USB into bit 0, for example UART PDA (1) and USB PDA
				// (1) give 4 | 1 = 5, and UART modem with USB PDA gives 1.
				int parameter = ((mUART << 2) | mUSB);
				Log.i("PhoneUtil_TD", "parameter: " + parameter);
				doRebootNSave(parameter);
			}
		});

		// Must stay after the listeners are set: RadioGroup.check fires onCheckedChanged, which
		// rewrites the nodes with their current values and updates mUART and mUSB.
		initialSetting(mUartRadioGroup, mUsbRadioGroup);
	}

	/**
	 * Builds the reboot reason from the packed state, so state 5 becomes "swsel5".
	 * PowerManager.reboot is then asked to restart with that reason, and it does not return if the
	 * reboot goes ahead.
	 */
	private void doRebootNSave(int state) {
		String switchsel = "swsel" + String.valueOf(state);
		Log.i("PhoneUtil_TD", "switchsel: " + switchsel);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		pm.reboot(switchsel);
	}

	/**
	 * Created during field initialization, so it uses the looper of the thread building the
	 * activity. Codes 1010, 1011 and 1012 match the messages passed with the RIL requests below,
	 * and any other code shows the "Nothing updated!" toast.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AsyncResult ar = (AsyncResult) msg.obj;

			switch (msg.what) {
			case 1010:
				Log.i("PhoneUtil_TD", "Got EVENT_CP_MODE_DONE");
				display(1);
				break;

			case 1011:
				Log.i("PhoneUtil_TD", "Got EVENT_DUAL_MODE_DONE");
				display(3);
				break;

			case 1012:
				Log.i("PhoneUtil_TD", "Got EVENT_CP_MODE_DONE");
				display(2);
				break;

			default:
				display(0);
			}
		}
	};

	/**
	 * Builds a five-byte payload: two single command bytes, a big-endian short and the requested
	 * modem number. Value 1 tags the reply with 1010 and value 2 with 1012, so the handler can
	 * name which modem was selected. Any other value builds the payload but sends nothing.
	 */
	public void sendCPChangeValue(int value) {
		phone = PhoneFactory.getDefaultPhone();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			Log.i("PhoneUtil_TD", "writeByte");
			dos.writeByte(12);
			dos.writeByte(13);
			dos.writeShort(5);
			dos.writeByte(value);
		} catch (IOException e) {
			Log.i("PhoneUtil_TD", " failed to write");
			// Returning here skips the request entirely, but the finally block still closes the
			// stream first.
			return;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (value == 1)
			OemRilRequest.invoke(this, bos.toByteArray(),
					mHandler.obtainMessage(1010));
		else if (value == 2)
			OemRilRequest.invoke(this, bos.toByteArray(),
					mHandler.obtainMessage(1012));
	}

	/**
	 * Same layout as sendCPChangeValue except for the second byte; the reply is always tagged
	 * 1011, whatever the value.
	 */
	public void sendDualModeValue(int value) {
		phone = PhoneFactory.getDefaultPhone();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			Log.i("PhoneUtil_TD", "writeByte");
			dos.writeByte(12);
			dos.writeByte(14);
			dos.writeShort(5);
			dos.writeByte(value);
		} catch (IOException e) {
			Log.i("PhoneUtil_TD", " failed to write");
			return;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		OemRilRequest.invoke(this, bos.toByteArray(),
				mHandler.obtainMessage(1011));
	}

	private final byte[] AP_PDA_SELECTION = { '1', '\0' };
	private final byte[] pda = { 'P', 'D', 'A', '\0' };
	private final byte[] modem = { 'M', 'O', 'D', 'E', 'M', '\0' };
	private final byte[] CP_MODEM_SELECTION = { '0', '\0' };

	/**
	 * Only states 0 to 3 produce a toast; any other state shows nothing.
	 */
	public void display(int state) {

		if (state == 0) {
			Toast toast = Toast.makeText(this, "Nothing updated!",
					Toast.LENGTH_SHORT);
			toast.show();
		} else if (state == 1) {
			Toast toast = Toast.makeText(this, "CP1 CHANGE DONE",
					Toast.LENGTH_SHORT);
			toast.show();
		} else if (state == 2) {
			Toast toast = Toast.makeText(this, "CP2 CHANGE DONE",
					Toast.LENGTH_SHORT);
			toast.show();
		} else if (state == 3) {
			Toast toast = Toast.makeText(this, "DUAL MODE CHANGED",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * readOneLine returns an empty string on any failure, so contains never sees null. A missing
	 * node leaves its group unchecked and its field at the default. The match strings are the same
	 * ones changeUart and changeUsb write, with CP tested before AP.
	 */
	private void initialSetting(RadioGroup uart, RadioGroup usb) {

		String uart_status = null;
		String usb_status = null;

		uart_status = readOneLine(UART_PATH);
		usb_status = readOneLine(USB_PATH);

		Log.i("PhoneUtil_TD", "UART_Init : " + uart_status);
		Log.i("PhoneUtil_TD", "USB_Init : " + usb_status);

		if (uart_status.contains("CP")) {
			Log.i("PhoneUtil_TD", "Initial UART_STATUS1 : MODEM");
			uart.check(R.id.uart_modem);
		} else if (uart_status.contains("AP")) {
			Log.i("PhoneUtil_TD", "Initial UART_STATUS1 : PDA");
			uart.check(R.id.uart_pda);
		}

		if (usb_status.contains("MODEM")) {
			Log.i("PhoneUtil_TD", "Initial USB_STATUS1 : MODEM");
			usb.check(R.id.usb_modem);
		} else if (usb_status.contains("PDA")) {
			Log.i("PhoneUtil_TD", "Initial USB_STATUS1 : PDA");
			usb.check(R.id.usb_pda);
		}
	}

	static final String UART_PATH = "/sys/class/sec/switch/uart_sel";
	static final String USB_PATH = "/sys/class/sec/switch/usb_sel";

	/**
	 * Maps UI names to node values: PDA writes AP and MODEM writes CP; any other argument writes
	 * nothing.
	 */
	private void changeUart(String uart) throws IOException {

		if (uart.equals("PDA")) {
			Log.i("PhoneUtil_TD", "UART to PDA");
			writeFile(UART_PATH, "AP");
		} else if (uart.equals("MODEM")) {
			Log.i("PhoneUtil_TD", "UART to MODEM");
			writeFile(UART_PATH, "CP");
		}
	}

	/**
	 * Writes the argument itself, PDA or MODEM; any other argument is ignored.
	 */
	private void changeUsb(String usb) throws IOException {

		if (usb.equals("PDA")) {
			Log.i("PhoneUtil_TD", "USB to PDA");
			writeFile(USB_PATH, "PDA");
		} else if (usb.equals("MODEM")) {
			Log.i("PhoneUtil_TD", "USB to MODEM");
			writeFile(USB_PATH, "MODEM");
		}
	}

	/**
	 * Returns the first line trimmed, or an empty string when the file is missing, empty or
	 * unreadable; readLine gives null at end of file, which the final return maps to an empty
	 * string.
	 */
	private String readOneLine(String filepath) {
		String result = "";
		FileReader fileReader = null;
		BufferedReader bufReader = null;

		try {
			fileReader = new FileReader(filepath);
			if (fileReader != null) {
				bufReader = new BufferedReader(fileReader, 8096);
				if (bufReader != null) {
					result = bufReader.readLine();
				}
			}
		} catch (FileNotFoundException fnfe) {
			Log.i("PhoneUtil_TD", "FileNotFoundException");
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			Log.i("PhoneUtil_TD", "IOException");
			ioe.printStackTrace();
		} finally {
			try {
				if (fileReader != null) {
					fileReader.close();
				}
				if (bufReader != null) {
					bufReader.close();
				}
			} catch (IOException ioe) {
				Log.i("PhoneUtil_TD", "IOException close()");
				ioe.printStackTrace();
			}
		}
		return ((result == null) ? "" : result.trim());
	}

	/* Write a value to device file */
	private void writeFile(String filepath, String value) {
		FileWriter fileWriter = null;

		try {
			// FileWriter truncates the node and writes the value with no trailing newline; an
			// IOException is logged and not rethrown, so callers never see a write failure.
			fileWriter = new FileWriter(filepath);
			fileWriter.write(value);
		} catch (IOException e) {
			Log.e("PhoneUtil_TD", "IOExceptionfilepath : " + filepath
					+ " value : " + value);
		} finally {
			Log.i("PhoneUtil_TD", "Write Success!");
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				Log.e("PhoneUtil_TD", "IOException");
			}
		}
	}
}
