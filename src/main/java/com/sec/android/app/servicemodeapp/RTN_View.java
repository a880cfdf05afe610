/*
 * Shows lifetime call statistics read from the modem as a two-entry preference screen, and opens
 * only when the launching intent's keyString extra is RTN. onCreate binds to a phone service and
 * fills the screen with zeros. Once the binding delivers a Messenger, and again on each resume,
 * getOemData packs a four-byte request and invokeOemRilRequestRaw sends it with mSvcModeMessenger
 * as the reply address. Replies land in mHandler, which passes a what-10 response to
 * setLifeTimerCallStatus to decode seven little-endian ints and rewrite both entries' titles and
 * summaries.
 */
package com.sec.android.app.servicemodeapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RTN_View extends PreferenceActivity {
	private static final String LOG_TAG = RTN_View.class.getSimpleName();

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null,
	 * invokeOemRilRequestRaw only logs and drops the request.
	 */
	private Messenger mServiceMessenger = null;

	private PreferenceScreen root;

	private Preference LIFETIMETIMERPref;
	private Preference LIFETIMECALLPref;

	/**
	 * Selects the display in setLifeTimerCallStatus: false gives hours and minutes, true gives
	 * six-digit zero-padded minutes and counts.
	 */
	private boolean convertosix_digit_format = false;

	private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(LOG_TAG, "onServiceConnected()");
			mServiceMessenger = new Messenger(service);
			// Requests the figures as soon as the messenger exists, so the first read still
			// happens when the earlier call from onResume was dropped for lack of a binding.
			getOemData(11, 10);
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOG_TAG, "onServiceDisconnected()");
			mServiceMessenger = null;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		// If the binding has not completed yet, this request is dropped and onServiceConnected
		// sends it instead; later resumes refresh the figures.
		getOemData(11, 10);
	}

	private void connectToRilService() {
		Log.i(LOG_TAG, "connect To Secphone service");
		Intent intent = new Intent();
		intent.setClassName("com.sec.phone",
				"com.sec.phone.SecPhoneService");
		bindService(intent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void invokeOemRilRequestRaw(byte[] data, Message msg) {
		Bundle bundleData = msg.getData();
		bundleData.putByteArray("request", data);
		msg.setData(bundleData);

		// Responses come back to mHandler through this messenger
		msg.replyTo = mSvcModeMessenger;

		try {
			if (mServiceMessenger != null) {
				mServiceMessenger.send(msg);
			} else {
				Log.d(LOG_TAG, "mServiceMessenger is null. Do nothing.");
			}
		} catch (RemoteException e) {
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			Log.i(LOG_TAG, "msg.what : " + msg.what);

			// The error flag is only logged; the response bytes are parsed whether or not it is
			// zero.
			if (msg.getData().getInt("error") == 0) {
				Log.i(LOG_TAG, "error=0");
			} else {
				Log.i(LOG_TAG, "error response");
			}

			byte[] buff;
			try {
				buff = msg.getData().getByteArray("response");
				// A missing response makes buff null, and a response shorter than 28 bytes makes
				// the decoder index past its end; both exceptions fall to the catch below, and the
				// screen keeps its previous values.
				if (buff.length == 0) {
					Log.i(LOG_TAG, "response is null");
				} else {
					Log.i(LOG_TAG, "buff " + buff);

					// Matches the what value that getOemData passed to obtainMessage, so only
					// replies to the lifetime request update the screen.
					if (msg.what == 10) {
						Log.i(LOG_TAG, "OEM_HIDDEN_GET_LIFETIMECALL "
								+ buff.length);
						setLifeTimerCallStatus(buff);
					}
				}
			}

			catch (Exception ex) {
				Log.i(LOG_TAG, "NULL VALUE :" + ex);
			}
		}
	};

	/**
	 * Must stay below mHandler, because field initializers run in textual order and an earlier
	 * position would wrap a null handler.
	 */
	private Messenger mSvcModeMessenger = new Messenger(mHandler);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");

		Intent svcModeIntent = getIntent();

		// Any keyString other than RTN closes the activity before it binds or builds a screen.
		if (!svcModeIntent.getStringExtra("keyString").equals("RTN")) {
			finish();
		} else {

			connectToRilService();

			root = getPreferenceManager().createPreferenceScreen(this);

			PreferenceCategory preferenceCat = new PreferenceCategory(this);
			preferenceCat.setTitle("Life timer / calls ");
			root.addPreference(preferenceCat);

			LIFETIMETIMERPref = new Preference(this);
			LIFETIMETIMERPref.setKey("LIFETIMETIMERPref");
			LIFETIMETIMERPref.setTitle("Total Call Time :");
			LIFETIMETIMERPref.setSelectable(false);
			root.addPreference(LIFETIMETIMERPref);

			LIFETIMECALLPref = new Preference(this);
			LIFETIMECALLPref.setKey("LIFETIMETIMERPref");
			LIFETIMECALLPref.setTitle("Total Call Count :");
			LIFETIMECALLPref.setSelectable(false);
			root.addPreference(LIFETIMECALLPref);

			setPreferenceScreen(root);

			// Show zeroed values until the modem answers
			byte[] buff = new byte[28];
			for (int i = 0; i < 28; i++)
				buff[i] = 0;
			setLifeTimerCallStatus(buff);

		}

	}

	/**
	 * Reads offsets 0, 4 and 8 as the total, outgoing and incoming counts, and offsets 12, 16 and
	 * 20 as total, outgoing and incoming seconds. The int at offset 24 is decoded but not
	 * displayed.
	 */
	private void setLifeTimerCallStatus(final byte[] buff) {

		int nTotalCallCount = 0, nVoiceCount = 0, nOutVt = 0, nVoiceCallTime = 0, nOutVoiceCallTime = 0, nInVoiceCallTime = 0, nLastCallTime = 0;

		nTotalCallCount = byteArrayToInt(buff, 0);

		nVoiceCount = byteArrayToInt(buff, 4);

		nOutVt = byteArrayToInt(buff, 8);

		nVoiceCallTime = byteArrayToInt(buff, 12);
		nOutVoiceCallTime = byteArrayToInt(buff, 16);
		nInVoiceCallTime = byteArrayToInt(buff, 20);
		nLastCallTime = byteArrayToInt(buff, 24);

		// Seconds split into hours and remaining minutes, so 3725 becomes 3725/3600 = 1H and
		// (3725%3600)/60 = 2M; leftover seconds are dropped.
		if (!convertosix_digit_format) {
			LIFETIMETIMERPref.setTitle(String.format(
					"Total Call Time :%dH :%dM ", nVoiceCallTime / 3600,
					(nVoiceCallTime % 3600) / 60));
			LIFETIMETIMERPref.setSummary(String.format(
					"Out. time :%dH :%dM In. time :%dH :%dM",
					nOutVoiceCallTime / 3600,
					(nOutVoiceCallTime % 3600) / 60,
					nInVoiceCallTime / 3600,
					(nInVoiceCallTime % 3600) / 60));
			LIFETIMECALLPref.setTitle(String.format(
					"Total Call Count : %d", nTotalCallCount));
			LIFETIMECALLPref.setSummary(String.format(
					"Outgoing counts : %d Incoming counts : %d", nVoiceCount,
					nOutVt));

		} else {
			// Times are shown in whole minutes here, so 3725 seconds becomes 62, which displays as
			// 000062M.
			LIFETIMETIMERPref.setTitle("Total Call Time : "
					+ CoverttoSixDig(nVoiceCallTime / 60) + "M");
			LIFETIMETIMERPref.setSummary("Out. time : "
					+ CoverttoSixDig(nOutVoiceCallTime / 60) + "M In. time : "
					+ CoverttoSixDig(nInVoiceCallTime / 60) + "M");
			LIFETIMECALLPref.setTitle("Total Call Count : "
					+ CoverttoSixDig(nTotalCallCount));
			LIFETIMECALLPref.setSummary("Outgoing counts : "
					+ CoverttoSixDig(nVoiceCount) + " Incoming counts : "
					+ CoverttoSixDig(nOutVt));
		}
	}

	// Zero-pads to six digits by adding 1000000 and dropping the leading 1
	private String CoverttoSixDig(int org) {
		// For example, 62 becomes 1000062, and dropping the first character leaves 000062.
		Long temp = (long) (org + 1000000);
		return new String(Long.toString(temp)).substring(1);
	}

	// Reads a little-endian 32-bit int
	private static int byteArrayToInt(byte[] b, int offset) {
		// Masking each shifted byte cancels sign extension. For example, bytes 0x10, 0x0E, 0, 0
		// combine to 0x0E10 = 3600.
		return (b[offset + 0] & 0x000000FF) | (b[offset + 1] << 8 & 0x0000FF00)
				| (b[offset + 2] << 16 & 0x00FF0000)
				| (b[offset + 3] << 24 & 0xFF000000);
	}

	/**
	 * Builds a big-endian packet of command byte, what byte and a short 4 that equals the packet's
	 * own length. For 11 and 10 the bytes are 11, 10, 0, 4.
	 */
	private void getOemData(int command, int what) {
		ByteArrayOutputStream baostream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baostream);

		try {
			dos.writeByte(command);
			dos.writeByte(what);
			dos.writeShort(4);

			dos.close();
			baostream.close();
		} catch (IOException ie) {
			Log.i(LOG_TAG, "getOemData(int, int).. exception occured during operation"
					+ what);
			return;
		}

		Log.i(LOG_TAG, " getOemData with " + what);

		// The same what value tags the message, so the reply comes back to mHandler carrying it as
		// msg.what.
		Message msg = mHandler.obtainMessage(what);
		invokeOemRilRequestRaw(baostream.toByteArray(), msg);
	}
}
