package com.sec.phone;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the modem: the phone's com.sec.phone service that takes OEM raw requests over a
 * Messenger and answers each over replyTo. No modem is here; this answers from the request.
 * (Skeleton: the protocol is filled in from ../shared/modem.md.)
 */
public class SecPhoneService extends Service {
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
}
