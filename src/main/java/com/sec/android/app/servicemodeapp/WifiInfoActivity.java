/*
 * Shows a live Wi-Fi diagnostics screen with connection state, channel, security, rate details,
 * P2P group data and a few system properties, plus a power-save toggle and a one-shot ping test.
 * All screen text comes from updateWifiInfo, which runs from the broadcast receiver, from P2P
 * group callbacks, from onResume and from a TimerHandler message that re-posts itself every second
 * until onPause sets mIsPause. updateWifiInfo finds the connected BSSID in the scan results and
 * calls getChannel and getNetworkInfofromLinkSpeed, which write the static fields mwSec,
 * mModulation, mCodingrate, mbgn and mTxPower; it then reads those fields back into the TextViews.
 * The power-save toggle writes a one-byte flag file and, if Wi-Fi is on, turns Wi-Fi off; the
 * WIFI_STATE_CHANGED branch of the receiver then schedules EVENT_WIFI_ON to turn it back on one
 * second later. A full wake lock is held while the screen is resumed and is released on pause, on
 * destroy, or when power save is switched on.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.InterfaceConfiguration;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.SystemService;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiInfoActivity extends Activity {
	/**
	 * Byte written to the flag file when the toggle is unchecked (power save off); onCreate treats
	 * any first line other than "1" as off.
	 */
	private final byte[] test_on = {'0'};
	/**
	 * Byte written when the toggle is checked (power save on); onCreate checks the first line for
	 * exactly "1" to tick the toggle.
	 */
	private final byte[] test_off = {'1'};
	/**
	 * Cached from the last NETWORK_STATE_CHANGED broadcast and null until one arrives. While it is
	 * null, the state line shows DISCONNECTED and wifiConnected stays false even if WifiInfo
	 * describes a live link.
	 */
	NetworkInfo mNetworkInfo;
	private WifiManager mWifiManager;
	/**
	 * Fetched again by name on every updateWifiInfo pass while a P2P group exists, and used only
	 * there.
	 */
	private INetworkManagementService mNwService;
	
	/**
	 * Created in onCreate. It is acquired in onResume and when power save is switched off, and
	 * released in onPause, onDestroy and when power save is switched on. Each call is guarded by
	 * isHeld.
	 */
	private PowerManager.WakeLock mWakeLock;
	private ToggleButton mPowerSaveModeBtn;
	/**
	 * First line of the flag file as read in onCreate. Because the field is static, a failed read
	 * leaves the value from any earlier read, which is null on first use.
	 */
	private static String mPowerSaveMode = null;

	private WifiP2pManager mP2pManager;
	private WifiP2pManager.Channel mWifiP2pChannel;

	/**
	 * Group from the latest requestGroupInfo callback. updateWifiInfo reads it only while
	 * mIsP2pConnected is true.
	 */
	private WifiP2pGroup mCreatedGroupInfo = null;
   
	/**
	 * Set by both group info callbacks to whether the group was non-null. It chooses which branch
	 * of updateWifiInfo fills the P2P lines.
	 */
	private boolean mIsP2pConnected = false;
	/**
	 * Set when a power-save change turns Wi-Fi off. The next WIFI_STATE_DISABLED broadcast then
	 * schedules Wi-Fi back on and clears the flag, so each toggle causes at most one re-enable.
	 */
	private boolean mIsPowerSaveChanged = false;
	/**
	 * Checked by TimerHandler after each redraw. Once it is true, the one-second refresh stops
	 * re-posting itself.
	 */
	private boolean mIsPause = false;

	/**
	 * These static fields are outputs, not inputs. getNetworkInfofromLinkSpeed and getChannel
	 * write them before updateWifiInfo reads them into the views in the same pass.
	 */
	private static String mModulation = "N/A";
	private static String mCodingrate = "N/A";
	private static String mbgn = "N/A";
	private static String mTxPower = "N/A";
	private static String mwSec = "N/A";

	private EditText mPingDestIP;
	/**
	 * Written by the ping worker thread, then read on the main thread through the Runnable posted
	 * to the Handler.
	 */
	private String mstrPingIpAddrResult;
	private TextView mPingIpAddrResult;
	private Button pingTestButton;

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts redraw the screen only
	 * while it is in the foreground. Each handled action ends in updateWifiInfo; for the P2P
	 * action this happens only after the asynchronous group query returns.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Log.i("WiFiDebugScreen", "1:WifiManager.NETWORK_STATE_CHANGED_ACTION");
				// Only this action refreshes the cached NetworkInfo. The other actions redraw
				// using whatever was cached last.
				mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				updateWifiInfo();
			}else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				Log.i("WiFiDebugScreen", "3:WifiManager.WIFI_STATE_CHANGED_ACTION");
				updateWifiInfo();
				// A missing extra gives WIFI_STATE_UNKNOWN, which matches neither branch below, so
				// nothing is scheduled.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					Log.i("WiFiDebugScreen", "4:WifiManager.WIFI_STATE_DISABLED");
					// Only a disable caused by changePowerSaveMode leads to a re-enable. When
					// Wi-Fi is turned off some other way, the flag is false and Wi-Fi stays off.
					if (mIsPowerSaveChanged == true) {
						Log.i("WiFiDebugScreen", "5:mIsPowerSaveChanged==true");
						mIsPowerSaveChanged = false;
						// The re-enable is not done here; TimerHandler's EVENT_WIFI_ON calls
						// setWifiEnabled(true) one second after this broadcast.
						mTimerHandler.sendEmptyMessageDelayed(TimerHandler.EVENT_WIFI_ON, 1000);
					}
				}
			}else if (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
				Log.i("WiFiDebugScreen", "6:WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION");
				// The answer comes in a callback on the channel's looper, which is the main looper
				// passed in onCreate. The redraw for this action therefore happens there, after
				// the query, not at the end of onReceive.
				mP2pManager.requestGroupInfo(mWifiP2pChannel, new WifiP2pManager.GroupInfoListener() {
   
					public void onGroupInfoAvailable(WifiP2pGroup info) {
						mCreatedGroupInfo = info;
   
						// A null group means no P2P group exists. updateWifiInfo then fills every
						// P2P line with null text.
						if (mCreatedGroupInfo == null) {
							mIsP2pConnected = false;
						} else {
							mIsP2pConnected = true;
						}
						updateWifiInfo();
					}
				});
			}else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				updateWifiInfo();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("WiFi Information");
		setContentView(R.layout.wifi_infomation);

		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		mP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		// The main looper is passed in, so GroupInfoListener callbacks run on the main thread, the
		// same thread as the receiver and TimerHandler.
		mWifiP2pChannel = mP2pManager.initialize(this, getMainLooper(), null);

		// Power save mode button
		mPowerSaveModeBtn = (ToggleButton) findViewById(R.id.powersavemode_button);
		mPowerSaveModeBtn.setEnabled(true);

		BufferedReader fileIn = null;
		try {
			// Only the first line is read. An IOException, for example because the file is
			// missing, is logged and leaves mPowerSaveMode as it was; the check below then ticks
			// the toggle when the value is null.
			fileIn = new BufferedReader(new FileReader("/data/misc/conn/.psm.info"), 2);
			mPowerSaveMode = fileIn.readLine();
			Log.i("WiFiDebugScreen", "mPowerSaveMode Value= " + mPowerSaveMode);
		} catch (IOException e) {
			Log.i("WiFiDebugScreen", "File open error");
		} finally {
			// Closing happens in finally so the reader is released even when readLine throws; a
			// failure to close is only printed.
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
   
		// A missing or unreadable value counts as power save on
		if (mPowerSaveMode != null && !mPowerSaveMode.equals("1")) {
			mPowerSaveModeBtn.setChecked(false);
		} else {
			mPowerSaveModeBtn.setChecked(true);
		}
		mPowerSaveModeBtn.setOnClickListener(mPowerSavemodeOnClick);

		mPingDestIP = (EditText) findViewById(R.id.ping_addr);
		mPingIpAddrResult = (TextView) findViewById(R.id.ip_ping_result);
		pingTestButton = (Button) findViewById(R.id.ping_test);
		pingTestButton.setOnClickListener(mPingButtonHandler);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and keyboard light on, and ACQUIRE_CAUSES_WAKEUP turns
		// the screen on when the lock is acquired. ON_AFTER_RELEASE restarts the user activity
		// timer on release, so the screen does not go dark the moment the lock is dropped.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "WiFiDebugScreen");
	}

	/**
	 * Runs from the toggle's click listener after the toggle has already flipped, so isChecked
	 * gives the newly chosen state. Opening the stream truncates the file, and the single byte
	 * written becomes the whole flag. An IOException from opening or closing reaches the caller;
	 * any exception in between is only printed.
	 */
	private void changePowerSaveMode() throws IOException {
		FileOutputStream fos = new FileOutputStream("/data/misc/conn/.psm.info");

		try {
			// Checked means power save on: write "1", restart Wi-Fi if it is running, and drop the
			// wake lock so the screen follows the normal power policy.
			if (mPowerSaveModeBtn.isChecked() == true) {
				Log.d("WiFiDebugScreen", "Button Checked Powersave On");
				fos.write(test_off);
				// When Wi-Fi is already off, only the file changes; mIsPowerSaveChanged stays
				// false and no restart is scheduled.
				if (mWifiManager.isWifiEnabled()) {
					mIsPowerSaveChanged = true;
					// This disable triggers a WIFI_STATE_CHANGED broadcast. The receiver sees
					// mIsPowerSaveChanged and turns Wi-Fi back on one second after the DISABLED
					// state arrives.
					mWifiManager.setWifiEnabled(false);
					Toast.makeText(this, "WiFi reset to apply psm on", Toast.LENGTH_LONG).show();
				}
				if (mWakeLock.isHeld() == true){
					mWakeLock.release();
				}
			} else {
				Log.d("WiFiDebugScreen", "Button Not Checked Powersave off");
				// Unchecked means power save off: write "0", restart Wi-Fi in the same way, and
				// hold the wake lock so the screen stays on.
				fos.write(test_on);
				if (mWifiManager.isWifiEnabled()) {
					mIsPowerSaveChanged = true;
					mWifiManager.setWifiEnabled(false);
					Toast.makeText(this, "WiFi reset to apply psm off", Toast.LENGTH_LONG).show();
				}
				if (!mWakeLock.isHeld()) {
					mWakeLock.acquire();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			// Closed in finally, so the file is released whether or not writing and the Wi-Fi
			// calls succeeded.
			fos.close();
		}
	}

	/**
	 * Any exception, including a failure to open the flag file, is printed to stderr. The toggle
	 * keeps its new checked state even when the file was not written.
	 */
	private View.OnClickListener mPowerSavemodeOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			try {
				changePowerSaveMode();
			} catch(Exception e){
				System.err.println(e);
			}
		}
	};

	/**
	 * Runs on the worker thread started by updatePingState and blocks until ping exits. It only
	 * stores a result string; the view is updated later on the main thread.
	 */
	private final void pingIpAddr() {
		try {
			String destIp = mPingDestIP.getText().toString().trim();
			// Empty input fails at once without starting a process. Input beginning with '-' also
			// fails here, because ping would read it as an option rather than an address.
			if (destIp.isEmpty() || destIp.startsWith("-")) {
				mstrPingIpAddrResult = "Fail: IP addr not reachable";
				return;
			}
			// The argument-array form passes the address as one argument with no shell parsing.
			// "-c 1" sends one echo request, and "-w 100" limits the whole run to 100 seconds.
			Process ping = Runtime.getRuntime().exec(new String[] {
					"ping", "-c", "1", "-w", "100", destIp });
			// Exit code 0 means a reply came back; any other code is reported as not reachable. An
			// interrupt while waiting gives the InterruptedException text instead.
			int exitValue = ping.waitFor();

			if (exitValue == 0) {
				mstrPingIpAddrResult = "Pass";
			} else {
				mstrPingIpAddrResult = "Fail: IP addr not reachable";
			}
		} catch (IOException e) {
			mstrPingIpAddrResult = "Fail: IOException";
		} catch (InterruptedException e) {
			mstrPingIpAddrResult = "Fail: InterruptedException";
		}
   }

	/**
	 * Shows a waiting text, runs pingIpAddr on a new thread, then posts the result back through a
	 * Handler. The Handler is created here on the main thread, so the posted Runnable changes the
	 * view on that thread.
	 */
	private final void updatePingState() {
		// Built on the calling thread, the main thread when called from the click listener, so
		// posts from the worker run on the main looper.
		final Handler handler = new Handler();
		mstrPingIpAddrResult = "Waiting response...";
		mPingIpAddrResult.setText(mstrPingIpAddrResult);
		final Runnable updatePingResults = new Runnable(){
			public void run() {
				mPingIpAddrResult.setText(mstrPingIpAddrResult);
			}
		};
      
		Thread pingIP = new Thread() {
			public void run() {
				pingIpAddr();
				// Posted only after pingIpAddr returns, so the Runnable reads the string the
				// worker has just written.
				handler.post(updatePingResults);
			}
		};
		// Each click starts its own thread. Several pings can be running at once, and whichever
		// finishes last sets the shown text.
		pingIP.start();
	}

	View.OnClickListener mPingButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			updatePingState();
			// Shows whatever mstrPingIpAddrResult holds right now, normally the waiting text just
			// set. The worker's result arrives later through the posted Runnable.
			mPingIpAddrResult.setText(mstrPingIpAddrResult);
		}
	};

	/**
	 * Registers the receiver, refreshes the P2P state, draws the screen once, starts the
	 * one-second refresh loop and takes the wake lock.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("WiFiDebugScreen", "onResume");
		mIsPause = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

		registerReceiver(mReceiver, filter);

		// isP2pConnected calls a method looked up by reflection. If that lookup or call fails, it
		// returns false and this pass shows null P2P lines.
		if (isP2pConnected()) {
			mP2pManager.requestGroupInfo(mWifiP2pChannel, new WifiP2pManager.GroupInfoListener() {
				public void onGroupInfoAvailable(WifiP2pGroup info) {
					mCreatedGroupInfo = info;
					// This callback does not redraw, unlike the receiver's. The next timer tick
					// shows the group it stored.
					mIsP2pConnected = (info != null);
				}
			});
		} else {
			mIsP2pConnected = false;
		}
		updateWifiInfo();

		// mIsPause was cleared above, so TimerHandler keeps re-posting this message every second
		// until onPause sets it again.
		mTimerHandler.sendEmptyMessageDelayed(TimerHandler.EVENT_UPDATE_SCREEN, 1000);

		if(!mWakeLock.isHeld()) {
			mWakeLock.acquire();
			Log.d("WiFiDebugScreen", "[WiFiInfoActivity] WakeLock Acquired");
		}
	}

	/**
	 * Drops the wake lock, stops the refresh loop and unregisters the receiver. A refresh message
	 * already queued still runs once, but it does not post another.
	 */
	@Override
	protected void onPause() {
		Log.i("WiFiDebugScreen", "onPause");
		if(mWakeLock.isHeld()) {
			mWakeLock.release();
			Log.d("WiFiDebugScreen", "[WiFiInfoActivity] LCD follows Android's power policy");
		}
		mIsPause = true;
		// Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
		// throws, so this must stay matched with that call.
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	/**
	 * The isHeld guard matters because a reference-counted wake lock throws when it is released
	 * more times than it was acquired.
	 */
	@Override
	protected void onDestroy() {
		if(mWakeLock.isHeld()) {
			mWakeLock.release();
			Log.d("WiFiDebugScreen", "[WiFiInfoActivity] LCD follows Android's power policy");
		}
		super.onDestroy();
	}

   /**
    * Looks up isWifiP2pConnected by name at run time and invokes it on mP2pManager. A missing
    * method, denied access or an exception thrown inside the call is printed and yields false.
    */
   private boolean isP2pConnected() {
      boolean ret = false;

      try {
         Method isP2pConnectedMethod = mP2pManager.getClass().getMethod("isWifiP2pConnected");
         ret = (Boolean) isP2pConnectedMethod.invoke(mP2pManager);
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (InvocationTargetException e) {
         e.printStackTrace();
      }

      return ret;
   }

	// Derives modulation, coding rate, PHY mode and TX power from the link speed,
	// channel width and Wi-Fi standard of the connected AP
	private void getNetworkInfofromLinkSpeed(boolean connected,int linkSpeed,int ch_width,int standard) {
		// When not connected, the four fields are reset to "N/A" and no table is consulted, so the
		// rate lines show N/A together with the other lines.
		if (!connected) {
			mModulation = "N/A";
			mCodingrate = "N/A";
			mbgn = "N/A";
			mTxPower = "N/A";
			return;
		}

		// The branch is chosen by Wi-Fi standard and channel width, then the case by link speed in
		// Mbps from WifiInfo.getLinkSpeed. For example, an 11ax AP at 20 MHz reporting 143 Mbps
		// gives 1024-QAM, rate 5/6, network 802.11ax. Every 11ax case sets TX power to "N/A".
		if (standard == ScanResult.WIFI_STANDARD_11AX && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
			switch (linkSpeed) {
			case 7:
			case 8:
				mModulation = "BPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 14:
			case 16:
			case 17:
				mModulation = "QPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 21:
			case 24:
			case 25:
				mModulation = "QPSK";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 29:
			case 32:
			case 34:
				mModulation = "16-QAM";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 43:
			case 48:
			case 51:
				mModulation = "16-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 58:
			case 68:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 65:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 73:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 77:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 81:
			case 86:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 87:
			case 103:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 97:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 108:
			case 114:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 109:
			case 129:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 117:
			case 130:
			case 137:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 121:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 131:
			case 154:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 135:
			case 143:
				mModulation = "1024-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 146:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 162:
			case 172:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 175:
			case 206:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 195:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 216:
			case 229:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 219:
			case 258:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 243:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 270:
			case 286:
				mModulation = "1024-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			// A link speed not listed for 11ax at 20 MHz sets all four fields to N/A.
			default:
				mModulation = "N/A";
				mCodingrate = "N/A";
				mbgn = "N/A";
				mTxPower = "N/A";
				break;
			}
		} else if (standard == ScanResult.WIFI_STANDARD_11AX && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
			switch (linkSpeed) {
			case 14:
			case 16:
			case 17:
				mModulation = "BPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 29:
			case 32:
			case 34:
				mModulation = "QPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 43:
			case 48:
			case 51:
				mModulation = "QPSK";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 58:
			case 65:
			case 68:
				mModulation = "16-QAM";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 87:
			case 97:
			case 103:
				mModulation = "16-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 117:
			case 130:
			case 137:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 131:
			case 154:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 146:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 162:
			case 172:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 175:
			case 206:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 195:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 216:
			case 229:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 219:
			case 258:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 263:
			case 309:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 243:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 234:
			case 260:
			case 275:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 292:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 270:
			case 286:
				mModulation = "1024-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 325:
			case 344:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 351:
			case 412:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 390:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 433:
			case 458:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 438:
			case 516:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 487:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 541:
			case 573:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			default:
				mModulation = "N/A";
				mCodingrate = "N/A";
				mbgn = "N/A";
				mTxPower = "N/A";
				break;
			}
		} else if (standard == ScanResult.WIFI_STANDARD_11AX && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
			switch (linkSpeed) {
			case 30:
			case 34:
			case 36:
				mModulation = "BPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 61:
			case 68:
			case 72:
				mModulation = "QPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 91:
			case 102:
			case 108:
				mModulation = "QPSK";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 122:
			case 136:
			case 144:
				mModulation = "16-QAM";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 183:
			case 204:
			case 216:
				mModulation = "16-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 245:
			case 272:
			case 288:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 275:
			case 324:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 306:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 340:
			case 360:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 367:
			case 432:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 408:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 453:
			case 480:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 459:
			case 540:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 551:
			case 648:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 510:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 490:
			case 544:
			case 576:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 612:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 567:
			case 600:
				mModulation = "1024-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 680:
			case 720:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 735:
			case 864:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 816:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 907:
			case 960:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 918:
			case 1080:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 1020:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 1134:
			case 1200:
				mModulation = "1024-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			default:
				mModulation = "N/A";
				mCodingrate = "N/A";
				mbgn = "N/A";
				mTxPower = "N/A";
				break;
			}
		} else if (standard == ScanResult.WIFI_STANDARD_11AX && ch_width == ScanResult.CHANNEL_WIDTH_160MHZ) {
			switch (linkSpeed) {
			case 61:
			case 68:
			case 72:
			case 122:
			case 136:
			case 144:
				mModulation = "BPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 183:
			case 204:
			case 216:
			case 367:
			case 408:
			case 432:
				mModulation = "QPSK";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 245:
			case 273:
			case 288:
				mModulation = "QPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 272:
			case 490:
			case 544:
			case 576:
				mModulation = "16-QAM";
				mCodingrate = "1/2";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 551:
			case 612:
			case 648:
			case 1102:
			case 1225:
			case 1297:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 680:
			case 720:
			case 1361:
			case 1441:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 735:
			case 816:
			case 864:
				mModulation = "16-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 907:
			case 960:
			case 1814:
			case 1921:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 918:
			case 1020:
			case 1080:
			case 1837:
			case 2041:
			case 2161:
				mModulation = "1024-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 980:
			case 1088:
			case 1152:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 1134:
			case 1201:
			case 2268:
			case 2401:
				mModulation = "1024-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			case 1470:
			case 1633:
			case 1729:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ax";
				mTxPower = "N/A";
				break;
			default:
				break;
			}
		} else if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_160MHZ) {
			switch (linkSpeed) {
			case 58:
			case 65:
			case 117:
			case 130:
				mModulation = "BPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 175:
			case 195:
			case 351:
			case 390:
				mModulation = "QPSK";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 234:
			case 260:
				mModulation = "QPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 468:
			case 520:
				mModulation = "16-QAM";
				mCodingrate = "1/2";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 526:
			case 585:
			case 1053:
			case 1170:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 650:
			case 1300:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 702:
			case 780:
				mModulation = "16-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 866:
			case 1733:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 936:
			case 1040:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			case 1404:
			case 1560:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "N/A";
				break;
			default:
				break;
			}
		} else {
			switch (linkSpeed) {
			// Speeds 1, 2, 5 and 11 are labelled 802.11b whatever the standard. updateWifiInfo
			// later relabels b and g as 802.11a when the channel is above 30.
			case 1:
				mModulation = "DBPSK";
				mCodingrate = "N/A";
				mbgn = "802.11b";
				mTxPower = "17dBm";
				break;
			case 2:
				mModulation = "DQPSK";
				mCodingrate = "N/A";
				mbgn = "802.11b";
				mTxPower = "17dBm";
				break;
			case 5:
			case 11:
				mModulation = "CCK";
				mCodingrate = "N/A";
				mbgn = "802.11b";
				mTxPower = "17dBm";
				break;
			// Example: 6 Mbps on a legacy AP gives BPSK 1/2, 802.11g, 14dBm. On an 11n AP it gives
			// BPSK 1/2, 802.11n, 12dBm.
			case 6:
				if (standard == ScanResult.WIFI_STANDARD_LEGACY) {
					mModulation = "BPSK";
					mCodingrate = "1/2";
					mbgn = "802.11g";
					mTxPower = "14dBm";
				} else if (standard == ScanResult.WIFI_STANDARD_11N) {
					mModulation = "BPSK";
					mCodingrate = "1/2";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			case 7:
			case 15:
				mModulation = "BPSK";
				mCodingrate = "1/2";
				mbgn = "802.11n";
				mTxPower = "12dBm";
				break;
			case 9:
				mModulation = "BPSK";
				mCodingrate = "3/4";
				mbgn = "802.11g";
				mTxPower = "14dBm";
				break;
			case 12:
				mModulation = "QPSK";
				mCodingrate = "1/2";
				mbgn = "802.11g";
				mTxPower = "14dBm";
				break;
			case 13:
				// Example: 13 Mbps is QPSK 1/2 at 20 MHz but BPSK 1/2 at 40 MHz, for both 11n and
				// 11ac.
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "QPSK";
					mCodingrate = "1/2";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				} else if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					mModulation = "BPSK";
					mCodingrate = "1/2";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				} else if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "QPSK";
					mCodingrate = "1/2";
					mbgn = "802.11ac";
					mTxPower = "12dBm";
				} else if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					mModulation = "BPSK";
					mCodingrate = "1/2";
					mbgn = "802.11ac";
					mTxPower = "12dBm";
				}
				break;
			case 14:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "QPSK";
					mCodingrate = "1/2";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			case 18:
				mModulation = "QPSK";
				mCodingrate = "3/4";
				mbgn = "802.11g";
				mTxPower = "14dBm";
				break;
			case 19:
			case 21:
			case 40:
			case 45:
				mModulation = "QPSK";
				mCodingrate = "3/4";
				mbgn = "802.11n";
				mTxPower = "12dBm";
				break;
			case 24:
				mModulation = "16-QAM";
				mCodingrate = "1/2";
				mbgn = "802.11g";
				mTxPower = "14dBm";
				break;
			case 26:
			case 28:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "16-QAM";
					mCodingrate = "1/2";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			case 27:
			case 30:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					mModulation = "QPSK";
					mCodingrate = "1/2";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			case 29:
			case 32:
				mModulation = "BPSK";
				mCodingrate = "1/2";
				mbgn = "802.11ac";
				mTxPower = "11dBm";
				break;
			case 36:
				mModulation = "16-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11g";
				mTxPower = "14dBm";
				break;
			case 39:
			case 43:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "16-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			case 48:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11g";
				mTxPower = "14dBm";
				break;
			case 52:
			case 57:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "64-QAM";
					mCodingrate = "2/3";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			// 54 Mbps becomes 16-QAM 1/2 only for 11n at 40 MHz. Legacy and every other
			// combination give 64-QAM 3/4 on 802.11g.
			case 54:
				if (standard == ScanResult.WIFI_STANDARD_LEGACY) {
					mModulation = "64-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11g";
					mTxPower = "14dBm";
				} else if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					mModulation = "16-QAM";
					mCodingrate = "1/2";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				} else {
					mModulation = "64-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11g";
					mTxPower = "14dBm";
				}
				break;
			case 58:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "64-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				} else if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
					mModulation = "QPSK";
					mCodingrate = "1/2";
					mbgn = "802.11ac";
					mTxPower = "11dBm";
				}
				break;
			case 60:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					mModulation = "16-QAM";
					mCodingrate = "1/2";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			case 65:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "64-QAM";
					mCodingrate = "5/6";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				} else if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "64-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				} else if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
					mModulation = "QPSK";
					mCodingrate = "1/2";
					mbgn = "802.11ac";
					mTxPower = "11dBm";
				}
				break;
			case 72:
			case 144:
			case 150:
			case 300:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11n";
				mTxPower = "12dBm";
				break;
			case 78:
			case 86:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_20MHZ) {
					mModulation = "256-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11ac";
					mTxPower = "13dBm";
				}
				break;
			case 81:
			case 90:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					mModulation = "16-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			case 87:
			case 97:
				mModulation = "QPSK";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "11dBm";
				break;
			case 104:
			case 115:
			case 216:
			case 240:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11n";
				mTxPower = "12dBm";
				break;
			case 108:
			case 120:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					mModulation = "64-QAM";
					mCodingrate = "2/3";
					mbgn = "802.11n";
					mTxPower = "12dBm";
				}
				break;
			case 117:
			case 130:
				if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
					mModulation = "16-QAM";
					mCodingrate = "1/2";
					mbgn = "802.11ac";
					mTxPower = "11dBm";
				}
				break;
			case 121:
			case 243:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11n";
				mTxPower = "12dBm";
				break;
			// For 11n at 40 MHz, 135 Mbps depends on the guard interval. isSGI asks the WLAN DUT
			// service and picks rate 3/4 when short guard interval is reported, 5/6 otherwise.
			// That query can block this thread for about a second while the service is started and
			// polled.
			case 135:
				if (standard == ScanResult.WIFI_STANDARD_11N && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					if (isSGI()) {
						mModulation = "64-QAM";
						mCodingrate = "3/4";
						mbgn = "802.11n";
						mTxPower = "12dBm";
					} else {
						mModulation = "64-QAM";
						mCodingrate = "5/6";
						mbgn = "802.11n";
						mTxPower = "12dBm";
					}
				}
				break;
			case 156:
			case 173:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "13dBm";
				break;
			case 162:
				if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					mModulation = "256-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11ac";
					mTxPower = "12dBm";
				}
				break;
			case 175:
			case 195:
				if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
					mModulation = "16-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11ac";
					mTxPower = "11dBm";
				}
				break;
			// Same guard-interval test as the 135 Mbps case, here for 11ac at 40 MHz: 3/4 with
			// short guard interval, 5/6 without.
			case 180:
				if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_40MHZ) {
					if (isSGI()) {
						mModulation = "256-QAM";
						mCodingrate = "3/4";
						mbgn = "802.11ac";
						mTxPower = "12dBm";
					} else {
						mModulation = "256-QAM";
						mCodingrate = "5/6";
						mbgn = "802.11ac";
						mTxPower = "12dBm";
					}
				}
				break;
			case 200:
			case 400:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ac";
				mTxPower = "12dBm";
				break;
			case 234:
			case 260:
				if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
					mModulation = "64-QAM";
					mCodingrate = "2/3";
					mbgn = "802.11ac";
					mTxPower = "11dBm";
				}
				break;
			case 263:
			case 526:
				mModulation = "64-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "11dBm";
				break;
			case 270:
			case 360:
			case 585:
			case 780:
				break;
			case 292:
				if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
					if (isSGI()) {
						mModulation = "64-QAM";
						mCodingrate = "3/4";
						mbgn = "802.11ac";
						mTxPower = "11dBm";
					} else {
						mModulation = "64-QAM";
						mCodingrate = "5/6";
						mbgn = "802.11ac";
						mTxPower = "11dBm";
					}
				}
				break;
			case 324:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "12dBm";
				break;
			case 325:
			case 650:
				mModulation = "64-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ac";
				mTxPower = "11dBm";
				break;
			case 351:
				if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
					mModulation = "256-QAM";
					mCodingrate = "3/4";
					mbgn = "802.11ac";
					mTxPower = "11dBm";
				}
				break;
			case 390:
				if (standard == ScanResult.WIFI_STANDARD_11AC && ch_width == ScanResult.CHANNEL_WIDTH_80MHZ) {
					if (isSGI()) {
						mModulation = "256-QAM";
						mCodingrate = "3/4";
						mbgn = "802.11ac";
						mTxPower = "11dBm";
					} else {
						mModulation = "256-QAM";
						mCodingrate = "5/6";
						mbgn = "802.11ac";
						mTxPower = "11dBm";
					}
				}
				break;
			case 433:
			case 866:
				mModulation = "256-QAM";
				mCodingrate = "5/6";
				mbgn = "802.11ac";
				mTxPower = "11dBm";
				break;
			case 468:
			case 520:
				mModulation = "64-QAM";
				mCodingrate = "2/3";
				mbgn = "802.11ac";
				mTxPower = "11dBm";
				break;
			case 702:
				mModulation = "256-QAM";
				mCodingrate = "3/4";
				mbgn = "802.11ac";
				mTxPower = "11dBm";
				break;
			// Any other speed shows N/A, including -1, which updateWifiInfo passes when
			// getConnectionInfo returned null.
			default:
				mModulation = "N/A";
				mCodingrate = "N/A";
				mbgn = "N/A";
				mTxPower = "N/A";
				break;
			}
		}
	}

	/**
	 * Maps a frequency in MHz to a channel number by linear search of the table. On a match it
	 * also stores security in mwSec. Row 0 is a placeholder that the loop skips, so frequency 0
	 * (no matched AP) finds nothing and returns 0.
	 */
	private int getChannel(int freq,String security) {
		// Each row is {channel, frequency}. The 6 GHz rows reuse small channel numbers such as 1,
		// 5 and 9, so the returned number alone does not identify the band.
		int[][] WifiFreq =
			{   {  0,    0 },	//start
				{  1, 2412 }, { 2, 2417 }, { 3, 2422 }, { 4, 2427 },
				{  5, 2432 }, { 6, 2437 }, { 7, 2442 }, { 8, 2447 },
				{  9, 2452 }, {10, 2457 }, {11, 2462 }, {12, 2467 },	//2.4 GHz
				{ 13, 2472 }, {14, 2484 }, {34, 5170 }, {36, 5180 },
				{ 38, 5190 }, {40, 5200 }, {42, 5210 }, {44, 5220 },
				{ 46, 5230 }, {48, 5240 }, {52, 5260 }, {56, 5280 },
				{ 60, 5300 }, {64, 5320 }, {100, 5500 },{104, 5520}, //5 GHz
				{108, 5540},{112, 5560}, {116, 5580},   {120, 5600},
				{124, 5620},{128, 5640}, {132, 5660},   {136, 5680},
				{140, 5700},{149, 5745}, {153, 5765},   {157, 5785},
				{161, 5805},{165, 5825},
				{  2, 5935}, {  1, 5955}, {  5, 5975}, {  9, 5995},    //6 GHz bands
				{ 13, 6015}, { 17, 6035}, { 21, 6055}, { 25, 6075},
				{ 29, 6095}, { 33, 6115}, { 37, 6135},{ 41, 6155},
				{ 45, 6175}, { 49, 6195}, { 53, 6215},{ 57, 6235},
				{ 61, 6255}, { 65, 6275}, { 69, 6295},{ 73, 6315},
				{ 77, 6335}, { 81, 6355}, { 85, 6375},{ 89, 6395},
				{ 93, 6415}, { 97, 6435}, {101, 6455},{105, 6475},
				{109, 6495}, {113, 6515}, {117, 6535},{121, 6555},
				{125, 6575}, {129, 6595}, {133, 6615},{137, 6635},
				{141, 6655}, {145, 6675}, {149, 6695},{153, 6715},
				{157, 6735}, {161, 6755}, {165, 6775},{169, 6795},
				{173, 6815}, {177, 6835}, {181, 6855},{185, 6875},
				{189, 6895}, {193, 6915}, {197, 6935},{201, 6955},
				{205, 6975}, {209, 6995}, {213, 7015},{217, 7035},
				{221, 7055}, {225, 7075}, {229, 7095},{233, 7115},
			};

		int currentChannel = 0;
   
		// Example: 5180 stops the loop at the {36, 5180} row and returns 36. For 5181, the loop
		// runs to the end, currentChannel equals the table length, and 0 is returned.
		for (currentChannel = 1; currentChannel < WifiFreq.length; currentChannel++) {
			if (freq == WifiFreq[currentChannel][1]) {
				break;
			}
		}

		// On a match, security is stored in mwSec as a side effect; on no match mwSec keeps its last
		// value. The P2P frequency lookup passes "N/A" and so replaces mwSec too, after the WSEC
		// line has already been drawn.
		if (currentChannel < WifiFreq.length) {
			// The security of a known channel is shown as WSEC
			mwSec = security;
			// Returns the first matching row's channel; the table holds no duplicate frequencies,
			// so at most one row can match.
			return WifiFreq[currentChannel][0];
		}
		return 0;
	}

	/**
	 * Rebuilds every line of the screen from current WifiManager data and runs on the main thread.
	 * getChannel and getNetworkInfofromLinkSpeed must run before the TextViews are set, because
	 * they fill mwSec and the rate fields read below.
	 */
	private void updateWifiInfo() {
		String none = "N/A";
		WifiInfo wifiInfo;
		ScanResult currentAp;
		List<ScanResult> results;

		wifiInfo = mWifiManager.getConnectionInfo();
		// Uses the results of the last completed scan; nothing here waits for a new one.
		results = mWifiManager.getScanResults();
		int currentFreq = 0;
		int ch_width = 0;
		int standard = 0;
		currentAp = null;

		if (results != null) {
			// Walks the list backwards and stops at the first non-null entry with an SSID whose
			// BSSID equals the connected BSSID. The frequency is then taken from WifiInfo, not
			// from the scan entry.
			for (int i = results.size()-1; i >= 0; i--) {
				final ScanResult result = results.get(i);

				if(result != null) {
					// Entries with an empty SSID are skipped, so an AP whose scan entry has no
					// SSID is never matched and the channel stays 0.
					if (!TextUtils.isEmpty(result.SSID) && wifiInfo != null) {
   
						// A null BSSID from WifiInfo never equals a scan entry's BSSID, so no AP
						// is matched in that case.
						if (result.BSSID.equals(wifiInfo.getBSSID())) {
							currentAp = result;
							currentFreq = wifiInfo.getFrequency();
							break;
						}
					} 
				}
			}
		}
		// With no match, currentFreq is 0. getChannel then returns 0 without touching mwSec, so
		// the empty security string passed here has no effect.
		int currentCh = getChannel(currentFreq, (currentAp != null)? currentAp.capabilities : "");

		boolean wifiEnabled = mWifiManager.isWifiEnabled();
		boolean wifiConnected = false;
		
		// Connected requires all three: Wi-Fi enabled, a cached NetworkInfo, and its state
		// CONNECTED. The live WifiInfo is not consulted for this decision.
		if (wifiEnabled && mNetworkInfo != null &&
			mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
			wifiConnected = true;
			}

		// Without a matching scan entry, width and standard stay 0. That combination matches none
		// of the 11ax or 11ac 160 MHz branches, so the rate lookup uses the mixed table.
		if(currentAp != null){
			ch_width = currentAp.channelWidth;
			standard = currentAp.getWifiStandard();
		}

		// -1 stands in when there is no WifiInfo; no table lists it.
		int linkSpeedMbps = (wifiInfo != null) ? wifiInfo.getLinkSpeed() : -1;
		getNetworkInfofromLinkSpeed(wifiConnected,linkSpeedMbps,ch_width,standard);

		// Three outcomes: no broadcast yet gives DISCONNECTED, Wi-Fi disabled gives Power OFF,
		// otherwise the name of the cached NetworkInfo state.
		String state = (mNetworkInfo != null) ? (!wifiEnabled)?("State: Power OFF"):("State: " + mNetworkInfo.getState()) : "State: DISCONNECTED";
		((TextView) findViewById(R.id.state)).setText(state);
		((TextView) findViewById(R.id.ssid)).setText("SSID: " + ((wifiInfo != null) ? wifiInfo.getSSID() : "null"));
		((TextView) findViewById(R.id.apmac)).setText("AP MAC: " + ((wifiInfo != null) ? wifiInfo.getBSSID() : "null"));

		String channelText;
		// Channel 0 while connected means the AP was not matched in the scan results. The WSEC
		// line below reads mwSec, and shows an empty value as Open.
		if (wifiConnected == false) {
			channelText = "BSS CH: N/A";
		} else if (currentCh == 0) {
			// The AP is not in the scan results yet, so scan again
			mWifiManager.startScan();
			// Runs on every refresh while the channel is unknown, so with the timer running a scan
			// is requested about once a second until the AP is matched.
			channelText = "BSS CH: Finding CH";
		} else {
			// Example: a link on 5180 MHz shows "BSS CH: 36  [ Frequency : 5180MHz ]".
			channelText = "BSS CH: " + currentCh + "  [ Frequency : " + currentFreq + "MHz ]";
		}
		((TextView) findViewById(R.id.channel)).setText(channelText);
		((TextView) findViewById(R.id.wsec)).setText(((wifiConnected == false) ?
			"WSEC: N/A" : ((mwSec != null && mwSec.length() == 0) ? "WSEC: Open" : "WSEC: " + mwSec)));
		((TextView) findViewById(R.id.hiop)).setText(((wifiConnected == false) ?
			"Hi/Op: N/A" : ((wifiInfo != null && wifiInfo.getHiddenSSID()) ? "Hi/Op: Hidden" : "Hi/Op: Open")));
		((TextView) findViewById(R.id.rssi)).setText(((wifiConnected == false) ? "RSSI: N/A" : "RSSI: " + ((wifiInfo != null) ? wifiInfo.getRssi() : "null")));
		((TextView) findViewById(R.id.mod)).setText("Modulation: " + mModulation);
		((TextView) findViewById(R.id.cr)).setText("CR: " + mCodingrate);
		((TextView) findViewById(R.id.per)).setText(((wifiConnected == false) ? "PER: N/A" : "PER: " + " %"));
		((TextView) findViewById(R.id.tx)).setText("TX: " + mTxPower);
		((TextView) findViewById(R.id.linkspeed)).setText(((wifiConnected == false) ? "Link Speed: N/A" : "Link Speed: " + ((wifiInfo != null) ? wifiInfo.getLinkSpeed() : -1) + "Mbps"));
		// The rate tables give only b or g for legacy speeds, and every 5 GHz channel in the table
		// is above 30, so these cases are relabelled 802.11a. The static mbgn itself is changed,
		// not just the text shown.
		if (currentCh > 30 && (mbgn.equals("802.11b") || mbgn.equals("802.11g"))) {
			mbgn = "802.11a";
		}
		((TextView) findViewById(R.id.network)).setText("NETWORK: " + mbgn);
		((TextView) findViewById(R.id.ip)).setText("IP: " + Formatter.formatIpAddress((wifiInfo != null) ? wifiInfo.getIpAddress() : -1));
		((TextView) findViewById(R.id.mac)).setText("MAC: " + ((wifiInfo != null) ? (wifiInfo.getMacAddress()) : "null"));
		((TextView) findViewById(R.id.passpoint)).setText("passpoint: Supported");

		// Text for the P2P address line. The same value is reused in the combined wifiapmac line
		// after the branch.
		String p2pIpAddr;
		// mIsP2pConnected becomes true only in a callback that also stored a non-null group, so
		// mCreatedGroupInfo is non-null in this branch.
		if (mIsP2pConnected == true) {
			IBinder b = ServiceManager.getService("network_management");
			mNwService = INetworkManagementService.Stub.asInterface(b);
   
			((TextView) findViewById(R.id.groupowner)).setText("P2P GO mode : " + ((mCreatedGroupInfo.isGroupOwner() == true) ? "GO" : "GC"));
			((TextView) findViewById(R.id.p2pfreq)).setText("P2P Freq: " + getChannel(mCreatedGroupInfo.getFrequency(), none) + " CH  "  + mCreatedGroupInfo.getFrequency()  + " MHz");
   
			StringBuilder peers = new StringBuilder();
   
			// As group owner, the peers are the client list, one per line as name and address. As
			// a client, the only peer shown is the group owner.
			if (mCreatedGroupInfo.isGroupOwner()) {
				peers.setLength(0);
				for (WifiP2pDevice client : mCreatedGroupInfo.getClientList()) {
					peers.append("\n");
					peers.append(client.deviceName);
					peers.append("  ");
					peers.append(client.deviceAddress);
				}
				p2pIpAddr = "P2P Peers: " + peers.toString();
			} else {
				WifiP2pDevice owner = mCreatedGroupInfo.getOwner();
				p2pIpAddr = "P2P Peers: " + owner.deviceName + "  "+ owner.deviceAddress;
			}
			((TextView) findViewById(R.id.peerdevice)).setText(p2pIpAddr);
   
			// The group's interface name is passed to the network management service to get its
			// configuration.
			String strDevName = mCreatedGroupInfo.getInterface();
			InterfaceConfiguration ifcg = null;
   
			// Without an interface configuration the peers text is kept
			try {
				ifcg = mNwService.getInterfaceConfig(strDevName);
				if (ifcg != null) {
					// The link address is shown in its string form, an address followed by "/" and
					// the prefix length.
					p2pIpAddr = "P2P IP Addr: " + (ifcg.getLinkAddress().toString());
				}
			} catch (Exception e){
				// Any exception from the service call replaces the whole line with "Error".
				p2pIpAddr = "Error";
			}
			((TextView) findViewById(R.id.p2pipaddr)).setText(p2pIpAddr);
				}
		else {
			((TextView) findViewById(R.id.groupowner)).setText("P2P Group mode: null");
			((TextView) findViewById(R.id.p2pfreq)).setText("P2P Freq: null");
			((TextView) findViewById(R.id.peerdevice)).setText("P2P Peers: null");
			// Set on this path too, so the wifiapmac line below always has a value.
			p2pIpAddr = "P2P IP Addr: null";
			((TextView) findViewById(R.id.p2pipaddr)).setText(p2pIpAddr);
		}
   
		((TextView) findViewById(R.id.wifiapmac)).setText(p2pIpAddr+"\nAuto Hotspot: No");
   
		String qai = null;
		String ss = null;
		String Q = null;
		// The three iwc system properties are read on every refresh and joined into one IWC line;
		// a null read is shown as N/A.
		qai = SystemProperties.get("iwc.arg1");
		if (qai == null) {
			qai = none;
		}
		ss = SystemProperties.get("iwc.arg2");
		if (ss == null) {
			ss = none;
		}
		Q = SystemProperties.get("iwc.arg3");
		if (Q == null) {
			Q = none;
		}
		((TextView) findViewById(R.id.iwc)).setText("IWC: QAI: " + qai + ", SS: " + ss + ", Q: " + Q);
	}
   
	/**
	 * Sends "wl nrate" to the WLAN DUT service and looks for "sgi" in the reply. When the service
	 * is missing or the call fails, dutCommand returns an "ERROR:" string with no "sgi" in it, so
	 * the answer is false. True is returned only when "sgi" is present or the reply string is
	 * null.
	 */
	private boolean isSGI() {		
		String ret = dutCommand("wl nrate");
		if (ret != null) {
			return ret.contains("sgi");
		} else {
			// set to be "SGI" as a default
			return true;
		}
	}

	/**
	 * Starts the wlandutservice init service if its init.svc property does not contain "run". It
	 * then polls for the property to contain "run" and for WlanDutService to be registered.
	 * Returns null if neither has happened after the last try; runs on the caller's thread.
	 */
	private static IBinder getWlanDutService() {
		if (!SystemProperties.get("init.svc.wlandutservice").contains("run")) {
			Log.e("WiFiDebugScreen", "...Start wlandutservice !!!");
			SystemService.start("wlandutservice");
		} else {
			Log.e("WiFiDebugScreen", "...wlservice is already started!!!");
		}     
		// Ten tries with a 100 ms sleep after each failed one keep the wait near one second; a
		// successful try breaks out before sleeping.
		int i = 10;
		IBinder service = null;
   
		while (i-- > 0) {
			if (SystemProperties.get("init.svc.wlandutservice").contains("run")) {
				service = ServiceManager.getService("WlanDutService");
				if (service != null) {
					Log.i("WiFiDebugScreen", "get WlanDutService successfully");
					break;
				}
			}

			try {
				Thread.sleep(100);
			} catch ( InterruptedException ex ) {
				ex.printStackTrace();
			}
		}
		return service;
	}

	/**
	 * Writes the interface token and cmd as one string, sends transaction 2 and returns the reply
	 * string. A missing service or RemoteException comes back as a string starting with "ERROR:"
	 * instead of an exception.
	 */
	private String dutCommand(String cmd){
		IBinder service = getWlanDutService();
     
		Parcel data = null;
		Parcel reply = null;
		String ret = null;

		try{
			if (service != null){
				data = Parcel.obtain();
				reply = Parcel.obtain();
				data.writeInterfaceToken("android.wifi.IWlanDutService");
				data.writeString(cmd);
				service.transact(2, data, reply, 0);
				// data is recycled right after transact; reply is read first and recycled
				// afterwards.
				data.recycle();
				ret = reply.readString();
				reply.recycle();
			} else {
				Log.e("WiFiDebugScreen", "Can not get WLService");
				ret = "ERROR: Service is not running (wlandutservice)";
			} 
		} catch (RemoteException e) {
			Log.e("WiFiDebugScreen", "Fail to operate WLService" + e.toString());
			ret = "ERROR: Remote exception";
		}
		return ret;
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * activity, which is the main thread. EVENT_UPDATE_SCREEN redraws and re-posts itself every
	 * second while resumed; EVENT_WIFI_ON turns Wi-Fi back on after a power-save restart.
	 */
	private class TimerHandler extends android.os.Handler {
		private static final int EVENT_UPDATE_SCREEN 	= 1;
		private static final int EVENT_WIFI_ON			= 2;
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EVENT_UPDATE_SCREEN:
				Log.i("WiFiDebugScreen", "EVENT_UPDATE_SCREEN");
				updateWifiInfo();
				// The pause check comes after the redraw, so a message already queued when onPause
				// runs still redraws once but does not post the next one.
				if (mIsPause == false) {
					mTimerHandler.sendEmptyMessageDelayed(TimerHandler.EVENT_UPDATE_SCREEN, 1000);
				}
				break;
			case EVENT_WIFI_ON:
				Log.i("WiFiDebugScreen", "EVENT_WIFI_ON");
				// Posted by the receiver one second after WIFI_STATE_DISABLED, only when
				// mIsPowerSaveChanged was set by changePowerSaveMode.
				mWifiManager.setWifiEnabled(true);
				break;
			}
		}
	};

	/**
	 * Shared by the receiver, onResume and TimerHandler itself; every delayed message goes through
	 * this one instance.
	 */
	protected Handler mTimerHandler = new TimerHandler();
}
