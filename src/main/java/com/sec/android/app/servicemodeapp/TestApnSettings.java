package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.widget.TextView;

/**
 * APN setting test code: applies the test bed named by the "testBed" extra to the APN table.
 * Delete_DB empties it, Suwon and Gumi put in that test bed's APN, Open_market restores the
 * default APNs. The screen shows what was done.
 */
public class TestApnSettings extends Activity {
	private static final String LOG_TAG = "TestApnSettings";
	private static final Uri RESTORE_URI = Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "restore");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView result = new TextView(this);
		setContentView(result);

		String testBed = getIntent().getStringExtra("testBed");
		Log.i(LOG_TAG, "testBed : " + testBed);
		String text;
		try {
			if ("Delete_DB".equals(testBed)) {
				int count = getContentResolver().delete(Telephony.Carriers.CONTENT_URI, null, null);
				text = "APN DB deleted (" + count + " entries)";
			} else if ("Suwon".equals(testBed) || "Gumi".equals(testBed)) {
				ContentValues values = new ContentValues();
				values.put(Telephony.Carriers.NAME, testBed + " test bed");
				values.put(Telephony.Carriers.APN, testBed.toLowerCase() + ".testbed");
				values.put(Telephony.Carriers.TYPE, "default,mms,supl");
				values.put(Telephony.Carriers.PROTOCOL, "IP");
				getContentResolver().insert(Telephony.Carriers.CONTENT_URI, values);
				text = testBed + " test bed APN set";
			} else if ("Open_market".equals(testBed)) {
				getContentResolver().delete(RESTORE_URI, null, null);
				text = "Default APNs restored";
			} else {
				text = "Unknown test bed : " + testBed;
			}
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "APN update failed", e);
			text = "APN update failed : " + e.getMessage();
		}
		result.setText(text);
	}
}
