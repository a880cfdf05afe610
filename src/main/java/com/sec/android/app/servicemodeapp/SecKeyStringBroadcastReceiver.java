/*
 * Handles dialer secret-code broadcasts: onReceive takes the code from the host of the intent's
 * data URI and turns it into an activity launch, a toast or a settings toggle. Helpers that read
 * device properties (model, device, board, baseband, sales code, platform) choose between variant
 * screens, mostly for code 7284. A single MAIN intent is filled in by one long if/else chain.
 * Later independent checks on sales code and platform can then retarget it. A shared launch at the
 * end runs unless a branch cleared bStartActivity or returned early. readOneLine and
 * DoRamdumpScreenUsingDebugScreen decide which dump screen code 66336 opens.
 */
package com.sec.android.app.servicemodeapp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.CscFeature;
import com.sec.android.modem.task.AutoAnswer;
import com.sec.android.modem.task.ShowIMEI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Apart from bStartActivity and offloadDebug, its state is property values read once, at class
 * load for the static fields and at instance creation for the others, not again for each
 * broadcast.
 */
public class SecKeyStringBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Read once at class load, trimmed and upper-cased so checks such as equals("CTC") match
	 * however the property is cased; it is NONE when the property is unset.
	 */
	private static final String mSalesCode = SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase();
	/**
	 * True only when ro.board.platform equals mrvl, ignoring case; it gates the two extra codes
	 * handled near the end of onReceive.
	 */
	private static final boolean isMarvell = "mrvl".equalsIgnoreCase(SystemProperties.get("ro.board.platform", "Unknown").trim());
	String product_model = android.os.SystemProperties.get("ro.product.model");
	/**
	 * Gates the shared startActivity at the end of onReceive; branches that launch on their own,
	 * show a toast, or must do nothing set it to false.
	 */
	private boolean bStartActivity = true;
	/**
	 * Holds the last wifi_offload_monitoring value read by the 4433366335623 branch.
	 */
	private int offloadDebug = 0;

	/**
	 * Returns the first line of the file, trimmed, or an empty string when the file is missing or
	 * unreadable. An empty file makes readLine return null, and the NullPointerException from trim
	 * is caught, so result keeps its initial empty value.
	 */
	public String readOneLine(String filepath) {
		String result = "";
		BufferedReader buf = null;

		try {
			buf = new BufferedReader(new FileReader(filepath), 8096);

			if (buf != null)
				result = buf.readLine().trim();

		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} finally {
			// Closes the reader on every path, including after one of the exceptions above was
			// caught.
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException io) {
					io.printStackTrace();
				}
			}
		}

		if (result == null)
			result = "";

		return (result);
	}

	/**
	 * True only when the mode file exists and its first line is exactly 1 after trimming. A
	 * missing file, an empty file or any other value gives false, which sends code 66336 to
	 * CPDebugLevel instead of ServiceModeApp.
	 */
	public boolean DoRamdumpScreenUsingDebugScreen() {
		String filePath = "/data/misc/radio/ramdumpmode.txt";
		File f = new File(filePath);
		if (f.exists()) {
			String mode = readOneLine(filePath);
			Log.i("ServiceMode", "ramdump mode is " + mode);
			if (mode.equals("1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows both reset counters in a long toast. An unset or empty property is shown as 0, so with
	 * neither set the text reads Silent R Count = 0, PDP R Count = 0.
	 */
	private void showResetCount(Context context) {
		String sReset = "0";
		String pdpReset = "0";
		String sPropKey1 = "persist.radio.silent-reset";
		String sPropKey2 = "ril.PdpResetCount";

		sReset = SystemProperties.get(sPropKey1);
		pdpReset = SystemProperties.get(sPropKey2);

		if (TextUtils.isEmpty(sReset))
			sReset = "0";
		if (TextUtils.isEmpty(pdpReset))
			pdpReset = "0";

		String msg = "Silent R Count = " + sReset + ", PDP R Count = " + pdpReset;
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Matches substrings of the lower-cased model, so a model string with extra characters around
	 * one of the listed fragments still counts.
	 */
	private boolean isESCmodem() {
		if (MODEL.contains("w2013") || MODEL.contains("w889")
				|| MODEL.contains("w9913") || MODEL.contains("b9380") || MODEL.contains("i959") ||
				MODEL.contains("n719") || MODEL.contains("n7102") || MODEL.contains("i939d")
				|| MODEL.contains("i829") || MODEL.contains("i759"))
			return true;
		else
			return false;
	}

	/**
	 * Consulted in the 7284 branch only after isESCmodem returns false.
	 */
	private boolean isDualTD() {
		if (MODEL.contains("N7108") || MODEL.contains("n7108") || MODEL.contains("i9128"))
			return true;
		else
			return false;
	}

	/**
	 * True when ro.product.board equals one of the listed names, ignoring case; the loop stops at
	 * the first hit. An unset board reads as NONE and matches none of them.
	 */
	private boolean isMSM8960Friends() {
		boolean bRet = false;
		String[] APOSolutionArray = {
				"MSM8960", "MSM8260A", "MSM8930", " " };
		String Solution = SystemProperties.get("ro.product.board", "NONE");
		for (int i = 0; i < APOSolutionArray.length; i++) {
			if (APOSolutionArray[i].equalsIgnoreCase(Solution)) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}

	private boolean isMSM7x27() {
		String Solution = SystemProperties.get("ro.product.board", "NONE");
		return "7x27".equalsIgnoreCase(Solution);
	}

	/**
	 * Both properties must match; if either is unset it reads as NONE and the result is false.
	 */
	private boolean isMDMBaseband() {
		String Solution = SystemProperties.get("ro.product.board", "NONE");
		String Baseband = SystemProperties.get("ro.baseband", "NONE");

		return Solution.equalsIgnoreCase("smdk4x12") && Baseband.equalsIgnoreCase("mdm");
	}

	/**
	 * Uses exact equality on the lower-cased model and device, unlike the substring tests above,
	 * so the whole value must equal a listed name.
	 */
	private boolean isPrevail2SPR() {
		if (MODEL.equals("prevail2spr") || MODEL.equals("sph-m830")
				|| DEVICE.equals("prevail2spr") || DEVICE.equals("sph-m830")
				|| MODEL.equals("sph-m950") || MODEL.equals("sph-m935")
				|| MODEL.equals("iconvmu") || DEVICE.equals("iconvmu"))
			return true;
		else
			return false;
	}

	private boolean isRoyNEWAT() {
		if (DEVICE.equals("roy"))
			return true;
		else
			return false;
	}

	/**
	 * Trimmed and lower-cased once for each instance; every model check that uses equals or
	 * contains compares against this lower-case form.
	 */
	private String MODEL = SystemProperties.get(
			"ro.product.model", "Unknown").trim().toLowerCase();
	private String DEVICE = SystemProperties.get(
			"ro.product.device", "Unknown").trim().toLowerCase();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Only the secret-code action is handled. The intent i starts with just the MAIN action,
		// and the branches below add a component and extras to it.
		if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {

			Intent i = new Intent("android.intent.action.MAIN");
			String host = intent.getData().getHost();
			Log.i("ServiceMode", "host is " + host);

			if ("06".equals(host)) {
				Log.i("ServiceMode", "Show IMEI / MEID");

				i.setClass(context, ShowIMEI.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				// Cleared so the shared launch at the end of onReceive does not start ShowIMEI a
				// second time.
				bStartActivity = false;
				Log.i("ServiceMode", host + " Handled from SM");
			} else if ("773738".equals(host)) {
				Log.i("ServiceMode", "display silent_reset_count");
				showResetCount(context);
				bStartActivity = false;
				Log.i("ServiceMode", host + " Handled from SM");
			} else if ("272886".equals(host)) {
				i.setClass(context, AutoAnswer.class);
				// CLEAR_TOP closes any activities above an existing AutoAnswer in its task instead
				// of stacking another copy on top.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				bStartActivity = false;
				Log.i("ServiceMode", host + " Handled from SM");
			} else if ("RTN".equals(host)) {

				// The RTN screen opens only for the TMB sales code; with any other sales code this
				// code does nothing.
				if (mSalesCode.equalsIgnoreCase("TMB")) {
					i.setClass(context, RTN_View.class);
					i.putExtra("keyString", host);
				} else {
					bStartActivity = false;
				}
			} else if ("7284".equals(host)) {
				Log.i("ServiceMode", host + " Handled from SM");

				Log.i("Receiver", "7284");
				// The helpers are tried in this order and the first match wins, so a device
				// matching both isESCmodem and isDualTD gets PhoneUtil_ESC. When none match, the
				// generic PhoneUtil is used.
				if (isESCmodem()) {
					Log.i("Receiver", "ESCmodem");
					i.setClassName("com.sec.android.app.servicemodeapp",
							"com.sec.android.modem.task.modeswitch" + ".PhoneUtil_ESC");
					i.putExtra("keyString", host);
				} else if (isDualTD()) {
					Log.i("Receiver", "DualTD");
					i.setClassName("com.sec.android.app.servicemodeapp",
							"com.sec.android.modem.task.modeswitch" + ".PhoneUtil_TD");
					i.putExtra("keyString", host);
				} else if (isMSM8960Friends()) {
					Log.i("Receiver", "isMSM8960Friends>>>>>>>>>>");
					// equalsIgnoreCase is needed here because MODEL is lower-cased while the name
					// is written in upper case.
					if (MODEL.equalsIgnoreCase("SCH-S960L")) {
						i.setClassName("com.android.hiddenmenu",
								"com.android.hiddenmenu.MSL_Checker");
						i.putExtra("keyString", "7284");
						i.putExtra("7267864872", "72678647376477466");
					} else {
						i.setClassName("com.sec.android.app.servicemodeapp",
								"com.sec.android.modem.task.modeswitch" + ".SetPortUartUsbMSM8960");
						i.putExtra("keyString", host);
					}
				} else if (isMDMBaseband()) {
					i.setClassName("com.sec.android.app.servicemodeapp",
							"com.sec.android.modem.task.modeswitch" + ".PhoneUtil_MDM9x15");
					i.putExtra("keyString", host);
				} else if (isPrevail2SPR()) {
					i.setClassName("com.sec.android.app.servicemodeapp",
							"com.sec.android.modem.task.modeswitch" + ".PhoneUtil_Prevail2SPR");
					i.putExtra("keyString", host);
				} else if (isRoyNEWAT()) {
					i.setClassName("com.sec.android.app.servicemodeapp",
							"com.sec.android.modem.task.modeswitch" + ".SetPortUartUsbMSM8960");
					i.putExtra("keyString", host);
				} else if (isMSM7x27()) {
					// On 7x27 boards ServiceModeApp receives keyString 9090 instead of 7284, so it
					// opens the same way as for code 9090.
					i.setClassName("com.sec.android.app.servicemodeapp",
							"com.sec.android.app.servicemodeapp.ServiceModeApp");
					i.putExtra("keyString", "9090");
				} else {
					i.setClassName("com.sec.android.app.servicemodeapp",
							"com.sec.android.modem.task.modeswitch" + ".PhoneUtil");
					i.putExtra("keyString", host);
				}
			} else if (host.equals("197328640") || host.equals("27663368378") || host.equals("2684")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("0011")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("00112")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);
			} else if (host.equals("123456")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("22558463")
					&& CscFeature.getInstance().getEnableStatus("CscFeature_RIL_EnableTotalCallTime") == true) {
				// This branch and the next both test 22558463. TotalCallTime opens only when the
				// CscFeature flag is enabled; otherwise the next branch opens ResetTotalCallTime.
				i.setClass(context, TotalCallTime.class);
				i.putExtra("keyString", host);

			/* Reset Total Call Time - 22558463 */
			} else if (host.equals("22558463")) {
				i.setClass(context, ResetTotalCallTime.class);
				i.putExtra("keyString", host);

			} else if (host.equals("32489")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("2580")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("58366")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("232337")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("232331")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("232332")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("9090")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("73876766")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("738767633")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("7387678378")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("7387677763")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("4387264636")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("4238378")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("1575")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("6984125*")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("2886")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			} else if (host.equals("2767*2878")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);

			/* APN setting test code */
			} else if (host.equals("147852")) {
				// These four codes all open TestApnSettings and differ only in the testBed extra
				// passed with it.
				i.setClass(context, TestApnSettings.class);
				i.putExtra("testBed", "Suwon");
			} else if (host.equals("3698741")) {
				i.setClass(context, TestApnSettings.class);
				i.putExtra("testBed", "Delete_DB");
			} else if (host.equals("369852")) {
				i.setClass(context, TestApnSettings.class);
				i.putExtra("testBed", "Gumi");
			} else if (host.equals("1478963")) {
				i.setClass(context, TestApnSettings.class);
				i.putExtra("testBed", "Open_market");

			} else if (host.equals("3214789650")) {

				// On user builds the code is ignored: the method returns before anything is
				// launched.
				if ("user".equals(Build.TYPE)) {
					return;
				}

				i.setClassName("com.android.angryGps",
						"com.android.angryGps.AngryGPS");

			/* GCF Menu */
			} else if (host.equals("3214789")) {

				if ("VZW".equals("")) {
					i.setClass(context, SetupWizardSkip.class);
				} else {
					i.setClass(context, GcfModeSettings.class);
				}
			} else if (host.equals("22553767")) {
				i.setClass(context, CallDropLogView.class);
			} else if (host.equals("4433366335623")) {
				// Toggle Wi-Fi offload monitoring and stop without starting an activity
				offloadDebug = Settings.System.getInt(context.getContentResolver(), "wifi_offload_monitoring", 0);
				Log.i("ServiceMode", "Debug value read from DB = " + offloadDebug);
				// Writes the inverse of the stored flag: 0 becomes 1, and any nonzero value, for
				// example 2, becomes 0.
				try {
					Settings.System.putInt(context.getContentResolver(), "wifi_offload_monitoring",
						(offloadDebug != 0) ? 0 : 1);
				} catch (NumberFormatException ex) {
					Log.e("ServiceMode", "Error setWifioffloadDebugMode");
				} finally {
					// The return in finally ends onReceive on every path through this branch, so
					// this code never starts an activity.
					return;
				}
			} else if (host.equals("745")) {
				i.setClass(context, Sec_Ril_Dump.class);
			} else if (host.equals("746")) {
				i.setClass(context, Svc_Dbg_Dump.class);
			} else if (host.equals("9900")) {
				// Codes 9900 and 0514 both open SysDump.
				i.setClass(context, SysDump.class);
			} else if (host.equals("0514")) {
				i.setClass(context, SysDump.class);
			} else if (host.equals("66336")) {
				if (DoRamdumpScreenUsingDebugScreen()) {
					Log.i("ServiceMode", "Show CP dump menu using debug screen");
					i.setClass(context, ServiceModeApp.class);
					i.putExtra("keyString", host);
				} else {
					Log.i("ServiceMode", "Show CP dump menu using CPDebugLevel app");
					i.setClass(context, CPDebugLevel.class);
				}
			} else if (host.equals("1111")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);
			} else if (host.equals("2222")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);
			} else if (host.equals("8888")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);
			} else if (host.equals("301279")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);
			} else if (host.equals("279301")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);
			} else if (host.equals("2263")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);
			} else if (host.equals("5337632")) {
				i.setClass(context, NfcTest.class);
			} else if (host.equals("0228")) {
				i.setClass(context, BatteryStatus.class);
			} else if (host.equals("03")) {
				i.setClass(context, NandFlashHeaderRead.class);
			}
			// These checks run after the main chain and can replace what it chose. With sales code
			// CTC, 0000 and TESTMODE get their own screens; with any other sales code, TESTMODE is
			// dropped by clearing bStartActivity.
			if (mSalesCode.equals("CTC")){
				if (host.equals("0000")) {
					i.setClass(context, verInfo.class);
					i.putExtra("keyString", host);
				} else if (host.equals("TESTMODE")) {
					i.setClass(context, TerminalMode.class);
					i.putExtra("keyString", host);
				}
			} else if (host.equals("TESTMODE")) {
				bStartActivity = false;
			}

			// Applies only with sales code CHM; any other sales code leaves the intent as the
			// chain above left it.
			if (mSalesCode.equals("CHM") && host.equals("827828868378")) {
				i.setClass(context, ServiceModeApp.class);
				i.putExtra("keyString", host);
			}

            // Only on Marvell platforms. Neither code matches an earlier branch, so these lines
            // set the intent's target.
            if (isMarvell) {
                if (host.equals("6201")) {
                    i.setClassName("com.marvell.networkinfo",
                            "com.marvell.networkinfo.FirstScreen");
                    i.putExtra("keyString", host);
                }
                else if(host.equals("6278355872"))
                {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setComponent(new ComponentName("com.marvell.usbsetting","com.marvell.usbsetting.UsbSettingListActivity"));
                    i.putExtra("keyString", host);
                }
            }

			if (bStartActivity) {
				// NEW_TASK is needed to start an activity from a receiver's context. setFlags
				// replaces any flags set earlier in the branches rather than adding to them.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}
}
