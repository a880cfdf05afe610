/*
 * Queries the APN table for four columns and writes each row as "column : value" lines, with a
 * blank line after each row, into a text view inside a scroll view. A query that throws is logged
 * and keeps whatever text was built before it, and the cursor is closed on every path.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the APN entries (name, apn, type, protocol) of the APN table.
 */
public class ViewApnInfo extends Activity {
	private static final String LOG_TAG = "RilDump";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView apnInfo = new TextView(this);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(apnInfo);
		setContentView(scrollView);

		Log.i(LOG_TAG, "key : " + getIntent().getStringExtra("key"));
		StringBuilder text = new StringBuilder();
		// The order here sets the column indexes read below, so getString(i) always pairs with
		// projection[i]; a column added here adds one line to every entry.
		String[] projection = { Telephony.Carriers.NAME, Telephony.Carriers.APN,
				Telephony.Carriers.TYPE, Telephony.Carriers.PROTOCOL };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Telephony.Carriers.CONTENT_URI, projection, null, null, null);
			// query can return null, and the check then ends the loop at once with the text still
			// empty.
			while (cursor != null && cursor.moveToNext()) {
				for (int i = 0; i < projection.length; i++) {
					text.append(projection[i]).append(" : ").append(cursor.getString(i)).append('\n');
				}
				text.append('\n');
			}
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "APN query failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// An empty table, a null cursor or a query that failed before its first row all leave the
		// builder empty, so "No APN" is shown.
		apnInfo.setText(text.length() > 0 ? text.toString() : "No APN");
	}
}
