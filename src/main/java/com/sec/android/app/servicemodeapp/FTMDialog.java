/*
 * Shows a single "Check FTM Mode" alert as soon as the activity is created and finishes the
 * activity when OK is pressed.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class FTMDialog extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d("FTMDialog","FTM: display Dialog");
		showDialog(0);		
	}	
	

	@Override
	public Dialog onCreateDialog(int id)
	{

		// The id is not checked, so every id gets this same dialog.
		return new AlertDialog.Builder(this)		
			.setTitle("Check FTM Mode")
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
					Log.i("FTMDialog","FTM: close Dialog");
				}
			}).create();
	}

}
