package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import com.samsung.android.service.EngineeringMode.EngineeringModeManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SysDump extends Activity
   implements View.OnTouchListener
{
	private boolean isEM_rdx_dump = false;

	static public Context mContext;
	private static final String isBasebandProp;
	private String	sysdump_time;
	private NfcAdapter mNfcAdapter = null;
	String month, day, hour, min;
	public String mCurrentRemoteRunningItem = null;
	public boolean mIsRemoteMode = false;

	private static final boolean isShipBuild;
	private static final boolean isUserTrial;
	/**
	 * Read once at class load, so a later change to the property is not seen.
	 */
	private static final boolean isMarvell = "mrvl".equalsIgnoreCase(SystemProperties.get("ro.board.platform", "Unknown").trim());

	// Dismisses the progress dialog once the logs have been copied
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("SysDump", "progress dialog dismiss");
			hideProgressDialog();
		}
	};

	private static class MediaScanCompletedListner implements MediaScannerConnection.OnScanCompletedListener {
		@Override
		public void onScanCompleted(String path, final Uri uri) {
			Log.i("SysDump", "onScanCompleted");
		}
	};

	private void compress(String[] files, String zipFile) {
		BufferedInputStream origin = null;
		FileOutputStream dest = null;
		ZipOutputStream out = null;
		try {
			dest = new FileOutputStream(zipFile);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[1024];
			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, 1024);
				ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
				// Entries use only the file name after the last "/", so two inputs with the same
				// name in different folders give duplicate entry names; the resulting exception is
				// caught and the remaining files are not added.
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, 1024)) != -1) {
					out.write(data, 0, count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the zip stream first writes the central directory and also closes dest
				// through the buffered stream.
				if (out != null)
					out.close();
				if (origin != null)
					origin.close();
				if (dest != null)
					dest.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void checkCopyToSdcard()
	{
		// Nothing is queued and no dialog is shown when the card is not mounted.
		if (!ExternalSDcardMounted()) {
			ResultMessage("External SD Card UnMounted!!\nplease check if USB cable is connected or SD card is not inserted");
			return;
		}

		showProgressDialog("Wait...");
		// The copy runs on a worker thread so the UI stays responsive while the dialog is shown.
		addToTaskQueue(1018);
		(new Thread(new Runnable() {

			public void run() {
				File dataCPLogDirectory = null;
				File dataKernelLogDirectory = null;
				File dataSlogDirectory = null;
				File dataKernelErrLogDirectory = null;
				File dataCPLogErrDirectory = null;
				File cpoutputRootDirectory = null;
				File dataCPCrashLogDirectory = null;
				File dataSecLogDirectory = null;
				File sdcardCPLogDirectory = null;
				File sdcardKernelLogDirectory = null;

				dataKernelLogDirectory = new File("/data/log");
				dataSlogDirectory = new File("/data/slog");
				dataKernelErrLogDirectory = new File("/data/log/err");
				dataCPLogErrDirectory = new File("/efs/root/ERR");
				dataCPLogDirectory = new File("/data/vendor/tombstones");
				cpoutputRootDirectory = new File("/data/cp_log");
				dataCPCrashLogDirectory = new File("/data/anr");
				dataSecLogDirectory = new File("/data/sec/log");
				sdcardKernelLogDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/log");
				String sdcardKernelLogRootDirectory = Environment.getExternalStorageDirectory().getPath() + "/log";
				if (mIsRemoteMode && mCurrentRemoteRunningItem != null) {
					// In remote mode each run gets its own folder named from the PDA build
					// property and getTimeToString(), so earlier runs are not overwritten.
					sdcardKernelLogRootDirectory += "/log_" + SystemProperties.get("ro.build.PDA", "NONE") + "_" + getTimeToString();
				}
				Log.i("SysDump", "baseSDCardPath = " + sdcardKernelLogRootDirectory);
				sdcardCPLogDirectory = new File(sdcardKernelLogRootDirectory + "/cp");
				File dataRadioLog = new File("/data/vendor/log/cbd");
				/* Added BT LOG*/
				File btlog = new File("/data/app/bt.log");
				File nvmDirectory = new File("/NVM");
				File sdcardNVMDirectory = new File(sdcardKernelLogRootDirectory + "/NVM");
				File sdcardLogRootDirectory = new File(sdcardKernelLogRootDirectory);
				File audiopcmDirectory = new File("/data/vendor/log/audiopcm");
				File sdcardaudiopcmDirectory = new File(sdcardKernelLogRootDirectory + "/audiopcm");
				// Added for ABOX dump collection.
				File abox = new File("/data/vendor/log/abox");
				File sdcardABOXDirectory = new File(sdcardKernelLogRootDirectory + "/abox");
				// Added for vault keeper dump collection.
				File vaultkeeperDirectory = new File("/data/vendor/log/vaultkeeper");
				File sdcardvaultkeeperDirectory = new File(sdcardKernelLogRootDirectory + "/vaultkeeper");
				// mkdir creates only one level, so the parent "/log" folder must exist before the
				// timestamped root beneath it can be created in remote mode.
				if (sdcardKernelLogDirectory.exists() == false) {
					Log.d("SysDump", "sdcardLogRootDirectory not exists, mkdir");
					sdcardKernelLogDirectory.mkdir();
				}
				if (sdcardLogRootDirectory.exists() == false) sdcardLogRootDirectory.mkdir();
				//copy to sdcard
				File stopEntropyDirectory = new File("/data/system/users/service/data");
				copyDirectory(stopEntropyDirectory, sdcardLogRootDirectory);

				// The dropbox archive is built inside /data/log before that folder is copied
				// further down, so it ends up on the card; running this after the /data/log copy
				// would leave it out.
				DoShellCmd("dumpsys dropbox -p > /data/log/dropbox.txt;"
						+ "cd /data/log;"
						+ "tar -zcvf /data/log/dropbox.tar.gz dropbox.txt;"
						+ "rm dropbox.txt;"
						+ "cd /;");
				//copy GNSS logs
				copyGnssLogs();
				copySensorhubLogs();
				File dataServerDirectory = new File("/data/radio");
				copyDirectory(dataServerDirectory, sdcardLogRootDirectory);

				File dataRilLog = new File("/data/vendor/log/wifi");
				File sdcardRilLog = new File(sdcardKernelLogRootDirectory + "/wifi");
				copyDirectory(dataRilLog, sdcardRilLog);
				//add fingerprint logs
				File fpDumpsysDirectory = new File("/data/vendor/biometrics/log");

				File sdcardFpDirectory = new File(sdcardKernelLogRootDirectory + "/fp");
				copyDirectory(fpDumpsysDirectory, sdcardFpDirectory);
				// WirelessCharger
				File ChgDirectory = new File("/data/vendor/log/chg");
				File sdcardChgDirectory = new File(sdcardKernelLogRootDirectory + "/chg");
				copyDirectory(ChgDirectory, sdcardChgDirectory);
				//add NFC logs
				if (mNfcAdapter != null) {
					mNfcAdapter.getBigDataNciLog(); // create nci log
					File dataNfcLog = new File("/data/nfc_log");
					File sdcardNfcDirectory = new File(sdcardKernelLogRootDirectory + "/nfc");
					copyDirectory(dataNfcLog, sdcardNfcDirectory);
				}

				// Add UWB logs for dump
				File dataUwbLogs = new File("/data/vendor/uwb/uwblog");
				if(dataUwbLogs.exists()) {
					File sdcardUwbDirectory = new File(sdcardKernelLogRootDirectory + "/uwb/");
					File sdcardUwbLog = new File(sdcardKernelLogRootDirectory + "/uwb/uwblog");

					// mkdir creates one level only; the "uwb" parent is made here so the "uwblog"
					// copy has somewhere to go.
					if(!sdcardUwbDirectory.exists()) {
						sdcardUwbDirectory.mkdir();
					}

					copyDirectory(dataUwbLogs, sdcardUwbLog);
				}

				// Add media.aee, cameraserver.aee,  aee_exp log for dump
				File media_aee = new File("/data/vendor/aee_exp");
				File sdcard_aee = new File(sdcardKernelLogRootDirectory + "/aee_exp");
				if (media_aee.exists()) {
					copyDirectory(media_aee, sdcard_aee);
					// The source is removed after copying, so a later dump does not pick up the
					// same files again.
					deleteDirectory("/data/vendor/aee_exp");
				}

				waitForDumpstate(100);
				copyDirectory(dataKernelLogDirectory, sdcardLogRootDirectory);
				copyDirectory(dataSlogDirectory, sdcardLogRootDirectory);
				copyDirectory(cpoutputRootDirectory, sdcardCPLogDirectory);
				copyDirectory(dataCPCrashLogDirectory, sdcardLogRootDirectory);
				copyDirectory(dataSecLogDirectory, sdcardLogRootDirectory);
				copyDirectory(dataRadioLog, sdcardLogRootDirectory);

				copyDirectory(audiopcmDirectory, sdcardaudiopcmDirectory);
				// Added for ABOX coredump
				copyDirectory(abox, sdcardABOXDirectory);
				// Added for vault keeper log
				copyDirectory(vaultkeeperDirectory, sdcardvaultkeeperDirectory);

				File cameralog = new File("/data/vendor/camera/logdump");
				File sdcardSeccameraLog = new File(sdcardKernelLogRootDirectory + "/seccam");
				if (cameralog.exists()) {
					copyDirectory(cameralog, sdcardSeccameraLog);
				}
				// copy contacts provider eventlog
				requestExportContactsProviderEventLog();
				// copy calendar provider eventlog
				requestExportCalendarProviderEventLog();
				// copy samsungemail provider eventlog
				requestExportSamsungEmailProviderEventLog();
				if (isMarvell) {
					File ddrrw_bin_file = new File("data/com_DDR_RW.bin");
					if(ddrrw_bin_file.exists()) {
						Log.d("SysDump", "com_DDR_RW.bin file is exist");
						copyDirectory(ddrrw_bin_file,sdcardNVMDirectory);
					} else {
						Log.i("SysDump", "com_DDR_RW.bin file is not exist");
					}
					copyDirectory(nvmDirectory,sdcardNVMDirectory);
				}

				File dataAndroidDataDirectory = new File("/sdcard/Android/data");
				File dataAndroidDataBluetoothDirectory = new File("/sdcard/Android/data/bluetooth");
				File sdcardDataBluetoothDirectory = new File(sdcardKernelLogRootDirectory + "/bluetooth");
				// This array is later reused for the tombstone listing.
				File[] files = null; //to copy all cmm coredump files from /sdcard/android/data

				//bluetooth log dump
				if (dataAndroidDataDirectory.exists()) {
					files = dataAndroidDataDirectory.listFiles();
				}

				if (dataAndroidDataBluetoothDirectory.exists())
				{
					copyDirectory(dataAndroidDataBluetoothDirectory,sdcardDataBluetoothDirectory);
				}

				if (files !=null && files.length > 0)
				{
					for (int i=0; i<files.length ; i++)
					{
						// Only top-level files ending in ".cmm" under /sdcard/Android/data are
						// copied, each straight into the log root under its own name.
						if (files[i].getName().endsWith(".cmm")) {
							String coredump = sdcardKernelLogRootDirectory + "/" + files[i].getName();
							WriteToSDcard(Environment.getExternalStorageDirectory()+ "/Android/data/" + files[i].getName() , coredump, "coredump");
						}
					}
				}

				File dataSsrDumpDirectory = new File("/data/vendor/ssrdump");
				if (dataSsrDumpDirectory.exists())
				{
					copyDirectory(dataSsrDumpDirectory, sdcardDataBluetoothDirectory);
				}

				// Skips the err folder when its path lies inside /data/log, since that tree was
				// already copied with /data/log; "/data/log/err" is skipped, "/efs/root/ERR" is
				// copied.
				if (!dataKernelErrLogDirectory.getPath().contains(dataKernelLogDirectory.getPath())) {
					copyDirectory(dataKernelErrLogDirectory, sdcardLogRootDirectory);
				}
				if (!dataCPLogErrDirectory.getPath().contains(dataKernelLogDirectory.getPath())) {
					copyDirectory(dataCPLogErrDirectory, sdcardLogRootDirectory);
				}

				// RDX dumps are collected only when checkDumpSink() allows it; a failure here is
				// logged and the remaining steps still run.
				if (checkDumpSink()) {
					try {
						copyRdXDumpToSDCard("/data/rdx_dump", sdcardKernelLogRootDirectory);
					} catch (Exception e) {
						Log.e("SysDump", "Exception while looking /data/rdx_dump " + e.getMessage());
					}
				}

				// CP err log path for modem dump collection
				File dataCPLogDirectory_MT6762 = new File("/data/vendor/log/err");
				File sdcardCP_MT6762LogDirectory = new File(sdcardLogRootDirectory + "/err");


				if (dataCPLogDirectory_MT6762.exists()) {
					Log.i("SysDump", "dataCPLogDirectory_MT6762.exists == true");
					copyDirectory(dataCPLogDirectory_MT6762, sdcardCP_MT6762LogDirectory);

				}


				if (btlog.exists()) {
					Log.i("SysDump", "btlog.exists == true");
					WriteToSDcard("/data/app/bt.log", sdcardKernelLogRootDirectory + "/bt.log", "bt.log");
				}

				if (isBasebandProp != null) {
					if (isBasebandProp.equals("mdm")) {
						if (dataCPLogDirectory.exists()) {
							files = dataCPLogDirectory.listFiles();
							Log.i("SysDump", "Check dataCPCrashLogDirectory");
							if (files != null) {
								for (File file : files) {
									// Only tombstone subfolders whose name contains "SDX" are
									// moved into "<root>/err/<name>", and only when the baseband
									// property is "mdm"; each source is deleted after its copy.
									if (file.getName().indexOf("SDX") >= 0) {
										File cpSDXRootDirectory = new File(dataCPLogDirectory.getPath() + "/" + file.getName());
										File cp5GLogSdcardDirectory = new File(sdcardLogRootDirectory + "/err/" +file.getName());
										Log.i("SysDump", "cpSDXRootDirectory " + cpSDXRootDirectory.getPath() + " is exist");
										Log.i("SysDump", "Target is cp5GLogSdcardDirectory " + cp5GLogSdcardDirectory.getPath() );
										copyDirectory(cpSDXRootDirectory, cp5GLogSdcardDirectory);
										deleteDirectory(cpSDXRootDirectory.getPath());
									}
								}
							}
						}
					}
				}
				copySamsungHealthLog();

				Log.i("SysDump", "Copy recovery logs");
				File recoveryDirectory = new File("/cache/recovery");
				File sdcardRecoveryDirectory = new File(sdcardKernelLogRootDirectory + "/recovery");

				if (recoveryDirectory.exists()) {
					copyDirectory(recoveryDirectory, sdcardRecoveryDirectory);
				}

				// The progress dialog is dismissed before the media scan is requested, so the user
				// is not held up by the scan.
				handler.sendEmptyMessage(0);
				Log.i("SysDump", "broadcast media mounted = "
						+ Environment.getExternalStorageDirectory());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						// The method is looked up by reflection and invoked with a null receiver,
						// so it must be static; if it is missing, only an error is logged and no
						// scan broadcast is sent.
						Method semScanDirectories = MediaScannerConnection.class.getMethod("semScanDirectories",
							new Class[] {Context.class, String[].class, MediaScannerConnection.OnScanCompletedListener.class});
						Log.i("SysDump", "checkCopyToSdcard - request to scan");
						semScanDirectories.invoke(null, mContext, new String[] {Environment.getExternalStorageDirectory().getPath() + "/log"},
							new MediaScanCompletedListner());
					} catch (NoSuchMethodException e) {
						Log.e("SysDump", "Can not find the method semScanDirectories()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Intent localIntent = new Intent("com.samsung.MEDIA_SCAN", Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory()
											.getPath()));
					sendBroadcast(localIntent);
				}

				// Remote mode clears the source logs only after every copy above has finished.
				if (mIsRemoteMode && mCurrentRemoteRunningItem != null) {
					Log.i("SysDump", "Clean all files in /data/log");
					deleteDirectory("/data/log");
					deleteDirectory("/tombstones/mdm");
				}

				// Signals completion with the same 1018 code that was queued before the worker
				// started.
				mHandler.sendEmptyMessage(1018);
			}
		})).start();
	}



	private boolean checkDumpSink() {

		final EngineeringModeManager emManager = new EngineeringModeManager(mContext);
		if (!emManager.isConnected()) {
			isEM_rdx_dump = false;
			Log.i("SysDump", "checkDumpSink EngineeringModeManager is not connected");
		} else {
			// mode 38 is MODE_ALLOW_RDX_DUMP, status 1 means allowed
			int ret = emManager.getStatus(38);
			if (ret == 1) {
				isEM_rdx_dump = true;
				Log.i("SysDump", "checkDumpSink MODE_ALLOW_RDX_DUMP is allowed");
			} else {
				isEM_rdx_dump = false;
				Log.i("SysDump", "checkDumpSink MODE_ALLOW_RDX_DUMP is not allowed - " + ret);
			}
		}

		// True when Engineering Mode allows RDX dumps, on a user trial build, or on any non-ship
		// build; isEM_rdx_dump is updated as a side effect on every call.
		return isEM_rdx_dump || isUserTrial ||!isShipBuild;
	}
	private void checkAndFinishSysDump() {
		finish();
	}

	private void copyRdXDumpToSDCard(String fsPath, String dstPath) {
		File dir = new File(fsPath);
		if (!dir.exists()) return;

		String[] fileList = dir.list();
		if (fileList == null) return;

		// Plain files directly under fsPath are ignored; only directories are packed.
		for(String fileName : fileList) {
			String dumpDirName = fsPath + File.separator + fileName;
			if (new File(dumpDirName).isDirectory()) {
				// Only dump subdirectories holding a "done" marker are packed; others are skipped
				// and left in place for a later run.
				if (!new File (dumpDirName + File.separator + "done").exists()) {
					Log.i("SysDump", "skip - " + dumpDirName + File.separator + "done file doesn't exist.");
					continue;
				}

				// The folder name is appended with no separator, so a subdirectory "1" becomes
				// "<dstPath>/rdx_dump1.tar.gz".
				String targetName = dstPath + "/rdx_dump" + fileName + ".tar.gz";
				String tempName   = dstPath + "/temp_rdx_dump" + fileName + ".tar.gz";
				// The archive is written under a temporary name and only renamed once tar has
				// finished, so a file with the final rdx_dump name is always complete.
				DoShellCmd("tar -zcf " + tempName + " " + dumpDirName);
				DoShellCmd("mv " + tempName + " " + targetName);
				// The source is removed only after the rename, so a packed dump is not collected
				// again next time.
				deleteDirectory(dumpDirName);
			}
		}
	}

	private String getTimeToString() {
		Calendar calendar = Calendar.getInstance();
		DecimalFormat decimalformat = new DecimalFormat(
				"00",
				DecimalFormatSymbols.getInstance(Locale.US));
		// Calendar.MONTH is zero-based, so index 2 is shown as "03"; the "00" pattern pads every
		// field to two digits.
		month = decimalformat.format(calendar.get(Calendar.MONTH) + 1);
		day = decimalformat.format(calendar.get(Calendar.DAY_OF_MONTH));
		hour = decimalformat.format(calendar.get(Calendar.HOUR_OF_DAY));
		min = decimalformat.format(calendar.get(Calendar.MINUTE));
		decimalformat.format(calendar.get(Calendar.SECOND));
		// Result is year, month, day, hour and minute run together with no separators, 12 digits
		// in all.
		sysdump_time = calendar.get(Calendar.YEAR) + month + day + hour + min;
		Log.i("SysDump", "getTimeToString : " + sysdump_time);
		return sysdump_time;
	}

	private boolean isU8420() {
		String chipname = SystemProperties.get("ro.chipname", "NONE");
		if ("NONE".equalsIgnoreCase(chipname)) {
			// Falls back to the board name when no chip name property is set.
			chipname = SystemProperties.get("ro.product.board", "NONE");
		}
		return "montblanc".equalsIgnoreCase(chipname);
	}

	private boolean isSprdModel() {
		// Any platform name starting with "sc" counts.
		if (SystemProperties.get("ro.board.platform", "Unknown").startsWith("sc")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isCHNTRModel() {
		// Compared in lower case after trimming, so the property's case does not matter.
		String model = SystemProperties.get("ro.product.model", "Unknown").trim().toLowerCase();
			if("sm-n9106w".equals(model)	||	"sm-n9109w".equals(model)) {
			return true;
			} else {
			return false;
		}
	}

	private void requestExportContactsProviderEventLog() {
		try {
			// The provider call runs on its own thread, so a slow provider does not delay the
			// copy; the copy thread does not wait for it to finish.
			new Thread(new Runnable() {
				public void run() {
					Uri uri = ContactsContract.AUTHORITY_URI;
					try {
						long startTime = System.currentTimeMillis();
						Log.d("SysDump", "Start contactsProvider eventLog extract to sdcard.");
						mContext.getContentResolver().call(uri, "tryToEnableDebugMode", null, null);
						Log.d("SysDump", "Completed contactsProvider eventLog extract to sdcard. "
								+ (System.currentTimeMillis() - startTime) + " ms elapsed.");
					} catch (Exception e) {
						Log.e("SysDump", "Exception occurred while contactsProvider eventLog extract to sdcard. "
								+ e.getMessage());
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
