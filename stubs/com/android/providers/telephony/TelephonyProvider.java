package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's APN table (authority "telephony", table carriers), which the host here
 * does not have. Rows are kept in memory; query, insert and delete act on all rows (selections are
 * not used by the callers), and deleting ".../carriers/restore" puts back the default APNs.
 */
public class TelephonyProvider extends ContentProvider {
	private static final String[] COLUMNS = { Telephony.Carriers._ID, Telephony.Carriers.NAME,
			Telephony.Carriers.APN, Telephony.Carriers.TYPE, Telephony.Carriers.PROTOCOL };
	/** The default APN table, as the system's APN configuration would give it. */
	private static final String[][] DEFAULT_APNS = { { "Internet", "internet", "default,supl", "IP" },
			{ "MMS", "mms", "mms", "IP" } };

	private final List<ContentValues> mRows = new ArrayList<>();
	private long mNextId = 1;

	@Override
	public boolean onCreate() {
		restore();
		return true;
	}

	private void restore() {
		mRows.clear();
		for (String[] apn : DEFAULT_APNS) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < apn.length; i++) {
				values.put(COLUMNS[i + 1], apn[i]);
			}
			insert(Telephony.Carriers.CONTENT_URI, values);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : mRows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(Telephony.Carriers._ID, mNextId++);
		mRows.add(row);
		return ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, row.getAsLong(Telephony.Carriers._ID));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mRows.size();
		if ("restore".equals(uri.getLastPathSegment())) {
			restore();
		} else {
			mRows.clear();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update is not used");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
