package com.sec.android.app.servicemodeapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Sends an OEM raw request to the modem through the com.sec.phone service, as the screens that
 * bind it do, and hands the reply to the caller's Message as an AsyncResult, as the phone
 * object's invokeOemRilRequestRaw did. The request goes once the service is connected.
 */
public class OemRilRequest implements ServiceConnection {
	private static final String LOG_TAG = "OemRilRequest";

	private final Context mContext;
	private final byte[] mData;
	private final Message mResponse;

	private OemRilRequest(Context context, byte[] data, Message response) {
		mContext = context.getApplicationContext();
		mData = data;
		mResponse = response;
	}

	public static void invoke(Context context, byte[] data, Message response) {
		OemRilRequest request = new OemRilRequest(context, data, response);
		Intent intent = new Intent();
		intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
		request.mContext.bindService(intent, request, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Message msg = Message.obtain(null, mResponse.what);
		msg.getData().putByteArray("request", mData);
		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message reply) {
				int error = reply.getData().getInt("error");
				AsyncResult.forMessage(mResponse, reply.getData().getByteArray("response"),
						error != 0 ? new Exception("OEM request failed: " + error) : null);
				mResponse.sendToTarget();
				mContext.unbindService(OemRilRequest.this);
			}
		});
		try {
			new Messenger(service).send(msg);
		} catch (RemoteException e) {
			Log.e(LOG_TAG, "send failed", e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
