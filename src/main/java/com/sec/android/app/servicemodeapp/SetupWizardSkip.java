/*
 * Shows a single button that toggles the setup_wizard_skip boolean in the default shared
 * preferences of the default Phone's context. onCreate reads the stored value, defaulting to
 * false, writes it back, labels the button to match and caches the value in bSkipMode. Each click
 * then flips bSkipMode, commits the new value and relabels the button. The screen reuses the
 * gcf_mode_settings layout, and its gcf_mode button acts as the toggle.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

public class SetupWizardSkip extends Activity {

	private Button mSkipMode;
	private boolean bSkipMode, SkipMode;
	private Phone phone = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("SetupWizardSkipSettings", "onCreate ");
		super.onCreate(savedInstanceState);

		phone = PhoneFactory.getDefaultPhone();
		setContentView(R.layout.gcf_mode_settings);
		// Preferences come from the phone's context rather than this activity's, so reads and
		// writes go to that context's default preference file.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.getContext());
		SharedPreferences.Editor editor;
		SkipMode = prefs.getBoolean("setup_wizard_skip", false);
		mSkipMode = (Button) findViewById(R.id.gcf_mode);

		// Writing the value back stores an explicit entry even when the key was absent and false
		// came from the default.
		if (SkipMode) {
			Log.i("SetupWizardSkipSettings", "Default = Enable ");
			mSkipMode.setText("Setup Wizard Skip : Enabled");
			editor = prefs.edit();
			editor.putBoolean("setup_wizard_skip", true);
			editor.commit();
			bSkipMode = true;
		} else {
			Log.i("SetupWizardSkipSettings", "Default = Disable ");
			mSkipMode.setText("Setup Wizard Skip : Disabled");
			editor = prefs.edit();
			editor.putBoolean("setup_wizard_skip", false);
			editor.commit();
			bSkipMode = false;
		}

		mSkipMode.setOnClickListener(mClicked);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener mClicked = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			// Only the skip button is handled. The cached bSkipMode, not a fresh read of the
			// preference, decides which value is written next.
			if (v == mSkipMode) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(phone.getContext());
				SharedPreferences.Editor editor = prefs.edit();
				if (bSkipMode) {
					Log.i("SetupWizardSkipSettings", "changed Enable ----> Disable ");
					editor.putBoolean("setup_wizard_skip", false);
					editor.commit();
					mSkipMode.setText("Setup Wizard Skip : Disabled");
					bSkipMode = false;
				} else {
					Log.i("SetupWizardSkipSettings", "changed Disable ----> Enable ");
					editor.putBoolean("setup_wizard_skip", true);
					editor.commit();
					mSkipMode.setText("Setup Wizard Skip : Enabled");
					bSkipMode = true;
				}

			}
		}
	};
}
