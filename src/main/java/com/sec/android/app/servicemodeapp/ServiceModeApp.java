/*
 * Runs a modem service-mode screen: it binds to a phone service through a Messenger, sends packed
 * request bytes, and shows the text lines the modem sends back in a list. onCreate reads the
 * "keyString" extra and starts binding, and once the service connects StartServiceMode turns that
 * key string into an enter-mode request through SendData. Each reply arrives in mHandler, is split
 * into 34-byte lines stored in mStrings, and is shown by Update; AnalisysString then decides
 * whether to post another 1001 tick, which re-sends a query for the last mode. Menu items, list
 * clicks and keys send key presses the same way, and EndServiceMode sends the end request, drops
 * the wake lock and finishes.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ServiceModeApp extends Activity {
	private ListView list;
	/**
	 * Twenty display slots, one per list row. A reply can fill at most this many lines, and the
	 * item-click and menu code read rows from here by index.
	 */
	private String[] mStrings = { "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", ""};

	/**
	 * Last non-zero mode type sent with an enter request. EndServiceMode checks it to pick the
	 * matching end request; while it is still zero the test-manual end is sent.
	 */
	private char currentModeTypeForEnd;
	/**
	 * Written into every packet right after the two-byte length field.
	 */
	char MODEM_GSM = (char) 0x04;
	private OemCommands mOem = null;
	/**
	 * Lower-cased model name, read once when the activity is built; the RIL service choice and the
	 * function-tag adjustment in onCreate both match substrings of it.
	 */
	private String model = SystemProperties.get("ro.product.model", "Unknown").trim().toLowerCase();
	/**
	 * Upper-cased build flag; SendData compares it to "TRUE" when deciding whether to block the
	 * audio row.
	 */
	private final String mProductShip = SystemProperties.get("ro.product_ship", "FALSE").trim().toUpperCase();

	/**
	 * Null until the service connects and again after it disconnects; while null,
	 * invokeOemRilRequestRaw only logs and drops the request.
	 */
	private Messenger mServiceMessenger = null;
	private String mKeyString = "";
	/**
	 * Lets EndServiceMode run from onPause only once; EndServiceMode clears it before it calls
	 * finish, which triggers onPause again.
	 */
	private boolean mIsActive = true;
	/**
	 * Receives both the delayed 1001 poll ticks and the service replies tagged 1008 or 1009, all
	 * on the main thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1001: // EVENT_TICK
				Log.i("ServiceMode", "EVENT_TICK!");
				// Re-sends the last svcMode with a query flag. Example: after an enter request
				// (0x01) this builds an enter packet with mode and sub type 0 and query 1; because
				// the mode type is 0, currentModeTypeForEnd is left unchanged.
				SendData(currentSVMode, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY,
						mOem.OEM_SM_QUERY);
				break;
			
			case 1008: { // QUERT_SERVM_DONE

				Log.i("ServiceMode","in QUERT_SERVM_DONE");

				// A non-zero error stops here without posting a tick, so polling halts until the
				// user sends another key.
				int error = msg.getData().getInt("error");

				if (error != 0) {
					Log.i("ServiceMode",
							String.format("Exception Occur : %d", error));
					break;
				}

				byte byArray[] = msg.getData().getByteArray("response");
				Log.i("ServiceMode", "size of result : " + byArray.length);
				
				//If Modem response is NULL, then check Service Mode again.
				//Because there are some possibility that Phone is busy.
				if (byArray.length == 0){
					Log.i("ServiceMode", "response is null");

					mHandler.sendEmptyMessageDelayed(1001, 1500L);
					
					break;
				}

				// each line of the response is 34 bytes long
				int numOfLine = byArray.length / 34;
				
				if( numOfLine > mStrings.length) {
					//just in case check
					Log.e("ServiceMode", "Too many lines. " + numOfLine);
					// Extra lines are dropped; rows after numOfLine are not cleared and keep the
					// text of an earlier reply.
					numOfLine = mStrings.length;
				}
				
				for (int lineIndex =0; lineIndex <  numOfLine; lineIndex++){
					String rowString = "";
					
					for( char index = 2; index < 34; index++){
						if((lineIndex * 34 + index) >= byArray.length){
							Log.e("ServiceMode", "unexpected end of line");
							break;
						}
						if( byArray[(lineIndex * 34 + index)] == 0){
							break;
						}
						
						rowString = rowString + (char)byArray[(lineIndex * 34 + index)];
					}//end index
					mStrings[lineIndex] = rowString;
					
					Log.i("ServiceMode", "Line " + lineIndex + " : " + mStrings[lineIndex] + "_");
				}//end lineIndex
				
				// Shows the new rows and schedules, or withholds, the next poll.
				AnalisysString();
				break;
			}
				
			case 1009: // QUERT_SERVM_END_DONE
				// Only logged; no further tick is posted after an end reply.
				Log.i("ServiceMode","Service mode End");
				break;
				
			default:
				break;
			}
		}//end
	};

	/**
	 * Set as replyTo on every request, so the service's replies land in mHandler.
	 */
	private Messenger mSvcModeMessenger = new Messenger(mHandler);

	private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d("ServiceMode", "onServiceConnected()");

			// Starting service mode only here means the first request is sent after a messenger
			// exists. The callback runs on the main thread after onCreate has created mOem.
			mServiceMessenger = new Messenger(service);
			StartServiceMode();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d("ServiceMode", "onServiceDisconnected()");
			// Requests sent after this are dropped until a new connection arrives.
			mServiceMessenger = null;
		}
	};

	
	/**
	 * Acquired in onCreate and released in onPause or EndServiceMode, whichever runs first.
	 */
	PowerManager.WakeLock mWakeLock; // Keep the cpu on.

	private void Update() {

		Log.i("ServiceMode", "Update!");
		// A new adapter is built over the same 20-entry array each time, so empty slots also show
		// as rows.
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.testmode_list,
				R.id.testModeList, mStrings));
	}

	/**
	 * Remembered after each SendData call, even one that built no packet, so the next poll tick
	 * repeats the same message type.
	 */
	private char currentSVMode;
	/**
	 * Builds the packet that fits svcMode with OemCommands and sends it, tagged 1009 for end
	 * requests and 1008 for the rest. Mode 0x04, an unknown mode, or a failed build leaves data
	 * null, so nothing is sent and only currentSVMode changes.
	 */
	private void SendData(char svcMode, char modetype, char subtype, char keycode,
			char query) {
		byte data[] = null;

		switch (svcMode) {

		case 0x01: // enter mode
			data = mOem.getServMEnterData(svcMode, modetype, subtype, query);
			
			//if modetype is 0x00 -> Sub Menu case, do not save as currentmodetype.
			if( modetype != mOem.OEM_SM_DUMMY )
				currentModeTypeForEnd= modetype;
			
			break;
		case 0x02: // end mode
			data = mOem.setEndModeData(svcMode, modetype);
			break;
		case 0x03: // process key
			Log.i("ServiceMode", "SendData -setPressKeyData ");

			// need to block [5] AUDIO item until FACTORY-MODE is running.
			if ((mProductShip.equalsIgnoreCase("TRUE"))
					&& (isKeyStringBlocked()) && (keycode == '5') && (mStrings[5]
							.contains("[5] AUDIO")) ) {
				Log.i("ServiceMode", "SendData -[5] AUDIO ITEM Skip!! Because of the usermode condition!!!");
				return;
			} else {
				data = mOem.setPressKeyData(svcMode, keycode, query);
			}
			break;
		case 0x04: // get display data: nothing to send
			break;
		default:
			Log.i("ServiceMode", "Switch err - default : " + svcMode);
			break;
		}//end switch

		currentSVMode = svcMode; //For backup for responding

		if (data == null) {
			Log.i("ServiceMode", " err - data is NULL");
		} else if (svcMode == 0x02) {
			// The end reply gets its own code so that the handler logs it and does not parse it as
			// screen data.
			invokeOemRilRequestRaw(data, mHandler.obtainMessage(1009));
		} else {
			invokeOemRilRequestRaw(data, mHandler.obtainMessage(1008));
		}
		return;
	}//end SendData
	
	/**
	 * Reads up to 32 characters of the factory key file. If the read throws, state keeps its "OFF"
	 * default, so the method returns false; any content containing "ON" returns true.
	 */
	public static boolean isKeyStringBlocked(){
		String state = "OFF";

		// check keyString
		try {
			state = FileUtils.readTextFile(new File("/efs/FactoryApp/keystr"), 32, null);
			Log.d("isKeyStringBlocked", state);
		} catch (IOException e) {
			Log.d("FactorySupport", "cannot open file : /efs/FactoryApp/keystr ");
		}

		if (state.contains("ON")) {
			Log.d("isKeyStringBlocked", "return true");
			return true;
		} else {
			Log.d("isKeyStringBlocked", "return false");
			return false;
		}

	}

	/**
	 * True when row 0 has at least two characters, row 1 is empty, and row 0's second character is
	 * a digit from '1' to '9' (':' is the character after '9'). Example: "*4" with an empty row 1
	 * is true, while "*0" is false.
	 */
	private boolean IsOnlyKeyNumberDisplay(){
		
		if(mStrings[0].length() > 1
				&&	mStrings[1].length() == 0
				&&	mStrings[0].charAt(1) > '0'
				&&	mStrings[0].charAt(1) < ':'
		){
			return true;
		}
		else return false;
	}
	
	private boolean TmpFixFunc(){
		boolean CurrentStatusNeedtoRefresh = false;

		// tmp code: refresh again when a known first line comes without its second line

		String CpBug = "Automatic[";
		String CpBug1 = "[1] WCDMA 850";
		String CpBug2 = "[1] GSM 850";

		String CheckSecondLine = "[2]";

		// Example: row 0 "[1] GSM 850" with an empty row 1 gives true, and AnalisysString polls
		// again after 200 ms.
		if ((mStrings[0].contains(CpBug) | mStrings[0].contains(CpBug1) | mStrings[0]
				.contains(CpBug2))
				&& !mStrings[1].contains(CheckSecondLine)) {
			Log.i("ServiceMode", "tmp code : need to refresh");
			CurrentStatusNeedtoRefresh = true;
		}

		return CurrentStatusNeedtoRefresh;

	}
	
	/**
	 * Set after a key is sent so that the next reply triggers a quick 200 ms refresh;
	 * AnalisysString clears it at that point.
	 */
	private boolean calledByKeyPress = false;
	/**
	 * Decides the next step from the new rows, and the order of checks matters. A pending key
	 * press wins; a bracketed menu polls again only if TmpFixFunc asks for it; "End service mode"
	 * closes the screen; a lone key number polls after 200 ms; anything else polls every 1.5
	 * seconds.
	 */
	private void AnalisysString(){

		Update();
		
		if(calledByKeyPress){
			
				Log.i("ServiceMode", "Refresh Screen due to previous Key press. ");
			calledByKeyPress = false;	
			mHandler.sendEmptyMessageDelayed(1001, 200L);
			
		}
		else if((mStrings[0].contains("[") && mStrings[0].contains("]")) 
			|| (mStrings[1].contains("[") && mStrings[1].contains("]"))
				){
			
			if (TmpFixFunc()){
				
				mHandler.sendEmptyMessageDelayed(1001, 200L);
			}
			else{
			
					// No tick is posted, so a stable menu stays on screen until the user sends a
					// key.
					Log.i("ServiceMode", " Do not need refresh ");
				}
		}
		else if(mStrings[0].contains("End service mode")){
			
				Log.i("ServiceMode", "End Service Mode !");
			
			// finish leads to onPause, and since mIsActive is still true there, EndServiceMode
			// then sends the end request.
			finish();
		}
		else if(IsOnlyKeyNumberDisplay()){
			
				mHandler.sendEmptyMessageDelayed(1001, 200L);
		}
		else{
			mHandler.sendEmptyMessageDelayed(1001, 1500L);
		}
		return;
	}

	/**
	 * Maps a row number to its ASCII digit key: 1 to 9 give '1' to '9', while both 0 and 10 give
	 * '0'. Any other number, such as 12, gives char 0, the same value as OEM_SM_DUMMY.
	 */
	private char ParseKeyValueToIPCDefineValue(int key){
		char ipcKey = 0;
	
		switch(key){
			case 1:
				ipcKey = '1';
				break;
			case 2:
				ipcKey = '2';
				break;
			case 3:
				ipcKey = '3';
				break;
			case 4:
				ipcKey = '4';
				break;
			case 5:
				ipcKey = '5';
				break;
			case 6:
				ipcKey = '6';
				break;
			case 7:
				ipcKey = '7';
				break;
			case 8:
				ipcKey = '8';
				break;
			case 9:
				ipcKey = '9';
				break;
			case 0:
			case 10:
				ipcKey = '0';
				break;
			default:
				ipcKey = 0;
				break;
		}
		return ipcKey;
	}	
		
	/**
	 * Upper-cases hex letters a to f and turns '-' into '*'; digits and every other character pass
	 * through unchanged.
	 */
	private char ParseKeyValueForModem( char key){
		
		char rtn_key = key;
	
		switch(key){
			case 'A':
			case 'a':
				rtn_key = 'A'; 
				break;
			
			case 'b':
			case 'B':
				rtn_key = 'B'; 
				break;
				
			case 'c':
			case 'C':
				rtn_key = 'C'; 
				break;
				
			case 'd':
			case 'D':
				rtn_key = 'D'; 
				break;
				
			case 'e':
			case 'E':
				rtn_key = 'E'; 
				break;
				
			case 'f':
			case 'F':
				rtn_key = 'F'; 
				break;
				
			case '*':
			case '-':
				rtn_key = '*'; 
				break;
		}

		Log.i("ServiceMode", "rtn_key is " + rtn_key);
		return rtn_key;
	}
	
	
	/**
	 * Picks one of two phone service classes. For models matching "n7102", the first line of the
	 * UART select file decides: text containing "ESC" selects SecPhoneService2. Other models use
	 * SecPhoneService2 only when the ril-daemon2 property reads "running".
	 */
	private void connectToRilService() {
		Log.i("ServiceMode", "connect To Ril service");
	
		Intent comphone_intent = new Intent();

		String strRilDaemon2Status = SystemProperties.get("init.svc.ril-daemon2", "stopped").toLowerCase();		
		// readOneLine returns "" if the file cannot be read, which selects SecPhoneService on that
		// model.
		String UART_Init = readOneLine("/sys/class/sec/switch/uart_sel");
		
		Log.i("ServiceMode", " ZK connectToRilService UART_Init : " +UART_Init);

		Log.i("ServiceMode", "init.svc.ril-daemon2: " + strRilDaemon2Status);
		if (model.contains("n7102")) {
		
			if (UART_Init.contains("ESC")) {
				comphone_intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService2");
				Log.i("ServiceMode", "ZK com.sec.phone.SecPhoneService2");
			} else {
				comphone_intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
				Log.i("ServiceMode", "ZK com.sec.phone.SecPhoneService");
			}
			
		} else if ("running".equals(strRilDaemon2Status)) {
			Log.d("ServiceMode", "Dual stanby model start connect to SecPhoneService2");
			comphone_intent.setClassName("com.sec.phone","com.sec.phone.SecPhoneService2");
		} else {
			comphone_intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
		}

		// BIND_AUTO_CREATE starts the service if needed; onDestroy undoes this binding.
		bindService(comphone_intent, mSecPhoneServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Attaches the packet under "request" to the message SendData created, so the request carries
	 * the 1008 or 1009 code, and sets replyTo so the handler receives the reply. A RemoteException
	 * is swallowed, so a failed send leaves no reply and therefore no further polling.
	 */
	private void invokeOemRilRequestRaw(byte[] data, Message response) {

		Bundle args = response.getData();

		args.putByteArray("request", data);
		response.setData(args);
		response.replyTo = mSvcModeMessenger;

		try {
			if(mServiceMessenger != null)
			{
				mServiceMessenger.send(response);
			}
			else
			{
				Log.d("ServiceMode", "mServiceMessenger is null. Do nothing.");
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Maps the launch key string to one enter-mode request. Several strings share a sub type:
	 * "9090" and "7284", "0599" and "301279" or "279301", "6984125*" and "2886". "2684" opens
	 * Childlist instead of talking to the modem, and an unmatched string only logs, so no request
	 * is sent and no polling starts.
	 */
	private void StartServiceMode(){
		Log.i("ServiceMode", "StartServiceMode] keyString : " +mKeyString);

		// keyString
		if (mKeyString.equals("197328640")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
			return;
		}
		
		else if (mKeyString.equals("2684")) {
			Intent TestCase = new Intent(getApplicationContext(), Childlist.class);
			startActivity(TestCase);
		}	
			else if (mKeyString.equals("27663368378")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_TSP_CP_DEBUGSCREEN_MODE_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
			return;
			}
	
		else if (mKeyString.equals("0011")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_MONITOR, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY,
					mOem.OEM_SM_ACTION);
		}
		
		else if (mKeyString.equals("00112")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_MONITOR_S, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY,
					mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("6201")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_LOGGING_SETTING, 
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("123456")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_MONITOR, mOem.OEM_SM_TYPE_MONITOR_SKT, 
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("0228")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_BATTERY_INFO_ENTER, 
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("32489")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_CIPHERING_PROTECTION_ENTER, 
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("2580")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_INTEGRITY_PROTECTION_ENTER, 
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
			return;

		} else if (mKeyString.equals("9090")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_USB_UART_DIAG_CONTROL_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);

		} else if (mKeyString.equals("0599")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_RRC_VERSION_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);

		} else if (mKeyString.equals("7284")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_USB_UART_DIAG_CONTROL_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);

		} else if (mKeyString.equals("4238378")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_GCF_TESTMODE_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);

		} else if (mKeyString.equals("1575")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_GPSONE_SS_TEST_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);

		} else if (mKeyString.equals("73876766")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_SELLOUT_SMS_ENABLE_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);

		} else if (mKeyString.equals("738767633")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_SELLOUT_SMS_DISABLE_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);

		}  else if (mKeyString.equals("7387678378")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_SELLOUT_SMS_TEST_MODE_ON,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if ( mKeyString.equals("7387677763")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_SELLOUT_SMS_PRODUCT_MODE_ON,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if ( mKeyString.equals("4387264636")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_GET_SELLOUT_SMS_INFO_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if ( mKeyString.equals("6984125*")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_TST_AUTO_ANSWER_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("2886")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_TST_AUTO_ANSWER_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("2767*2878")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_TST_NV_RESET_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("1111")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_TST_FTA_SW_VERSION_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("2222")) {
			// This local shadows the field and also strips spaces before the model names are
			// compared.
			String model = SystemProperties.get("ro.product.model", "Unknown").trim().replace(" ", "").toLowerCase(); 
			    Log.d("ServiceMode", "2222 => model=" + model);
			if ( model.equals("samsung-sgh-i747") || model.equals("sgh-t999")) {
				int rev = 1;

				String rev_str = SystemProperties.get("ro.revision", "1")
						.trim();
				Log.d("ServiceMode", "ro.revision => raw=" + rev_str);

				try {
					// A revision that is not an integer leaves rev at 1, which falls through to
					// the modem request below.
					rev = Integer.valueOf(rev_str);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// On the two listed models with revision 16 or more, fixed text is shown and no
				// request is sent, so no reply arrives and no polling starts.
				if (rev >= 16) {
					Log.d("ServiceMode", "2G devices => Rev=" + rev);
					mStrings[0] = "READ FTA HW VERSION";
					mStrings[1] = "FTA HW VERSION : " + "REV0.4";
					Update();
					return;
				}
			}
			Log.d("ServiceMode", "1G devices!!!");
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_TST_FTA_HW_VERSION_ENTER,
				mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
			
		} else if (mKeyString.equals("8888")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_TST_FTA_HW_VERSION_ENTER,
				mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
			
		} else if (mKeyString.equals("301279") || mKeyString.equals("279301")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_RRC_VERSION_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("2263")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_BAND_SEL_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("66336")) {
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_TSP_CP_RAMDUMP_MODE_ENTER,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("LTE_ANT_PATH_NORMAL")) {
			Log.i("ServiceMode", "LTE_ANT_PATH_NORMAL test");
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_SET_LTE_ANT_PATH_NORMAL,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else if (mKeyString.equals("58366")) {
			Log.i("ServiceMode", "[LTEON 14] Key input, Store LTE State as LTE ON!");
			// The persistent property is set before the request is sent, so it stays set even when
			// no service is connected.
			SystemProperties.set("persist.radio.lteon", "true");
			SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_TYPE_SUB_BAND_SEL_GWL,
					mOem.OEM_SM_DUMMY, mOem.OEM_SM_ACTION);
		} else
			Log.i("ServiceMode", "err -strange value");

	}
	/**
	 * Clears mIsActive and removes pending ticks before sending, so a queued poll cannot follow
	 * the end request and the onPause caused by finish does not run this a second time. The end
	 * reply is only logged.
	 */
	private void EndServiceMode(){
		
		Log.i("ServiceMode", "End Service Mode !");
		mIsActive = false;
		mHandler.removeMessages(1001);

		// Monitor sessions are closed with the monitor mode type; every other case, including the
		// zero default, uses test manual.
		if (currentModeTypeForEnd == mOem.OEM_SM_TYPE_MONITOR) {
			SendData(mOem.OEM_SM_END_MODE_MESSAGE, mOem.OEM_SM_TYPE_MONITOR, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY,
					mOem.OEM_SM_ACTION);
		} else {
			SendData(mOem.OEM_SM_END_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY,
					mOem.OEM_SM_ACTION);
		}

		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		
		finish();
	}
	

	/**
	 * Binding starts before the layout and mOem exist; this works because the connection callback
	 * runs later on the main thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mKeyString = intent.getStringExtra("keyString");

		Log.i("ServiceMode", "keyString is " + mKeyString);
		Log.i("ServiceMode", "onCreate");
		connectToRilService();

		setContentView(R.layout.main);
		mOem = new OemCommands();
		list = (ListView) findViewById(R.id.list);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "svcModeApp");

		if ( model.contains("e210l") || model.contains("e270l") ) {
			// Adds 100 to the tag byte at the head of every packet: the default 0x01 becomes 101.
			// This has to happen before any packet is built, which it does because packets are
			// only built after the service connects.
			mOem.OEM_SERVM_FUNCTAG = (char) (mOem.OEM_SERVM_FUNCTAG + 100);
			Log.i("ServiceMode", "onCreate e210l(mOem.OEM_SERVM_FUNCTAG): " + Integer.toString(mOem.OEM_SERVM_FUNCTAG));
		}
		Log.i("ServiceMode", "onCreate commnon mOem.OEM_SERVM_FUNCTAG: " + Integer.toString(mOem.OEM_SERVM_FUNCTAG)); 

		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}

		String msg = "Right-hardkey :Back.   Please use the Menukey.";
		int duration = Toast.LENGTH_LONG;

		Toast.makeText(this, msg, duration).show();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				
				Log.i("ServiceMode", "In setOnItemClickListener!!");
				Log.i("ServiceMode", "position is :" + position);
				Log.i("ServiceMode", "id is : " + id);
				
				// position indexes mStrings directly, because Update shows the array one row per
				// entry.
				String row = mStrings[position];
			
				if( row.contains("[") && row.contains("]")){
					String num = null;
					int line = 0; 
					int index2 = row.indexOf("]");
					int index1 = row.indexOf("[");
					
					Log.i("ServiceMode", "index2 is : " + index2);
					Log.i("ServiceMode", "index1 is : " + index1);
					
					String num_space = "  "; //LCD can display only two charactor
					String num_star = "*"; //LCD can display only two charactor
					
					// Takes the text between the first '[' and the first ']'. Example: "[3] GSM"
					// gives "3", which is sent as key '3'.
					num = row.substring(index1+1, index2);
					Log.i("ServiceMode", "num is " + num);
					
					if(num.equals(num_space) || num.equals(num_star)){
						Log.i("ServiceMode", "Empty number : [  ] or *");
						return;
					}
					
					try{
						// Non-numeric text leaves line at 0, so the key '0' is sent.
						line = Integer.parseInt(num);
					}catch( NumberFormatException e){
						Log.i("ServiceMode", "onItemClick NumberFormatException ");
					}
					
					Log.i("ServiceMode", "line is " + line);
					
					SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, ParseKeyValueToIPCDefineValue(line), mOem.OEM_SM_DUMMY);
					
					// Set after SendData, so the reply to this key gets the quick 200 ms refresh.
					calledByKeyPress = true;
				}
			}
		});
	}

	/**
	 * Any pause, not only leaving the screen, releases the wake lock and ends the modem session;
	 * the activity does not re-enter it on resume.
	 */
	@Override
	protected void onPause() {
		
		Log.i("ServiceMode", "onPause occur");
		super.onPause();
		
		if( mWakeLock.isHeld() ){
			mWakeLock.release();
		}
		
		if(mIsActive)
			EndServiceMode();

	}

	/**
	 * Adds six items with ids 1 to 6; onMenuItemSelected tells them apart by title, so changing a
	 * title here means changing it there too.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		Log.i("ServiceMode", "onCreateOptionsMenu occur");
		super.onCreateOptionsMenu(menu);

		menu.add(0, 1, 0, "END");
		menu.add(0, 2, 0, "Back");
		menu.add(0, 3, 0, "Key Input");	
		menu.add(0, 4, 0, "Select");
		menu.add(0, 5, 0, "Help");
		menu.add(0, 6, 0, "WiFi");

		return true;
	}

	/**
	 * Chooses the action by comparing the item title, then always returns the superclass result.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
			
		if (item.getTitle().equals("END")) {
			EndServiceMode();
		}else if (item.getTitle().equals("Back")) {

			Log.i("ServiceMode", "Back Button clicked");
			// Pending ticks are cancelled first so a queued query is not sent between the current
			// screen and the back key. calledByKeyPress is not set here, unlike the right-key
			// path, so the reply follows the normal row checks.
			mHandler.removeMessages(1001);

			SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, '\\', mOem.OEM_SM_DUMMY);
		}
		else if (item.getTitle().equals("Key Input")) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View view;
			view = factory.inflate(R.layout.dialog_input, null);
			final EditText input = (EditText) view.findViewById(R.id.key_values);

			AlertDialog dialog = new AlertDialog.Builder(this)
			.setInverseBackgroundForced(true)
			.setCancelable(false)
			.setTitle(R.string.Dialog_title)
			.setMessage(R.string.Dialog_subscript)
			.setPositiveButton(getString(R.string.Dialog_ok),
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
						int whichButton) {

					Log.i("ServiceMode", "OK Button clicked");
					String keyData = input.getText().toString();
					int DataLen = keyData.length();

					char key = 0;
					char CharAtOfString = 0;

					if (DataLen == 0) {

					} else {
						// Each character goes out as its own key request and then 'S' is sent.
						// Example: "a1" sends 'A', '1', 'S', and each request gets its own reply
						// and screen update. Empty input sends nothing.
						for (int i = 0; i < DataLen; i++) {
							CharAtOfString = keyData.charAt(i);
							key = ParseKeyValueForModem(CharAtOfString);	

							SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY,mOem.OEM_SM_DUMMY, key, mOem.OEM_SM_DUMMY);
						}
						
						SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY,mOem.OEM_SM_DUMMY, 'S', mOem.OEM_SM_DUMMY);

						calledByKeyPress = true;
					}

					input.setText("");
				}
			}).setNegativeButton(getString(R.string.Dialog_cancel), null).create();

			if (view != null) {
				dialog.setView(view);
			}

			dialog.show();
		}
		else if (item.getTitle().equals("Select")) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View view;
			view = factory.inflate(R.layout.dialog_select, null);
			final EditText select = (EditText) view.findViewById(R.id.select_row);

			AlertDialog dialog = new AlertDialog.Builder(this)
			.setInverseBackgroundForced(true)
			.setCancelable(false)
			.setTitle(R.string.select_title)
			.setMessage(R.string.select_subscript)
			.setPositiveButton(getString(R.string.select_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {

					Log.i("ServiceMode", "OK Button clicked");

					try {
						int line = 0;
						String selectData = select.getText().toString();
						// A non-number throws here and falls to the catch, which shows a toast;
						// numbers other than 0 to 10 are sent as key char 0.
						line = Integer.parseInt(selectData);
						
						Log.i("ServiceMode", "line is " + line);

						SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, ParseKeyValueToIPCDefineValue(line), mOem.OEM_SM_DUMMY);

						calledByKeyPress = true;
						select.setText("");

					} catch (Exception e) {
						Log.d("ServiceMode", "Exception in Select Option Menu!!!");
						String msg = "Wrong value. Enter the row";
						int duration = Toast.LENGTH_LONG;
						Toast.makeText(ServiceModeApp.this, msg, duration).show();
					}
				}
			}).setNegativeButton(getString(R.string.select_cancel), null).create();

			if (view != null) {
				dialog.setView(view);
			}

			dialog.show();
		}
		else if (item.getTitle().equals("Help")) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View view;
			view = factory.inflate(R.layout.help, null);
			AlertDialog dialog;
			dialog = new AlertDialog.Builder(this)
			.setInverseBackgroundForced(true)
			.setCancelable(false)
			.setTitle(R.string.help_title)
			.setMessage(R.string.help_title)
			.setPositiveButton(getString(R.string.help_ok), null)
			.create();

			if (view != null) {
				dialog.setView(view);
			}

			dialog.show();
		}
		else if (item.getTitle().equals("WiFi")) {
			Intent wifiInfoIntent = new Intent(
					"com.android.sec.WIFIINFO");
			// The explicit class set by setClass decides which activity opens; the action string
			// only travels along with the intent.
			startActivity(wifiInfoIntent.setClass(this, WifiInfoActivity.class));
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		Log.i("ServiceMode", "DispatchKeyEvent(" + event + ")...");
		
		// Back and Home end the session; the right d-pad key sends the same '\\' key as the Back
		// menu item, but here it also marks a key press.
		switch(keyCode){
		
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				EndServiceMode();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:	
				
					Log.i("ServiceMode", "KEYCODE_RIGHT");
				
				mHandler.removeMessages(1001);
				
				SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, '\\', mOem.OEM_SM_DUMMY);
				calledByKeyPress = true;
				break;
			}
		
		// The event is still passed on, so Back also gets the default handling after
		// EndServiceMode has already called finish.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Holds the protocol constants and packs the three request layouts. Each packet is the tag
	 * byte, the message type, a two-byte big-endian length equal to the whole packet size,
	 * MODEM_GSM, and then the mode-specific fields.
	 */
	private class OemCommands {
		
		/**
		 * Not final because onCreate can add 100 to it for some models.
		 */
		char OEM_SERVM_FUNCTAG = 0x01;
		
		final char OEM_SM_DUMMY=0;
		final char OEM_SM_ENTER_MODE_MESSAGE=0x01;
		final char OEM_SM_END_MODE_MESSAGE=0x02;         
		final char OEM_SM_PROCESS_KEY_MESSAGE=0x03;
		final char OEM_SM_GET_DISPLAY_DATA_MESSAGE=0x04; 

		//Mode Top
		final char OEM_SM_TYPE_TEST_MANUAL = 0x01;
		final char OEM_SM_TYPE_TEST_AUTO = 0x02;
		final char OEM_SM_TYPE_NAM_EDIT = 0x03;
		final char OEM_SM_TYPE_MONITOR = 0x04;
		final char OEM_SM_TYPE_PHONE_TEST = 0x05;
		final char OEM_SM_TYPE_MONITOR_S = 0x07;
		
		//Sub Menu
		final char OEM_SM_TYPE_SUB_ENTER = 0x00;
		
		final char OEM_SM_TYPE_SUB_SW_VERSION_ENTER			      = 0x01;
		final char OEM_SM_TYPE_SUB_FTA_SW_VERSION_ENTER			      = 0x02;  
		final char OEM_SM_TYPE_SUB_FTA_HW_VERSION_ENTER			      = 0x03;
		final char OEM_SM_TYPE_SUB_ALL_VERSION_ENTER              	      = 0x04;		
		final char OEM_SM_TYPE_SUB_BATTERY_INFO_ENTER 			      = 0x05;
		final char OEM_SM_TYPE_SUB_CIPHERING_PROTECTION_ENTER 		      = 0x06;
		final char OEM_SM_TYPE_SUB_INTEGRITY_PROTECTION_ENTER 		      = 0x07;
		final char OEM_SM_TYPE_SUB_IMEI_READ_ENTER                            = 0x08;
		final char OEM_SM_TYPE_SUB_BLUETOOTH_TEST_ENTER 		      = 0x09;
		final char OEM_SM_TYPE_SUB_VIBRATOR_TEST_ENTER 		              = 0x0A;
		final char OEM_SM_TYPE_SUB_MELODY_TEST_ENTER 		              = 0x0B;
		final char OEM_SM_TYPE_SUB_MP3_TEST_ENTER 		                  = 0x0C;
		final char OEM_SM_TYPE_SUB_FACTORY_RESET_ENTER 		              = 0x0D;
		final char OEM_SM_TYPE_SUB_FACTORY_PRECONFIG_ENTER 		      = 0x0E;
		final char OEM_SM_TYPE_SUB_TFS4_EXPLORE_ENTER 		              = 0x0F;
		final char OEM_SM_TYPE_SUB_RSC_FILE_VERSION_ENTER		      = 0x11;
		final char OEM_SM_TYPE_SUB_USB_DRIVER_ENTER                           = 0x12;
		final char OEM_SM_TYPE_SUB_USB_UART_DIAG_CONTROL_ENTER		      = 0x13;
		final char OEM_SM_TYPE_SUB_RRC_VERSION_ENTER		             	  = 0x14;  
		final char OEM_SM_TYPE_SUB_GPSONE_SS_TEST_ENTER 		      = 0x15;

		final char OEM_SM_TYPE_SUB_BAND_SEL_ENTER			      = 0x16; 
		final char OEM_SM_TYPE_SUB_GCF_TESTMODE_ENTER			      = 0x17; 
		final char OEM_SM_TYPE_SUB_GSM_FACTORY_AUDIO_LB_ENTER	              = 0x18;
		final char OEM_SM_TYPE_SUB_FACTORY_VF_TEST_ENTER                      = 0x19;
		final char OEM_SM_TYPE_SUB_TOTAL_CALL_TIME_INFO_ENTER                 = 0x1A;
		final char OEM_SM_TYPE_SUB_SELLOUT_SMS_ENABLE_ENTER 		      = 0x1B; 
		final char OEM_SM_TYPE_SUB_SELLOUT_SMS_DISABLE_ENTER                  = 0x1C; 
		final char OEM_SM_TYPE_SUB_SELLOUT_SMS_TEST_MODE_ON                   = 0x1D;
		final char OEM_SM_TYPE_SUB_SELLOUT_SMS_PRODUCT_MODE_ON                = 0x1E;
		final char OEM_SM_TYPE_SUB_GET_SELLOUT_SMS_INFO_ENTER                 = 0x1F;
	    final char OEM_SM_TYPE_SUB_TST_AUTO_ANSWER_ENTER                      = 0x20;
	    final char OEM_SM_TYPE_SUB_TST_NV_RESET_ENTER                         = 0x21;		
	    final char OEM_SM_TYPE_SUB_SET_LTE_ANT_PATH_NORMAL            = 0x22; 
	    final char OEM_SM_TYPE_SUB_BAND_SEL_GWL                       = 0x24; 
		
		 final char OEM_SM_TYPE_SUB_LOGGING_SETTING  = 0x40;
		
		final char OEM_SM_TYPE_SUB_TST_FTA_SW_VERSION_ENTER   = (char) 0x1002;
		final char OEM_SM_TYPE_SUB_TST_FTA_HW_VERSION_ENTER   = (char) 0x1003;
        final char OEM_SM_TYPE_SUB_TSP_CP_RAMDUMP_MODE_ENTER  = (char) 0x1022;
        final char OEM_SM_TYPE_SUB_TSP_CP_DEBUGSCREEN_MODE_ENTER  = (char) 0x1023;

		/**
		 * ACTION marks the first enter or key request, and QUERY marks the repeat polls sent by
		 * the 1001 tick.
		 */
		final char OEM_SM_ACTION = 0x00;
		final char OEM_SM_QUERY = 0x01;
		final char OEM_SM_TYPE_MONITOR_SKT = 0x01;
		
		private OemCommands() {
			}

		/**
		 * Eight bytes in all: 1 tag + 1 mode + 2 length + 1 modem + 1 mode type + 1 sub type + 1
		 * query = 8, matching fileSize.
		 */
		byte[] getServMEnterData(char svcMode, char modeType, char subType,
				char query) {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			final char fileSize = 0x08;

			try {
				dos.writeByte(OEM_SERVM_FUNCTAG);
				dos.writeByte(svcMode);
				dos.writeShort(fileSize);
				dos.writeByte(MODEM_GSM);
				dos.writeByte(modeType);
				dos.writeByte(subType);
				dos.writeByte(query);

			} catch (IOException e) {
				Log.d("ServiceMode", "IOException in getServMQueryData!!!");
				// A null return makes SendData log and send nothing.
				return null;
			}

			return bos.toByteArray();
		}

		/**
		 * Seven bytes in all: tag, mode, two-byte length, modem, key code and query, matching
		 * fileSize 7.
		 */
		byte[] setPressKeyData(char svcMode, char keycode, char query) {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			int fileSize = 0x07;
			
			Log.i("ServiceMode", "keycode : " + keycode);
			try {
				dos.writeByte(OEM_SERVM_FUNCTAG);
				dos.writeByte(svcMode);
				dos.writeShort(fileSize);
				dos.writeByte(MODEM_GSM);
				dos.writeByte(keycode);
				dos.writeByte(query);

			} catch (IOException e) {
				Log.d("ServiceMode", "IOException in getServMQueryData!!!");
				return null;
			}

			return bos.toByteArray();
		}

		/**
		 * Six bytes in all: tag, mode, two-byte length, modem and mode type, matching fileSize 6.
		 */
		byte[] setEndModeData(char svcMode, char modeType) {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			int fileSize = 0x06;

			try {
				dos.writeByte(OEM_SERVM_FUNCTAG);
				dos.writeByte(svcMode);
				dos.writeShort(fileSize);
				dos.writeByte(MODEM_GSM);
				dos.writeByte(modeType);

			} catch (IOException e) {
				Log.d("ServiceMode", "IOException in getServMQueryData!!!");
				return null;
			}

			return bos.toByteArray();
		}
	}
	
    /**
     * Returns the first line of the file, trimmed, or "" if the file is missing, unreadable or
     * empty, so callers can call contains on it without a null check.
     */
    private String readOneLine(String fname) {

		BufferedReader br = null;
		FileReader fr = null;

		String rtn = "";
	
		try {
			fr = new FileReader(fname);
			br = new BufferedReader(fr, 8096);
			rtn = br.readLine();		

		} catch (FileNotFoundException e) {
			Log.i("ServiceMode", "FileNotFoundException");
			e.printStackTrace();

		} catch (IOException e) {
			Log.i("ServiceMode", "IOException");
			e.printStackTrace();

		} finally {
			try {
				if (fr != null)
					fr.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				Log.i("ServiceMode", "IOException close()");
				e.printStackTrace();
			}
		}

		if (rtn == null)
			rtn = "";
		return rtn.trim();
	}
	

	
	@Override
	public void onDestroy() {
		// Undoes the bind made in connectToRilService; clearing the field afterwards leaves no
		// connection object for later calls to use.
		unbindService(mSecPhoneServiceConnection);
		mSecPhoneServiceConnection = null;
		super.onDestroy();
	}
}
