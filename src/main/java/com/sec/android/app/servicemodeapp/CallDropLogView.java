/*
 * Shows recorded call-drop entries as formatted text in a single view each time the activity
 * starts. onStart first gates non-eng builds on a jig check read from a sysfs switch node,
 * finishing the activity when that check fails. It then clears the shared log string, fills
 * eachCallDrop_Info with up to MAX_SAVE_COUNT lines of the drop log file, and has
 * makeCallDropLogText append one framed block per line to log before it is displayed. Each line is
 * comma-separated, the CALLDROP_LOG_* constants give field positions, and helper methods turn
 * numeric codes into resource strings.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CallDropLogView  extends Activity
{
	private final String TAG = "CallDropLogView";
	
	private final String CALLDROP_FILEPATH = "data/log/CallDropInfoLog.txt";
	private final String DEVICE_FILEPATH = "/sys/class/sec/switch/adc";
	/**
	 * Caps both the number of lines read from the log file and the size of eachCallDrop_Info, so
	 * lines beyond the 40th are never read.
	 */
	private final int MAX_SAVE_COUNT = 40;
	
	private TextView callDrop_Log;
	/**
	 * Accumulated display text; every formatting step concatenates onto it.
	 */
	private String log;
	/**
	 * Number of filled slots in eachCallDrop_Info, set by readCallDropLogFile and used as the loop
	 * bound when formatting.
	 */
	private int logCount;

	/**
	 * Positions of the comma-separated fields in one log line, e.g. index 4 is RSCP and index 10
	 * the downlink channel.
	 */
	private final int CALLDROP_LOG_DATE = 0;
	private final int CALLDROP_LOG_MAINCAUSE = 1;
	private final int CALLDROP_LOG_CAUSECODE = 2;
	private final int CALLDROP_LOG_PSC = 3;
	private final int CALLDROP_LOG_RSCP = 4;
	private final int CALLDROP_LOG_ECIO = 5;
	private final int CALLDROP_LOG_TX = 6;
	private final int CALLDROP_LOG_SIR = 7;
	private final int CALLDROP_LOG_MULTILAB = 8;
	private final int CALLDROP_LOG_ULCH = 9;
	private final int CALLDROP_LOG_DLCH = 10;
	
	private String[] eachCallDrop_Info = new String[MAX_SAVE_COUNT];
	
	@Override
    public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		
		setContentView (R.layout.calldrop_logview);

		callDrop_Log = (TextView) findViewById (R.id.calldrop_log);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		/* non-eng builds show the log only while a JIG is connected */
		if ( !"eng".equals(Build.TYPE) )
		{
			if ( !isJIGConnected() )
			{
				finish();
				return;
			}
		}

		// Must be cleared here because makeCallDropLogText only appends to the log field, so a
		// second onStart would otherwise repeat every block.
		log = "";
		readCallDropLogFile();
		makeCallDropLogText(log);

		callDrop_Log.setText(log);
	}

	/* JIG connection check: the switch ADC reads "1c" when a JIG is attached */
	private boolean isJIGConnected()
	{
		FileReader fileReader = null;
		BufferedReader bufReader = null;
		String statusJIG = null;
		try
		{
			fileReader = new FileReader(DEVICE_FILEPATH);
			bufReader = new BufferedReader(fileReader);
			// Only the first line is read; any open or read failure leaves statusJIG null, which
			// the check below treats as not connected.
			statusJIG = bufReader.readLine();
		}
		catch (FileNotFoundException exception)
		{
			exception.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fileReader != null)
			{
				try
				{
					fileReader.close();
				}
				catch (IOException e)
				{
					Log.e(TAG, "Read fileReader Close IOException: "+e.getMessage());
				}
			}

			if (bufReader != null)
			{
				try
				{
					bufReader.close();
				}
				catch (IOException e)
				{
					Log.e(TAG, "Read bufReader Close IOException: "+e.getMessage());
				}
			}
		}

		if ( statusJIG == null || !statusJIG.equals("1c") )
		{
			return false;
		}

		return true;
	}

	private void readCallDropLogFile()
	{
		FileReader fileReader = null;
		BufferedReader bufReader = null;
		
		try
		{
			fileReader = new FileReader(CALLDROP_FILEPATH);
			bufReader = new BufferedReader(fileReader);

			String strLine = null;
			logCount = 0;
			
			while (logCount < MAX_SAVE_COUNT && (strLine = bufReader.readLine()) != null)
			{
				eachCallDrop_Info[logCount] = strLine;
				logCount++;
			}
		}
		catch (FileNotFoundException exception)
		{
			Log.e(TAG, "Read FileNotFoundException: " + exception.getMessage());
		}
		catch (IOException exception)
		{
			Log.e(TAG, "Read IOException: " + exception.getMessage());
		}
		finally 
		{
			if (fileReader != null)
			{
				try
				{
					fileReader.close();
				}
				catch (IOException e)
				{
					Log.e(TAG, "Read fileReader Close IOException: "+e.getMessage());
				}
			}

			if (bufReader != null)
			{
				try
				{
					bufReader.close();
				}
				catch (IOException e)
				{
					Log.e(TAG, "Read bufReader Close IOException: "+e.getMessage());
				}
			}
		}
	}

	private void makeCallDropLogText(String logView)
	{
		String[] logInfo;
		int logInfoSize;
		
		// For the line "d,5,3,120,-95,-1,-1,-1,2,10700,9750" the block shows the RRC release
		// reason with cause 3 as its congestion text, RSCP -95, Ec/Io -1, Tx -1, multilab O and
		// channels 9750/10700.
		for(int n=0; n<logCount; n++)
		{
			// split keeps interior empty fields but drops trailing empty ones, so a short line
			// yields fewer fields, and each section below is printed only if its index exists.
			logInfo = eachCallDrop_Info[n].split(",");
			logInfoSize = logInfo.length;
			
			// From the cause code onward, -1 becomes "-" except at the Ec/Io, Tx and SIR
			// positions, where -1 is kept as is.
			for(int j=2;j<logInfoSize;j++)
			{
				if(logInfo[j].equals("-1"))
				{
					if(j != CALLDROP_LOG_TX && j != CALLDROP_LOG_SIR && j != CALLDROP_LOG_ECIO)
						logInfo[j] = "-";
				}
			}

			log = log.concat("****************************************\n");
			// The reason section needs fields 1 and 2, so it is skipped unless at least three
			// fields exist.
			if(CALLDROP_LOG_CAUSECODE < logInfoSize)
			{
				log = log.concat(getDropReason(logInfo[CALLDROP_LOG_MAINCAUSE]));

				// Only main cause 5 has its cause code turned into text; other causes show the raw
				// code or "-".
				if (logInfo[CALLDROP_LOG_MAINCAUSE].equals("5"))
				{
					logInfo[CALLDROP_LOG_CAUSECODE] = getRrcReleaseReason(logInfo[CALLDROP_LOG_CAUSECODE]);
				}

				// replaceFirst searches the whole accumulated log, so it substitutes the first
				// "cause" left anywhere in it, treating that word as a regular expression and the
				// code as a replacement string.
				log = log.replaceFirst("cause", logInfo[CALLDROP_LOG_CAUSECODE]);
				log = log.concat("\n----------------------------------------\n");
			}

			if(CALLDROP_LOG_RSCP < logInfoSize)
			{
				log = log.concat(getString(R.string.call_drop_rscp));
				log = log.concat(logInfo[CALLDROP_LOG_RSCP]);
				log = log.concat("    ");				
			}

			if(CALLDROP_LOG_ECIO < logInfoSize)
			{
				log = log.concat(getString(R.string.call_drop_ecio));
				log = log.concat(logInfo[CALLDROP_LOG_ECIO]);
				log = log.concat("\n");				
			}

			if(CALLDROP_LOG_TX < logInfoSize)
			{
				log = log.concat(getString(R.string.call_drop_txpower));
				log = log.concat(logInfo[CALLDROP_LOG_TX]);
				log = log.concat("    ");				
			}

			if(CALLDROP_LOG_MULTILAB < logInfoSize)
			{
				log = log.concat(getMultilabState(logInfo[CALLDROP_LOG_MULTILAB]));
				log = log.concat("\n");				
			}

			// Only DLCH is checked because the lower ULCH index then exists too; the downlink
			// value prints before the uplink one.
			if(CALLDROP_LOG_DLCH < logInfoSize)
			{
				log = log.concat(getString(R.string.call_drop_updownch));
				log = log.concat(logInfo[CALLDROP_LOG_DLCH]);
				log = log.concat("/");
				log = log.concat(logInfo[CALLDROP_LOG_ULCH]);				
			}

			log = log.concat("\n****************************************\n\n");
		}
	}

	private String getDropReason(String code)
	{
		String reason;
		// The code must be a decimal integer; otherwise parseInt throws NumberFormatException and
		// nothing here catches it. Values 6 to 9 and any other unlisted code fall to the generic
		// reason.
		int reasonCode = Integer.parseInt(code);

		Log.e(TAG, "Parse integer: " + reasonCode);
		
		switch(reasonCode)
		{
		
			case -1 :
				reason = getString(R.string.call_drop_reason_undefine);
				break;
			case 0 :
				reason = getString(R.string.call_normal_disconnect);
				break;
			case 1 :
				reason = getString(R.string.call_drop_reason_disconnect);				
				break;
			case 2 :
				reason = getString(R.string.call_drop_reason_release);				
				break;
			case 3 :
				reason = getString(R.string.call_drop_reason_cellupdate);				
				break;
			case 4 :
				reason = getString(R.string.call_drop_reason_weaksignal);				
				break;
			case 5 :
				reason = getString(R.string.call_drop_reason_rrcrelease);				
				break;
			case 10 :
				reason = getString(R.string.call_drop_reason_handsetdisconnect);				
				break;
			case 11 :
				reason = getString(R.string.call_drop_reason_handsetrelease);				
				break;
			default :
				reason = getString(R.string.call_drop_reason_etc);
				break;
		}

		return reason;
	}

	private String getRrcReleaseReason(String cause)
	{
		// A -1 cause code has already become "-" in makeCallDropLogText, so it is returned as is
		// instead of being parsed.
		if (cause.equals("-"))
		{
			return cause;
		}

		int causeCode = Integer.parseInt(cause);

		String causeText;

		switch (causeCode)
		{
			case 0:
				causeText = getString(R.string.call_drop_reason_rrcrelease_narmal);
				break;
			case 1:
				causeText = getString(R.string.call_drop_reason_rrcrelease_unspecified);
				break;
			case 2:
				causeText = getString(R.string.call_drop_reason_rrcrelease_preemptive);
				break;
			case 3:
				causeText = getString(R.string.call_drop_reason_rrcrelease_congestion);
				break;
			case 4:
				causeText = getString(R.string.call_drop_reason_rrcrelease_rereject);
				break;
			case 5:
				causeText = getString(R.string.call_drop_reason_rrcrelease_inactivity);
				break;
			case 6:
				causeText = getString(R.string.call_drop_reason_rrcrelease_deepfade);
				break;
			case 7:
				causeText = getString(R.string.call_drop_reason_rrcrelease_sigreest);
				break;
			default:
				// Unknown codes are re-formatted from the parsed value, so "9" stays "9" and "09"
				// shows as "9".
				causeText = Integer.toString(causeCode);
				break;
		}

		return causeText;
	}

	private String getMultilabState(String code){
		String multilabState = getString(R.string.call_drop_multilab);
		// Appends X for 1, O for 2, and "-" for anything else, including a "-" produced from -1.
		if(code.equals("1"))
			multilabState = multilabState.concat("X");
		else if(code.equals("2"))
			multilabState = multilabState.concat("O");
		else
			multilabState = multilabState.concat("-");		
		
		return multilabState;
	}
	
}
