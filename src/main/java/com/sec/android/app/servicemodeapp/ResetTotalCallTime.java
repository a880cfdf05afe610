/*
 * Resets the modem's total call time and then reads it back to confirm. onCreate sends a set
 * request carrying a zero value. Its reply (what 1011) makes mHandler issue a get request, and
 * that reply (what 1012) is checked, decoded with byteArrayToInt, logged as hours, minutes and
 * seconds, and reported on screen.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ResetTotalCallTime extends Activity {

	private Phone phone = null;
	TextView mText;

	/**
	 * Chains the two requests: only the 1011 reply starts the read, so the read always follows the
	 * write.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			AsyncResult ar;
			ar = (AsyncResult) msg.obj;

			switch (msg.what) {

			case 1011:
				Log.i("TotalCallTime", "SET_TOTAL_CALL_TIME_DONE");
				GetTotalCallTime();
				break;

			case 1012:
				// A failed or empty read leaves the on-screen text unchanged.
				if ((ar.exception != null) || (ar.result == null)) {
					Log.d("TotalCallTime", "GET_TOTAL_CALL_TIME_DONE" + " error#2");
					break;
				}

				byte[] ril_response = (byte[]) ar.result;
				// Bytes 0, 1 and 3 of the reply must be 15, 1 and 8 before the value at offset 4
				// is trusted; byte 2 is not checked.
				if (ril_response[0] != 15 || ril_response[1] != 1
						|| ril_response[3] != 8) {
					Log.d("TotalCallTime", "GET_TOTAL_CALL_TIME_DONE" + " error#1");
				} else {

					Log.e("TotalCallTime",
							"GET_TOTAL_CALL_TIME_DONE " + ril_response[4] + ","
									+ ril_response[5] + "," + ril_response[6]
									+ "," + ril_response[7]);
					// For example, bytes 0x3D, 0x0E, 0, 0 give 3645 seconds, which is logged as 1
					// h 0 m 45 s.
					mTotalCallTime = byteArrayToInt(ril_response, 4);
					Log.e("TotalCallTime", "mTotalCallTime  : " + mTotalCallTime);

					String total = " " + String.valueOf(mTotalCallTime / 3600) + " h "
							+ String.valueOf((mTotalCallTime % 3600) / 60) + " m "
							+ String.valueOf(mTotalCallTime % 60) + " s";
					Log.e("TotalCallTime", "total : " + total);
					// Only the confirmation text is shown; the formatted total goes to the log
					// alone.
					mText.setText("Reset complete.");
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_total_call_time);

		phone = PhoneFactory.getDefaultPhone();

		SetTotalCallTime();

		// mText is assigned after the set request goes out, so it must be in place before the 1012
		// reply is handled.
		mText = (TextView) findViewById(R.id.reset_calltime);
	}

	// Writes a zero total call time; the reply triggers a read-back
	private void SetTotalCallTime() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] ril_request;

		try {
			dos.writeByte(15);
			dos.writeByte(2);
			// The short 8 equals the packet length: 1 + 1 + 2 header bytes plus the 4 value bytes.
			dos.writeShort(8);
			dos.writeByte(0);
			dos.writeByte(0);
			dos.writeByte(0);
			dos.writeByte(0);

		} catch (IOException e) {
			Log.d("TotalCallTime", "IOException in getServMQueryData!!!");
		}

		ril_request = baos.toByteArray();
		OemRilRequest.invoke(this, ril_request, mHandler.obtainMessage(1011));
	}

	private void GetTotalCallTime() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] ril_request;

		try {
			dos.writeByte(15);
			dos.writeByte(1);
			// A header-only read request: 15, 1, 0, 4, four bytes in total.
			dos.writeShort(4);
		} catch (IOException e) {
			Log.d("TotalCallTime", "IOException in getServMQueryData!!!");
		}

		ril_request = baos.toByteArray();
		OemRilRequest.invoke(this, ril_request, mHandler.obtainMessage(1012));
	}

	// Reads a little-endian signed 32-bit value
	private static long byteArrayToInt(byte[] b, int offset) {
		// Adding 0L makes the sum long, while the top byte's masked int stays negative when its
		// high bit is set.
		return (b[offset + 0] & 0x000000FF) + 0L + (b[offset + 1] << 8 & 0x0000FF00)
				+ (b[offset + 2] << 16 & 0x00FF0000)
				+ (b[offset + 3] << 24 & 0xFF000000);
	}

	private long mTotalCallTime;

}
