package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.IDisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.samsung.android.wifi.SemWifiManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Activity holding the service-mode dump actions. It also listens for touches so each one restarts
 * an idle timer.
 */
public class SysDump extends Activity implements View.OnTouchListener{
	private BluetoothAdapter mBluetoothAdapter;
	private final boolean checkEmAuth()
	{
		return false;
	}	
	public static Context mContext;
    private static final boolean isShipBuild;
	// For WLAN Advanced Debug	
	private Button mWlanAdvancedDebug;
    /**
     * Bitmask of the WLAN debug options turned on, one bit per option from 0x1 to 0x20. It is
     * static, so it is shared by every instance in the process.
     */
    private static int mWlanAdvancedDebugState = 0x0;
	private AlertDialog.Builder builder;	 

	private void notifyStartDumpstate() {
	}

	/**
	 * Calls into the provider to copy the calendar provider dump to the SD card
	 * for easy retrieval.
	 *
	 *
	 */
	private void requestExportCalendarProviderEventLog() {
		Uri calendarEventUri = CalendarContract.CONTENT_URI;
		try {
			long startTime = System.currentTimeMillis();
			Log.d("SysDump", "Start calendar provider eventLog extract to sdcard.");
			String outPath = Environment.getExternalStorageDirectory().getPath() +
				"/log/dump_com.android.providers.calendar.zip";
			// Resources close in reverse order: the provider client first, then the output file.
			// The early returns below still close both. The output file is created before the
			// client is checked.
			try (FileOutputStream out = new FileOutputStream(new File(outPath));
					ContentProviderClient calendarProviderClient =
						getContentResolver().acquireContentProviderClient(
							Uri.parse("content://com.android.calendar"));) {
				// If no calendar provider answers, the method returns without copying, and the
				// completion log line is skipped.
				if (calendarProviderClient == null) {
					return;
				}
				Uri logUri = Uri.parse("content://com.android.calendar/dump");
				try (ParcelFileDescriptor fd = calendarProviderClient.openFile(logUri, "r");){
					if (fd == null) {
						return;
					}
					// Copies the provider's dump stream straight into the file on external
					// storage.
					FileUtils.copy(fd.getFileDescriptor(), out.getFD());
				}
			} catch (Exception e) {
				Log.e("SysDump", "Exception occurred " + e.getMessage());
			}
			// The elapsed time is still logged when the inner block threw, because that exception
			// is caught above.
			Log.d("SysDump", "Completed calendar provider eventLog extract to sdcard. "
				+ (System.currentTimeMillis() - startTime)+ " ms elapsed.");
		} catch (Exception e) {
			Log.e("SysDump", "Exception occurred while calendar provider eventLog extract to sdcard. " + e.getMessage());
		}
	}

	/**
	 * Calls into the provider to copy the Samsung Email event log to the SD card
	 * for easy retrieval.
	 *
	 */
	private void requestExportSamsungEmailProviderEventLog() {
			final Uri samsungEmailUri = Uri.parse("content://com.samsung.android.email.provider");
			try {
				long startTime = System.currentTimeMillis();
				Log.d("SysDump", "Start Samsung Email eventLog extract to sdcard.");
				// Asks the email provider to do the copy itself through its "copy_to_sdcard"
				// method. If the provider is absent or fails, only the log below records it.
				mContext.getContentResolver().call(samsungEmailUri, "copy_to_sdcard", null, null);
				Log.d("SysDump", "Completed Samsung Email eventLog extract to sdcard. "
					+ (System.currentTimeMillis() - startTime)+ " ms elapsed.");
			} catch (Exception e) {
				Log.e("SysDump", "Exception occurred while Samsung Email eventLog extract to sdcard. " + e.getMessage());
			}
	}

	private void copySamsungHealthLog() {
		Log.i("SysDump", "copy samsung health log to external data log");
		// The ownership change is issued before the copy reads the file.
		DoShellCmd("chown log:log /data/log/" + "shealth_watch_log.txt");
		copyDirectory(
				new File("/data/log/" + "shealth_watch_log.txt"),
				new File(Environment.getExternalStorageDirectory().getPath()+ "/log/shealth_watch_log.txt"));
	}

	/**
	 * Turns one option bit into the broadcast's "mode" extra. 0 means reset. A value that is not
	 * listed sends the broadcast with no "mode" extra.
	 */
	private void sendWLANAdvancedDebugCommand(int input) {

		Intent WifiIntent = new Intent("com.samsung.android.WLAN_ADVANCED_DEBUG");

		switch (input) {
			case 0x0:
			WifiIntent.putExtra("mode", 0);
			break;
			case 0x1:
			WifiIntent.putExtra("mode", 1);
			break;
			case 0x2:
			WifiIntent.putExtra("mode", 2);
			break;
			case 0x4:
			WifiIntent.putExtra("mode", 4);
			break;
			case 0x8:
			WifiIntent.putExtra("mode", 8);
			break;
			case 0x10:
			WifiIntent.putExtra("mode", 16);
			break;
			case 0x20:
			WifiIntent.putExtra("mode", 32);
		}

		mContext.sendBroadcastAsUser(WifiIntent, UserHandle.ALL);
	}

	/**
	 * Builds the button label from the bitmask. For example, 0x5 gives "WLAN ADVANCED DEBUG ( pkt
	 * disc )". A state of 0 or less gives the bare title.
	 */
	private void changeWLANAdvancedDebugOptionString(int currentState) {

		Log.e("SysDump", "currentState value : " + currentState);
		String stateString = "WLAN ADVANCED DEBUG";

		if(currentState > 0) {
			stateString = stateString + " ( ";

                if((currentState & 0x1) != 0) {
					stateString = stateString + "pkt ";
				}
                if((currentState & 0x2) != 0) {
					stateString = stateString + "unwant ";
				}
                if((currentState & 0x4) != 0) {
					stateString = stateString + "disc ";
				}
                if((currentState & 0x8) != 0) {
					stateString = stateString + "udi ";
				}
                if((currentState & 0x10) != 0) {
					stateString = stateString + "unwant_panic";
				}
                if((currentState & 0x20) != 0) {
					stateString = stateString + "Ele debug";
				}

			stateString = stateString + ")";
		}
		mWlanAdvancedDebug.setText(stateString);
	}

	private void makeWLANAdvancedDebugDialog() {

		final String[] debugOptionList = {
			"Pktlog all protocol",
			"Unwanted sysdump",
			"Disconnection sysdump",
			"UDI log",
			"Unwanted panic",
			"Ele debug",
			"Reset"
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The text field holds the chosen option. Picking a list item writes its label here, and
		// OK reads the field back, so a typed label works the same way.
		final EditText input = new EditText(this);
		builder.setView(input);

		builder.setSingleChoiceItems(debugOptionList, -1, new DialogInterface.OnClickListener() {
			@Override
    		public void onClick(DialogInterface dialog, int which) {
				input.setText(debugOptionList[which]);
			}
		});

        builder.setPositiveButton("OK ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Text is trimmed before matching. Empty text shows a prompt and changes nothing.
				String debugOption = input.getText().toString().trim();
				if (!debugOption.isEmpty()) {
				
					// Text matching no label changes no bit, but the label refresh below still
					// runs.
					switch (debugOption) {
						case "Pktlog all protocol":
							Log.i("SysDump", "WLAN_DEBUG Pktlog all protocol");
							// Bits add up across choices. Only "Reset" clears them.
							mWlanAdvancedDebugState |= 0x1;
							sendWLANAdvancedDebugCommand(0x1);
							break;
						case "Unwanted sysdump":
							Log.i("SysDump", "WLAN_DEBUG Unwanted sysdump");
							mWlanAdvancedDebugState |= 0x2;
							sendWLANAdvancedDebugCommand(0x2);
							break;
						case "Disconnection sysdump":
							Log.i("SysDump", "WLAN_DEBUG Disconnection sysdump");
							mWlanAdvancedDebugState |= 0x4;
							sendWLANAdvancedDebugCommand(0x4);
							break;
						case "UDI log":
							try {
								ExecuteShellCmd("/system/bin/start_udi_log.sh");
								// The UDI bit is set and broadcast only if the script call does
								// not throw.
								mWlanAdvancedDebugState |= 0x8;
								sendWLANAdvancedDebugCommand(0x8);
							} catch(Exception e) {
								Log.i("SysDump", "start_udi_log.sh doesn't exist in system/bin/!");
							}
							break;
						case "Unwanted panic":
							Log.i("SysDump", "WLAN_DEBUG Unwanted panic");
							mWlanAdvancedDebugState |= 0x10;
							sendWLANAdvancedDebugCommand(0x10);
							break;
						case "Ele debug":
							Log.i("SysDump", "WLAN_DEBUG Ele debug");
							mWlanAdvancedDebugState |= 0x20;
							sendWLANAdvancedDebugCommand(0x20);
							break;
						case "Reset":
							Log.i("SysDump", "WLAN_DEBUG Reset");
							// Reset clears every bit, broadcasts mode 0 and then tries to stop the
							// UDI script.
							mWlanAdvancedDebugState = 0x0;
							sendWLANAdvancedDebugCommand(0x0);
							try {
								ExecuteShellCmd("/system/bin/stop_udi_log.sh");
							} catch(Exception e) {
								Log.i("SysDump", "stop_udi_log.sh doesn't exist in system/bin/!");
							}
							break;
					}
					try {
					changeWLANAdvancedDebugOptionString(mWlanAdvancedDebugState);
					mWlanAdvancedDebug.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Log.i("SysDump", "mWlanAdvancedDebug set error ");
					}
				} else {
					ResultMessage("Please choose debug option");
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});

		builder.show();
	}

	private void logWinScopeTrace() {
		// Traces are dumped only when ro.product_ship is exactly "false". An unset property counts
		// as a ship build.
		String ro_product_ship = String.valueOf(SystemProperties.get("ro.product_ship"));
		boolean isProductDev = ro_product_ship.equals("false");
		Log.d("SysDump", "logWinScopeTrace, isProductDev=" + isProductDev);
		if (isProductDev) {
			DoShellCmd("dumpsys window --dump-priority CRITICAL --proto");
			DoShellCmd("dumpsys SurfaceFlinger --dump-priority CRITICAL --proto");
		}
	}

	private void sendUPSMandEMAdvancedDebugIntent() {
		Intent UpsmIntent = new Intent();
		UpsmIntent.setClassName("com.sec.android.emergencymode.service", "com.sec.android.emergencymode.service.EmergencyReceiverDebug");
		UpsmIntent.setAction("com.samsung.intent.action.UPSM_ADVANCED_DEBUG");
		sendBroadcast(UpsmIntent);
	}

	/**
	 * Returns the name, not the full path, of the first entry starting with "Flog_". File.list
	 * gives no fixed order. Returns null when the path is not a directory or nothing matches.
	 */
	private String getFlogDirectory(String dirPath) {
		Log.d("SysDump", "getFlogDirectory");
		File f = new File(dirPath);
		if (f.isDirectory()) {
			String items[] = f.list();
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i].startsWith("Flog_")) {
						return items[i];
					}
				}
			}
		}
		return null;
	}
	/**
	 * Any lookup other than NameNotFoundException propagates to the caller.
	 */
	private boolean isPackageInstalled(String packagename) {
		boolean bCheck;
		try{
			getApplicationContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			bCheck = true;
		}catch(PackageManager.NameNotFoundException e){
			bCheck = false;
		}
		return bCheck;
	}

	private boolean isUploadModeEnabled(){
		return ((SemWifiManager) mContext.getSystemService("sem_wifi")).isUploadModeEnabled();
	}

	private boolean setUploadModeEnabled(boolean b){
		return ((SemWifiManager) mContext.getSystemService("sem_wifi")).setUploadModeEnabled(b);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each finger-up restarts the 600000 ms (10 minute) timer for message 1032. Returning
		// false lets the view still handle the touch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("SysDump","onTouch");
			mHandler.removeMessages(1032);
			mHandler.sendEmptyMessageDelayed(1032, 600000L);
		}
		return false;
	}

	private boolean isScoDumpMenuVisible() {
		// Shown on non-ship builds, or on eng and userdebug builds whatever the ship flag says.
		return !isShipBuild || "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
	}

	private Button mBluetoothScoDump;
	private void setBluetoothScoDump(boolean enable) {
		Log.i("SysDump", "setBluetoothScoDump - enable = " + enable);

		// Tries the adapter first. The persistent property is set instead when there is no adapter
		// or the call returns false. The label changes on both paths.
		if (enable) {
			if (mBluetoothAdapter != null &&
					mBluetoothAdapter.dbfwPlusScoDump(true)) {
				Log.i("SysDump", "Start Bluetooth SCO Dump");
			} else {
				SystemProperties.set("persist.bluetooth.scodump","true");
				Log.i("SysDump", "Start Bluetooth SCO Dump (prop)");
			}
			mBluetoothScoDump.setText(R.string.bluetooth_sco_dump_on);
		} else {
			if (mBluetoothAdapter != null &&
					mBluetoothAdapter.dbfwPlusScoDump(false)) {
				Log.i("SysDump", "Stop Bluetooth SCO Dump");
			} else {
				SystemProperties.set("persist.bluetooth.scodump","false");
				Log.i("SysDump", "Stop Bluetooth SCO Dump (prop)");
			}
			mBluetoothScoDump.setText(R.string.bluetooth_sco_dump_off);
		}
	}

	public static class UhDialogFragment extends DialogFragment {

		/**
		 * The title resource id goes into the arguments so it survives fragment recreation.
		 */
		public static UhDialogFragment newInstance(int title) {
			UhDialogFragment frag = new UhDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		/**
		 * Runs the command through sh -c and waits for it to exit before reading stdout. Only
		 * stdout is kept, one "\n" per line. On an exception the output gathered so far is
		 * returned, which may be empty.
		 */
		String do_cmd(String shell_command) {
			String[] runs = {
				"/system/bin/sh",
				"-c",
				shell_command
			};
			Log.i("SysDump", "do_cmd shell command :  " + shell_command);
			StringBuffer content = new StringBuffer();
			try {

				Process pro = Runtime.getRuntime().exec(runs);
				String line = "";
				pro.waitFor();
				BufferedReader input = new BufferedReader(new InputStreamReader(pro.getInputStream()));
				while ((line = input.readLine()) != null) {
					content.append(line + "\n");
				}
				Log.i("SysDump", "do_cmd - exec done");
			} catch (IOException e) {
				Log.e("SysDump", "do_cmd - IOException");
			} catch (SecurityException e) {
				Log.e("SysDump", "do_cmd - SecurityException");
			} catch (InterruptedException e) {
				Log.e("SysDump", "do_cmd - InterruptedException");
				e.printStackTrace();
			}
			Log.i("SysDump", "do_cmd - Shell command output :  " + content.toString());

			return content.toString();
		}

		boolean find_str(String filePath) {
			// The second pattern allows any whitespace between "RKP" and "Activated".
			String[] findStr = {"RKP_2823be23","RKP\\s*Activated"};

			try(BufferedReader reader = new BufferedReader(new FileReader(filePath));) {
				    
				String lineBuffer = "";
				while ((lineBuffer = reader.readLine()) != null) {
					for (int i = 0; i < 2; i++) {				
						// Wrapping in ".*" makes String.matches find the pattern anywhere in the
						// line.
						String buffer = ".*" + findStr[i] + ".*";
						if (lineBuffer.matches(buffer)) {
							Log.i("SysDump", "find_str - findStr : " + buffer);
							return true;
						}
					}
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("SysDump", "find_str - FileNotFoundException");

			} catch (IOException e) {

				e.printStackTrace();
				Log.e("SysDump", "find_str - IOException");
			}
			return false;
		}

		String check_rkp() {
		    String logfile;
		    String[] logfiles = {"/proc/uh_log",
					"/proc/rkp_log",
					"/proc/tima_debug_rkp_log"};
	 	    // The files are checked in order and the first file with a match wins. A missing or
	 	    // non-matching file falls through to the next.
	 	    for(int i = 0; i < 3; i++)
		    {
			    File file = new File(logfiles[i]);
			    logfile = logfiles[i];
			    Log.i("SysDump", "check_rkp - logfile = " + logfile);
			    boolean isRkpOn = file.isFile() && find_str(logfile);
			    if(isRkpOn) {
				    Log.i("SysDump", "check_rkp - RKP is On");
			
				    return "RKP      : Activated";	
			        }
			    Log.i("SysDump", "check_rkp - File dosen't exist or Can't find rkp string");
		    }
		    return "RKP      : OFF";
		}

		String check_config() {
			// Matches UH_RKP or TIMA_RKP followed by at least one non-underscore character, so the
			// names with a further underscore are left out.
			String cmd = "zcat /proc/config.gz | grep -E 'UH_RKP[^_]+|TIMA_RKP[^_]+'";
			String conf = "";
			File fil = new File("/proc/config.gz");
			boolean isContainFile = fil.isFile();
			if (isContainFile) {
				conf = "RKP Config" + " : \n" + do_cmd(cmd);
			} else {
				conf = "RKP Config" + " : \n" + "config.gz does not exist.";
			}
			return conf;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");

			String sec_inform, dminform, rkp_inform, conf_inform;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// Maps the one-letter property to a label. An unset or unknown value shows NONE.
			dminform = SystemProperties.get("ro.config.dmverity", "NONE");
			if ("A".equals(dminform)) {
				dminform = "DMVERITY : ALTA";
			} else if ("L".equals(dminform)) {
				dminform = "DMVERITY : LITE";
			} else if ("F".equals(dminform)) {
				dminform = "DMVERITY : FULL";
			} else if ("G".equals(dminform)) {
				dminform = "DMVERITY : GLTA";
			} else {
				dminform = "DMVERITY : NONE";
			}

			rkp_inform = check_rkp();
			Log.i("SysDump", "rkp_inform :  " + rkp_inform);
			sec_inform = dminform + "\n" + rkp_inform;
			Log.i("SysDump", "sec_inform :  " + sec_inform);

			conf_inform = check_config();
			Log.i("SysDump", "conf_inform :  " + conf_inform);
			sec_inform = sec_inform + "\n" + conf_inform;
			Log.i("SysDump", "sec_inform :  " + sec_inform);
			builder.setTitle(title)
            	   .setMessage(sec_inform);
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	public static class BrightnessDialogFragment extends DialogFragment {
		public static BrightnessDialogFragment newInstance(int title) {
			BrightnessDialogFragment frag = new BrightnessDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			IDisplayManager dm = IDisplayManager.Stub.asInterface(ServiceManager.getService(Context.DISPLAY_SERVICE));

			return builder.create();
		}
	}

	
}
