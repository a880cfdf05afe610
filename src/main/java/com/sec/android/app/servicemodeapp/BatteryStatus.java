/*
 * Shows a text summary of battery and thermistor readings and redraws it every 500 ms while the
 * activity is started. The refresh is a self-reposting message with what=1 on mHandler. onStart
 * posts the first one, each handled message queues the next, and onStop removes the queued one.
 * The quickstart button holds a partial wake lock, writes '1' to the reset_soc sysfs file,
 * triggers an immediate redraw, and schedules the lock's release after 5000 ms. Pressing the right
 * D-pad opens ServiceModeApp with a key string extra. The wake lock is also released in onPause
 * and onDestroy.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryStatus extends Activity implements View.OnClickListener
{

	private TextView mTextView;
	private TextView mHelpView;

	/**
	 * Static, so one reference is shared by every instance of this activity. Null means no lock
	 * exists: wakeLockacquire creates it only when null, and wakeLockRelease sets it back to null.
	 */
	private static PowerManager.WakeLock mLcdCTRLWakeLock = null;
	private PowerManager mPowerManager;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String help_str = "Press Right keypad to display CP status.\nTo return to this page, press Back key.";

		setContentView(R.layout.battery_status);
		mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
		getIntent();
		mTextView = (TextView)findViewById(R.id.view_status);
		mTextView.setVisibility(View.VISIBLE);
		mHelpView = (TextView)findViewById(R.id.view_help);
		mHelpView.setText(help_str);
		mHelpView.setVisibility(View.VISIBLE);

		View quickstartbutton = findViewById(R.id.quickstart);
        quickstartbutton.setOnClickListener(this);

	}

	protected void onStart()
	{
		super.onStart();

		// Starts the refresh loop; handleMessage keeps it going by re-posting.
		Message msg = mHandler.obtainMessage(1);
		mHandler.sendMessage(msg);

	}

	protected void onPause()
	{
		wakeLockRelease();
		super.onPause();
	}

	protected void onDestroy() {
		wakeLockRelease();
	    super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		// Drops the pending message 1, so no further redraws run until onStart posts again.
		mHandler.removeMessages(1);
		super.onStop();
	}

	/**
	 * The right D-pad starts ServiceModeApp in a new task with keyString "0228". Every key,
	 * including that one, is still passed to the superclass, so Back keeps its normal behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(this, ServiceModeApp.class);
			intent.putExtra("keyString", "0228");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Parses only the first line as an int. A missing file, non-numeric text, or an empty file
	 * (readLine returns null and parseInt throws) all return 0, which cannot be told apart from a
	 * real reading of 0.
	 */
	private int getIntFromFile(String path)
	{
		int result = 0;
		BufferedReader is = null;

		try {
			is = new BufferedReader(new FileReader(path), 4096);
			result = Integer.parseInt(is.readLine());
		} catch (FileNotFoundException e) {
			Log.d("BatteryStatus", "______ Sysfs File Not Found : " + path);
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("BatteryStatus", "Can't open " + path);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return result;
	}

		/**
		 * Formats a value in tenths with one decimal. For example, -253 gives sign "-", m=25 and
		 * n=3, so the result is "-25.3". The sign is taken before Math.abs so that -5 shows as
		 * "-0.5" instead of losing the minus.
		 */
		private String fixedTemp(int value)
		{
			String sign = (value < 0) ? "-" : "";
			value = Math.abs(value);
			int m = value / 10;
			int n = value - (m * 10);
			return new String(sign + m + "." + n);
		}


		/**
		 * The lock is taken before the reset write, and the redraw follows the write so the new
		 * values show at once. The Timer task runs on a background thread.
		 */
		public void onClick(View v)
		{
			lcdOff_sleeptest();
			QuickStart();
			Message msg = mHandler.obtainMessage(1);
			mHandler.sendMessage(msg);

			// After 5 seconds, release the wake lock again
			Timer timer = new Timer();
	        timer.schedule(new TimerTask(){
	               public void run() {
	                	lcdOn_sleeptest();
	               }
	         }, 5000);
		}

		private void QuickStart()
		{
			// The file gets the single character '1'. Open or write failures are only logged.
			final String File_initial = "/sys/class/power_supply/battery/reset_soc";
			FileWriter fwrite = null;

			try {
				fwrite = new FileWriter(File_initial);
				fwrite.write('1');
			} catch (IOException e) {
				Log.i("QuickStart", "File open error");
			} finally {
				if (fwrite != null) {
					try {
						fwrite.close();
					} catch (IOException e) {
						Log.i("RilActionService", "File Close error");
					}
				}
			}
		}

		/**
		 * Can be called when no lock exists, in which case it only logs. release is called only
		 * while the lock is held.
		 */
		private void wakeLockRelease()
		{
			if (mLcdCTRLWakeLock != null) {
				if (mLcdCTRLWakeLock.isHeld()) {
					mLcdCTRLWakeLock.release();
					Log.i("RilActionService", "mLcdCTRLWakeLock is released");
				}
				mLcdCTRLWakeLock = null;
			}
			Log.i("RilActionService", "lcdOn() : setScreenState set to true ");
		}

		/**
		 * When a lock already exists it is not acquired again, so repeated clicks within the
		 * 5-second window add no extra holds.
		 */
		private void wakeLockacquire()
		{
			if (mLcdCTRLWakeLock == null) {
				mLcdCTRLWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LCDCTRL");
				mLcdCTRLWakeLock.acquire();
				Log.i("RilActionService", "lcdOff() : mLcdCTRLWakeLock is acquired ");
			}
			Log.i("RilActionService", "lcdOff() : setScreenState set to false ");
		}

		private void lcdOn_sleeptest()
		{
			wakeLockRelease();
		}

		private void lcdOff_sleeptest()
		{
			wakeLockacquire();
		}

	/**
	 * Reads five ints, and any failed read shows as 0. The voltage gets one decimal, so 3850 shows
	 * "3850.0 (mV)". The battery temperature goes through fixedTemp, and the thermistor
	 * temperature is divided by 10f, so 312 shows 31.2.
	 */
	void updateBatteryStatus()
	{
		String status = "";
		int volt = getIntFromFile("/sys/class/power_supply/battery/batt_vol"); // VOLT
		int temp = getIntFromFile("/sys/class/power_supply/battery/batt_temp"); // TEMP
		int batt_level = getIntFromFile("/sys/class/power_supply/battery/capacity"); // LEVEL
		int external_thermistor_adc = getIntFromFile("/sys/devices/platform/sec-thermistor/temp_adc"); // TEMP ADC
		int tempval = getIntFromFile("/sys/devices/platform/sec-thermistor/temperature"); // TEMP
		float external_thermistor_temp = tempval / 10f;

		status += " Current Value \n\n";
		status += String.format(" Voltage:  %.1f (mV)\n", (double) volt);
		status += "     ADC:  N/A\n";
		status += " Temperature: " + fixedTemp(temp) + " ('C)\n";
		status += "     ADC:  N/A\n";
		status += "   VF ADC:  N/A\n";
		status += " Level: " + batt_level + " (%)\n\n";
		status += " Average Value \n\n";
		status += " Voltage:  N/A (mV)\n";
		status += "     ADC:  N/A\n";
		status += "     cal.: N/A\n\n";
		status += " Temperature: N/A ('C)\n";
		status += "     ADC:  N/A\n";
		status += "     cal.: N/A\n";
		status += "\n\n";
		status += " External Thermistor \n";
		status += " \tADC:  " + external_thermistor_adc + "\n";
		status += " \tTemperature: " + external_thermistor_temp + " ('C)\n";
		mTextView.setSingleLine(false);
		mTextView.setText(status);
	}

	/**
	 * Created at field initialisation, so it is bound to the thread that constructs the activity.
	 * A message with what=1 redraws and queues the next one 500 ms later; any other value is
	 * ignored.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 1:
				updateBatteryStatus();
				Message update_msg = mHandler.obtainMessage(1);
				mHandler.sendMessageDelayed(update_msg, 500);
				break;

			default:
				break;
			}
		}
	};
}
