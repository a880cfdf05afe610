/*
 * Builds a debug preference screen in code and runs shell commands from it. Clicking the Error
 * fatal or Watch dog rows writes a trigger to a kernel interface. Toggling one of the three
 * switches runs that switch's commands. Every handler stores its command text in mCommand and then
 * calls executeComand, which writes that text to a new sh process, so each assignment has to come
 * right before its call.
 */
package com.sec.android.app.servicemodeapp;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * One instance serves as both the click listener and the change listener, and both callbacks
 * dispatch on the preference key.
 */
public class Childlist extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPreferenceScreen(createPreferenceHierarchy());
	}

	private PreferenceScreen createPreferenceHierarchy()
	{

		PreferenceScreen root = getPreferenceManager()
				.createPreferenceScreen(this);

		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle("Sec Debug Screen");
		root.addPreference(inlinePrefCat);
		// The two crash entries are nested PreferenceScreens used as plain rows; because their
		// click listener returns true, the framework does not open them as sub-screens.
		PreferenceScreen errorfatelSwitch = getPreferenceManager()
				.createPreferenceScreen(this);
		errorfatelSwitch.setKey("errorFatal");
		errorfatelSwitch.setTitle("Error fatal");
		errorfatelSwitch.setSummary("Simulating Error fatal");
		errorfatelSwitch.setOnPreferenceClickListener(this);
		inlinePrefCat.addPreference(errorfatelSwitch);

		PreferenceScreen watchDogSwitch = getPreferenceManager()
				.createPreferenceScreen(this);
		watchDogSwitch.setKey("watchdog");
		watchDogSwitch.setTitle("Watch dog");
		watchDogSwitch.setSummary("Simulate watch dog");
		watchDogSwitch.setOnPreferenceClickListener(this);
		inlinePrefCat.addPreference(watchDogSwitch);

		SwitchPreference copytoSDSwitch = new SwitchPreference(this);
		copytoSDSwitch.setKey("copytosd");
		copytoSDSwitch.setTitle("Ramdump to SDCard");
		copytoSDSwitch.setSummary("SD Card should be inserted");
		copytoSDSwitch.setSelectable(false);
		// copytosd also has a click listener, but onPreferenceClick does not handle its key and
		// just returns true.
		copytoSDSwitch.setOnPreferenceClickListener(this);
		copytoSDSwitch.setOnPreferenceChangeListener(this);
		inlinePrefCat.addPreference(copytoSDSwitch);

		SwitchPreference f3LogToSdSwitch = new SwitchPreference(this);
		f3LogToSdSwitch.setKey("f3tosd");
		f3LogToSdSwitch.setTitle("F3 Logs to SD card");
		f3LogToSdSwitch.setSummary("SD Card should be inserted");
		f3LogToSdSwitch.setSelectable(false);
		f3LogToSdSwitch.setOnPreferenceChangeListener(this);
		inlinePrefCat.addPreference(f3LogToSdSwitch);

		SwitchPreference etbSwitch = new SwitchPreference(this);
		etbSwitch.setKey("etb");
		etbSwitch.setTitle("ETB");
		etbSwitch.setSummary("Embedded trace buffer");
		etbSwitch.setSelectable(false);
		etbSwitch.setOnPreferenceChangeListener(this);
		inlinePrefCat.addPreference(etbSwitch);

		return root;
	}

	@Override
	public boolean onPreferenceClick(Preference pref)
	{
		Log.e("ChildList", "onPreferenceClick");
		// Any key other than errorFatal or watchdog falls through to return true.
		if (pref.getKey().equals("errorFatal"))
		{

			return handleErrorFatal(pref);
		} else if (pref.getKey().equals("watchdog"))
		{
			return handleWatchDog(pref);
		}
		return true;
	}

	/**
	 * Carries the command text from a handler to executeComand; each handler sets it right before
	 * the call.
	 */
	private String mCommand = null;

	private boolean handleWatchDog(Preference pref)
	{
		mCommand = "echo wdog > /sys/module/sec_debug/parameters/force_error";
		executeComand();
		return true;
	}

	private boolean handleErrorFatal(Preference pref)
	{
		// Writing c to sysrq-trigger asks the kernel to crash, which is the error this row
		// simulates.
		mCommand = "echo c > /proc/sysrq-trigger";
		executeComand();
		return true;
	}

	private boolean handleCopyToSd(Preference pref, Object newVal)
	{
		Log.e("ChildList", "handleCopyToSd");
		// SwitchPreference passes its new checked state as a Boolean.
		Boolean val = (Boolean) newVal;
		if (val)
		{
			Log.e("ChildList", "copytoSdPref is enabled");

			// When enabled, creates or overwrites a marker file on the external card holding a
			// blank line; when disabled, deletes it.
			mCommand = "echo > /mnt/extSdCard/rdcookie.txt";
			executeComand();
		} else
		{
			Log.e("ChildList", "copytoSdPref is disabled");
			mCommand = "rm /mnt/extSdCard/rdcookie.txt";
			executeComand();
		}
		return true;
	}

	private boolean handleF3ToSd(Preference pref, Object newVal)
	{
		Log.e("ChildList", "handleF3ToSd");
		Boolean val = (Boolean) newVal;
		if (val)
		{
			Log.e("ChildList", "F3ToSd is enabled");
			// Both branches start the same diag_mdlog binary.
			mCommand = "/system/bin/diag_mdlog";
			executeComand();
		} else
		{
			Log.e("ChildList", "F3ToSd is disabled");
			mCommand = "/system/bin/diag_mdlog";
			executeComand();
		}
		return true;
	}

	private boolean handleEtb(Preference pref, Object newVal)
	{
		Log.e("ChildList", "handleEtb");
		Boolean val = (Boolean) newVal;
		if (val)
		{
			Log.e("ChildList", "handleEtb enable");
			// The write to /dev/msm_ptm is bracketed by stopping and restarting mpdecision, with
			// cpu1 set online in between. The two branches differ only in writing 1 or 0.
			mCommand = "stop mpdecision";
			executeComand();
			mCommand = "echo 1 > /sys/devices/system/cpu/cpu1/online";
			executeComand();
			mCommand = "echo 1 > /dev/msm_ptm";
			executeComand();
			mCommand = "start mpdecision";
			executeComand();
		} else
		{
			Log.e("ChildList", "ETB is disabled");
			mCommand = "stop mpdecision";
			executeComand();
			mCommand = "echo 1 > /sys/devices/system/cpu/cpu1/online";
			executeComand();
			mCommand = "echo 0 > /dev/msm_ptm";
			executeComand();
			mCommand = "start mpdecision";
			executeComand();
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newVal)
	{
		Log.e("ChildList", "onPreferenceChange");
		if (pref.getKey().equals("errorFatal"))
		{
			return handleErrorFatal(pref);
		} else if (pref.getKey().equals("watchdog"))
		{
			return handleWatchDog(pref);
		} else if (pref.getKey().equals("copytosd"))
		{
			return handleCopyToSd(pref, newVal);
		} else if (pref.getKey().equals("f3tosd"))
		{
			return handleF3ToSd(pref, newVal);
		} else if (pref.getKey().equals("etb"))
		{
			return handleEtb(pref, newVal);
		}

		// Returning true accepts the new value, so the switch keeps its toggled state.
		return true;
	}

	/* Feeds mCommand to a shell through its standard input */
	private void executeComand()
	{

		OutputStreamWriter writer = null;
		try
		{
			Runtime runtime = Runtime.getRuntime();
			// Each call starts a new sh, so no shell state carries from one command to the next;
			// the method neither waits for the process nor reads its output.
			Process proc = runtime.exec("sh");
			writer = new OutputStreamWriter(proc.getOutputStream());
			// No newline is written; closing stdin gives sh end of input, and it then runs the
			// final unterminated line.
			writer.write(mCommand);
			writer.flush();
			writer.close();
		} catch (IOException e)
		{
			// On failure only the command text is logged, and the shell may not have received it.
			Log.e("execCommandLine()", "Command resulted in an IO Exception: "
					+ mCommand);
			return;
		} finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				} catch (IOException e)
				{
				}
			}
		}

	}

}
