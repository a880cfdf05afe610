/*
 * Lets the user turn automatic call answering on or off with a two-button radio group, stored as 1
 * or 0 in the system setting "autoanswering_without_device". The listener is attached before
 * initialSetting checks the button matching the stored value, so that initial check can also fire
 * the listener and write the same value back.
 */
package com.sec.android.modem.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.RadioGroup;

import com.sec.android.app.servicemodeapp.R;

public class AutoAnswer extends Activity {

	private RadioGroup  mAutoAnswerMode;
	private Context mContext;       

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.autoanswering);

		mAutoAnswerMode = (RadioGroup) findViewById(R.id.autoanswer);

		mAutoAnswerMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    // Writes the choice and then reads it back only for the log; any exception is
                    // printed, and the radio group keeps the new check.
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if(checkedId == R.id.auto_enable) {
                            try {
                                Settings.System.putInt(getContentResolver(), "autoanswering_without_device", 1);
                                int status = Settings.System.getInt(getContentResolver(), "autoanswering_without_device", 0);
                                Log.i("Auto_ANSWER", "AutoAnswer Status : " + status);
                            } catch(Exception e) {
                                System.err.println(e);
                            }
                        } else if(checkedId == R.id.auto_disable) {
                            try {
                                Settings.System.putInt(getContentResolver(), "autoanswering_without_device", 0);
                                int status = Settings.System.getInt(getContentResolver(), "autoanswering_without_device", 0);
                                Log.i("Auto_ANSWER", "AutoAnswer Status : " + status);
                            } catch(Exception e) {
                                System.err.println(e);
                            }
                        }

                    }
                    
                }
                
		);      

		initialSetting(mAutoAnswerMode);

	}


	/**
	 * Checks the button matching the stored value; a missing setting counts as 0 (disabled), and
	 * any value other than 0 or 1 leaves the group as the layout set it.
	 */
	private void initialSetting(RadioGroup radioGroup)
	{
		int status = Settings.System.getInt(getContentResolver(), "autoanswering_without_device", 0);

		Log.i("Auto_ANSWER", "AutoAnswer Init Status : " + status);
		if (status == 0) {
			radioGroup.check(R.id.auto_disable);
		} else if( status == 1) {
			radioGroup.check(R.id.auto_enable);
		}

	}

}
