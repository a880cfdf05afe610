package com.sec.phone;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the modem: the phone's com.sec.phone service (this one class serves both
 * SecPhoneService and SecPhoneService2) that takes OEM raw requests over a Messenger and answers
 * each over replyTo with the request's what, an "error" int and a "response" byte array. No modem
 * is here; each answer is computed from the request and from what earlier requests set: the
 * service-mode screen (mode, sub type, keys pressed), the ramdump level, the CP popup state, the
 * SIO mode and the total call time (kept in /efs/total_call_time, the file TotalCallTime reads).
 * Dump requests write the dump files the callers look for, holding the requests served so far
 * (a log clear request empties that log).
 * A request it does not know gets error 0 and an empty response.
 */
public class SecPhoneService extends Service {
	private static final int LINE = 34;
	/** Service-mode request lengths by command (1 enter, 2 end, 3 key) as ServiceModeApp sends them; TerminalMode's are one less. */
	private static final int[] SM_LENGTH = { 0, 8, 6, 7 };
	static final String CALL_TIME = "/efs/total_call_time";
	static final String LOG_DIR = "/data/log/";

	private final StringBuilder mLog = new StringBuilder();
	private final ByteArrayOutputStream mRequests = new ByteArrayOutputStream();
	private int mMode, mSub, mFocus = -1;
	private String mKeys = "";
	private boolean mEnded;
	private int mRamdumpLevel, mPopupState = 2, mSioMode;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			byte[] request = msg.getData().getByteArray("request");
			request = (request == null) ? new byte[0] : request;
			mLog.append("what=").append(msg.what).append(" request=").append(hex(request)).append('\n');
			mRequests.write(request, 0, request.length);
			Message reply = Message.obtain(null, msg.what);
			byte[] response = new byte[0];
			try {
				response = answer(request);
			} catch (IOException e) {
				reply.getData().putInt("error", 1);
			}
			reply.getData().putByteArray("response", response);
			try {
				if (msg.replyTo != null) {
					msg.replyTo.send(reply);
				}
			} catch (RemoteException e) {
				// the caller is gone
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	private byte[] answer(byte[] req) throws IOException {
		if (req.length < 4) {
			return new byte[0];
		}
		int tag = req[0] & 0xFF, cmd = req[1] & 0xFF, len = ((req[2] & 0xFF) << 8) | (req[3] & 0xFF);
		if ((tag == 0x01 || tag == 0x65) && cmd >= 1 && cmd <= 3 && req.length >= len) {
			if (len == SM_LENGTH[cmd]) {
				return serviceMode(cmd, req, 5, false);
			} else if (len == SM_LENGTH[cmd] - 1 && tag == 0x01) {
				return serviceMode(cmd, req, 4, true);
			}
		} else if (tag == 0x07 && (cmd == 0x02 || cmd == 0x08 || cmd == 0x09) && req.length >= 8) {
			String name = LOG_DIR + (cmd == 0x02 ? "ril_" : "ipcdump_") + String.format("%d%02d%02d%02d%02d",
					Calendar.getInstance().get(Calendar.YEAR), req[4], req[5], req[6], req[7]);
			write(name + (cmd == 0x09 ? ".bin" : ".log"),
					cmd == 0x09 ? mRequests.toByteArray() : mLog.toString().getBytes());
		} else if (tag == 0x07 && cmd == 0x05) {
			mLog.setLength(0);
		} else if (tag == 0x07 && cmd == 0x0A && req.length > 4) {
			mRamdumpLevel = req[4];
		} else if (tag == 0x07 && (cmd == 0x06 || cmd == 0x0B)) {
			return new byte[] { 0x07, (byte) cmd, 0, 0x05, (byte) mRamdumpLevel };
		} else if (tag == 0x07 && cmd == 0x1B && req.length > 4) {
			mPopupState = req[4];
		} else if (tag == 0x07 && cmd == 0x1A) {
			return new byte[] { (byte) mPopupState };
		} else if (tag == 0x0F && cmd == 0x02 && req.length >= 8) {
			write(CALL_TIME, new byte[] { req[4], req[5], req[6], req[7] });
		} else if (tag == 0x0F && cmd == 0x01) {
			byte[] time = callTime();
			return new byte[] { 0x0F, 0x01, 0, 0x08, time[0], time[1], time[2], time[3] };
		} else if (tag == 0x0B && cmd == 0x0A) {
			// total count, outgoing, incoming, voice time, out time, in time, last call time:
			// no call is made here, so only the stored total call time is non-zero
			byte[] counters = new byte[28];
			System.arraycopy(callTime(), 0, counters, 12, 4);
			return counters;
		} else if (tag == 0x0C && cmd == 0x0C && req.length > 4) {
			mSioMode = req[4];
		} else if (tag == 0x0C && cmd == 0x0B) {
			return new byte[] { (byte) mSioMode };
		}
		return new byte[0];
	}

	/** Enter (action) opens the page of a mode and sub type, a query only reads it; keys move within it. */
	private byte[] serviceMode(int cmd, byte[] req, int p, boolean terminal) {
		if (cmd == 1 && req[p + 2] == 0) {
			mMode = req[p] & 0xFF;
			mSub = req[p + 1] & 0xFF;
			mKeys = "";
			mFocus = -1;
			mEnded = false;
		} else if (cmd == 2) {
			mEnded = true;
		} else if (cmd == 3) {
			key(req[p] & 0xFF);
		}
		List<String> lines = new ArrayList<String>();
		if (mEnded) {
			lines.add("End service mode");
		} else {
			lines.add(String.format("MODE %02X SUB %02X", mMode, mSub));
			lines.add("PAGE " + (mKeys.length() == 0 ? "TOP" : mKeys));
			for (int n = 1; n <= 3; n++) {
				lines.add("[" + n + "] PAGE " + mKeys + n);
			}
		}
		int head = terminal ? 3 : 0;
		byte[] out = new byte[head + lines.size() * LINE];
		out[1] = (byte) (terminal ? lines.size() : 0);
		for (int i = 0; i < lines.size(); i++) {
			byte[] text = lines.get(i).getBytes();
			out[head + i * LINE] = (byte) i;
			out[head + i * LINE + 1] = (byte) (mFocus >= 0 && i == mFocus + 2 ? 1 : 0);
			System.arraycopy(text, 0, out, head + i * LINE + 2, Math.min(text.length, LINE - 2));
		}
		return out;
	}

	/** '\' goes back a page, UP/DOWN move the focus over the rows, ENTER opens the focused row, any other key goes into the page. */
	private void key(int key) {
		if (key == 0) {
			return;
		} else if (key == '\\') {
			mKeys = mKeys.substring(0, Math.max(0, mKeys.length() - 1));
		} else if (key == 0x63 || key == 0x64) {
			mFocus = Math.max(0, Math.min(2, mFocus + (key == 0x64 ? 1 : -1)));
		} else if (key == 0x53) {
			if (mFocus >= 0) {
				mKeys += (char) ('1' + mFocus);
				mFocus = -1;
			}
		} else {
			mKeys += (char) key;
		}
	}

	private static byte[] callTime() throws IOException {
		byte[] time = new byte[4];
		if (new File(CALL_TIME).exists()) {
			FileInputStream in = new FileInputStream(CALL_TIME);
			try {
				in.read(time);
			} finally {
				in.close();
			}
		}
		return time;
	}

	private static void write(String path, byte[] data) throws IOException {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static String hex(byte[] data) {
		StringBuilder out = new StringBuilder();
		for (byte b : data) {
			out.append(String.format("%02X ", b));
		}
		return out.toString().trim();
	}
}
