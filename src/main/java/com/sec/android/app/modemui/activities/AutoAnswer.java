/*
 * Shows a two-option radio group that stores the auto-answer flag in the system setting
 * autoanswering_without_device as 1 or 0. onCreate attaches the change listener before calling
 * initialSetting, so when initialSetting checks the button that matches the stored value, the
 * check also goes through the listener and writes the same value back.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RadioGroup;

import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

public class AutoAnswer extends Activity
{
	private RadioGroup mAutoAnswerMode;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoanswering);

        mAutoAnswerMode = (RadioGroup)findViewById(R.id.autoanswer);
        mAutoAnswerMode.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int auto_answering_status;
                        if (checkedId == R.id.auto_enable) {
                        	try {
                        		// Writes 1, then reads the key back with default 0, so the log
                        		// shows the value actually stored rather than the one requested.
                        		Settings.System.putInt(getContentResolver(), "autoanswering_without_device", 1);
                        		
                        		auto_answering_status = Settings.System.getInt(getContentResolver(), "autoanswering_without_device", 0); 
                        		LtUtil.log_i("AutoAnswer","onCreate", "AutoAnswer Status : "+auto_answering_status);
                        		
                            } 
                            catch(Exception e) { System.err.println(e); }
                        } 
                        else if (checkedId == R.id.auto_disable) {
                        	try {
                        		// Same write-then-read-back as the enable branch, with 0. An
                        		// exception in either branch is only printed, and the group keeps
                        		// the newly checked button even if the write failed.
                        		Settings.System.putInt(getContentResolver(), "autoanswering_without_device", 0);
                        		
                        		auto_answering_status = Settings.System.getInt(getContentResolver(), "autoanswering_without_device", 0);
                        		LtUtil.log_i("AutoAnswer","onCreate", "AutoAnswer Status : "+auto_answering_status);
                        		
                        	} 
                            catch(Exception e) { System.err.println(e); }
                        }
                    }
        });        
        
        initialSetting(mAutoAnswerMode);
    }
	
    private void initialSetting(RadioGroup group)
	{
    	int auto_answering_initStatus = Settings.System.getInt(getContentResolver(), "autoanswering_without_device", 0);
		LtUtil.log_i("AutoAnswer","onCreate", "AutoAnswer Init Status : "+auto_answering_initStatus);
		
		// Only 0 and 1 are recognised. A missing key reads as 0 and selects disable; any other
		// stored value leaves neither button checked.
		if(auto_answering_initStatus==0)
			group.check(R.id.auto_disable);
		else if(auto_answering_initStatus==1)
			group.check(R.id.auto_enable);
		
	}
}
