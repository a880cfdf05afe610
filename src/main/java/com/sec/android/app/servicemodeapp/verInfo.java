package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.TextView;

/**
 * Shows the version information: the PDA (AP) build, the baseband (CP) version and the CSC.
 */
public class verInfo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ServiceMode", "verInfo keyString : " + getIntent().getStringExtra("keyString"));
		TextView version = new TextView(this);
		version.setText("PDA : " + SystemProperties.get("ro.build.PDA", "Unknown")
				+ "\nPHONE : " + SystemProperties.get("gsm.version.baseband", "Unknown")
				+ "\nCSC : " + SystemProperties.get("ro.csc.sales_code", "Unknown"));
		setContentView(version);
	}
}
