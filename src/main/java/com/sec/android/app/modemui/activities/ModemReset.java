/*
 * Runs a factory reset in two stages: when started with the boolean extra FACTORY set, it binds to
 * SecPhoneService in com.sec.phone and, once connected, sends the modem reset request with its own
 * handler as reply target. Replies come back as codes 1008, 1009 or 1010, and the handler decides
 * when the modem side is finished before broadcasting MASTER_CLEAR.
 */
package com.sec.android.app.modemui.activities;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

/**
 * Started service that sends the modem its factory reset through com.sec.phone and broadcasts a
 * master clear once modem reset messages arrive; it does nothing unless started with FACTORY=true.
 */
public class ModemReset extends Service
{
	/**
	 * Read once when the class loads, then trimmed and upper-cased for the sales-code test in
	 * runAndroidFactoryReset.
	 */
	private static final String mSalesCode = SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase();
	/**
	 * Counts 1010 replies only; the wipe fires when it reaches exactly 2, so a third reply does
	 * not broadcast again.
	 */
	private int modemRstDone = 0;
	private Handler mHandler;
	private Messenger mServiceMessenger = null;

	// Service-mode enter request as ServiceModeApp builds it: tag 01, ENTER 01, length 8, MODEM_GSM 04,
	// TEST_MANUAL 01, sub FACTORY_RESET 0D, ACTION 00. The modem answers what 1008.
	private static final byte[] FACTORY_RESET_DATA = { 0x01, 0x01, 0x00, 0x08, 0x04, 0x01, 0x0D, 0x00 };

	String productModel = SystemProperties.get("ro.product.model", "Unknown");

	public ModemReset()
	{
		// Created without a looper argument, so replies run on the looper of the thread that
		// constructs the service.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
				case 1008:
					Log.i("ModemReset", "handleMessage, modem CP1 reset done");
					Log.d("ModemReset", "handleMessage, productModel= "+ ModemReset.this.productModel);

					// On this one model a 1008 reply only logs, leaving the wipe to the 1009 or
					// 1010 branches.
					if("SHV-E210L".equals(ModemReset.this.productModel)){
						Log.i("ModemReset", "handleMessage, modem VIA reset done");
					}else{
						runAndroidFactoryReset();
					}
					break;

				case 1009:
					Log.i("ModemReset", "handleMessage, modem CMC reset done");
					runAndroidFactoryReset();
					break;

				case 1010:
					Log.i("ModemReset", "handleMessage, modem CP2 reset done");
					ModemReset.this.modemRstDone += 1;
					if (2 == ModemReset.this.modemRstDone)
						runAndroidFactoryReset();
					break;
				}
			}
		};
	}

	private void runAndroidFactoryReset()
	{
		Intent intent = new Intent("android.intent.action.MASTER_CLEAR");
		intent.putExtra("android.intent.extra.REASON", "FactoryApp");
		intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);

		// Substring test against the slash-separated list: a sales code of VMU adds the extra,
		// NONE does not.
		if ("SPR/BST/VMU/XAS".contains(mSalesCode))
			intent.putExtra("WipeCustomerPartiotion", true);
		sendBroadcast(intent);
	}

	public void onCreate()
	{
		super.onCreate();
	}

	public void onDestroy() {
		// Unbinding is skipped until onServiceConnected has set the messenger.
		if (mServiceMessenger != null)
			unbindService(mSecPhoneServiceConnection);
		super.onDestroy();
	}

	public void onStart(Intent intent, int startid)
	{
		super.onStart(intent, startid);
		if (intent == null)
			return;

		// Without FACTORY set to true the service starts but binds nothing and never wipes.
		if (!(intent.getBooleanExtra("FACTORY", false)))
			return;

		Log.i("ModemReset", "onStart, modem reset start");

		SendResetCommandToRIL();
	}

	void SendResetCommandToRIL()
	{
		Intent intent = new Intent();
		intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
		bindService(intent, mSecPhoneServiceConnection, BIND_AUTO_CREATE);
	}

	private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mServiceMessenger = new Messenger(service);
			// Code 1008 labels the request, and replyTo lets SecPhoneService answer straight into
			// the same handler.
			Message msg = mHandler.obtainMessage(1008);
			msg.getData().putByteArray("request", FACTORY_RESET_DATA);
			msg.replyTo = new Messenger(mHandler);
			try {
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				Log.e("ModemReset", "SendResetCommandToRIL failed", e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	public IBinder onBind(Intent intent) {
		return null;
	}
}
