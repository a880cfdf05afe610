/*
 * A service that collects diagnostic logs when started: a worker thread asks for a modem log, runs
 * bugreport into /data/log and renames it, then starts a second thread that copies the log folders
 * to external storage and asks for a media scan. Each stage reports back by posting a message code
 * to mHandler. mHandler shows a toast for each code, sets the matching done flag, and releases the
 * wake lock once the flags the current setup needs are set. onStartCommand acquires the wake lock
 * before any of this begins. Modem log requests go through a Messenger bound in onCreate, and
 * sendMessage polls until that binding has delivered its binder.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class FTATDumpService extends Service {

	/**
	 * Message codes shared by the worker threads and mHandler; each must stay distinct because the
	 * handler switches on them.
	 */
	private static final int ACQUIRE_WAKE_LOCK = 1005;
	private static final int RELEASE_WAKE_LOCK = 1006;
	protected static final int COPY_LOG_DONE = 1007;
	protected static final int COPY_LOG_NOT_MOUNT = 1008;
	private static final int CP_LOG = 1013;
	private static final int CP_LOG_IPC = 1014;
	private static final int AP_LOG = 1015;
	private static final int AP_LOG_FAIL = 1016;
	private static final int STE_CP_LOG = 1017;
	private final String TAG = "FTATDumpService";

	private Messenger mServiceMessenger = null;
	private SysDump mSysDump = new SysDump();

	private boolean mAPLogsDoneFlag = false;
	private boolean mCPLogsDoneFlag = false;
	private boolean mCPSTELogDoneFlag = false;
	private boolean mCopyLogDoneFlag = false;
	private boolean mRunCPlog = false;
	/**
	 * Read once per instance. On these platforms the modem log is requested through a system
	 * property instead of an IPC message.
	 */
	private boolean isEOS2 = SystemProperties.get("ro.board.platform", "Unknown").trim().startsWith("EOS2")
			|| SystemProperties.get("ro.board.platform", "Unknown").trim().startsWith("u2");
	private boolean hasCP = false;
	
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * Stays false on wifi-only models even if binding succeeded, so the completion check in
	 * mHandler does not wait for a modem log.
	 */
	private boolean mConnectionSuccess = false;
	
	/**
	 * Only logs the callback; the copy stage does not wait for it and posts COPY_LOG_DONE on a
	 * fixed delay.
	 */
	private static class MediaScanCompletedListner implements MediaScannerConnection.OnScanCompletedListener {
		@Override
		public void onScanCompleted(String path, Uri uri) {
			Log.i("FTATDumpService", "onScanCompleted");
		}
	}

	// Messenger handler
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Worker threads post these codes while mHandler processes them, so the done flags are
			// written from both sides.
			switch (msg.what) {
			case AP_LOG: {
				Toast.makeText(FTATDumpService.this, "Get AP log done - success", Toast.LENGTH_SHORT).show();
				Log.i("FTATDumpService", "AP LOG Success");
				mAPLogsDoneFlag = true;
			}
				break;
			case AP_LOG_FAIL: {
				Toast.makeText(FTATDumpService.this, "Get AP log done - fail", Toast.LENGTH_SHORT).show();
				Log.i("FTATDumpService", "AP LOG fail");
			}
				break;

			case CP_LOG: {
				Log.i("FTATDumpService", "MODEMLOG_DONE Success, isEOS2=true");
				Toast.makeText(FTATDumpService.this, "Get modem log done - success", Toast.LENGTH_SHORT).show();
				mCPLogsDoneFlag = true;
			}
				break;
			case CP_LOG_IPC: {
				Bundle data = msg.getData();
				int error = data.getInt("error");
				if (error == 0) {
					Log.i("FTATDumpService", "MODEMLOG_DONE Success");
					Toast.makeText(FTATDumpService.this, "Get modem log done - success", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FTATDumpService.this, "Get modem log done - fail", Toast.LENGTH_SHORT).show();
					Log.i("FTATDumpService", "MODEMLOG_DONE fail");
				}
				mCPLogsDoneFlag = true;
			}
				break;

			case STE_CP_LOG: {
				if (mCPSTELogDoneFlag == true) {
					Log.i("FTATDumpService", "STE_MODEMLOG_DONE Success");
					Toast.makeText(FTATDumpService.this, "Get modem log done - success", Toast.LENGTH_SHORT).show();
				} else {
				Log.i("FTATDumpService", "STE_MODEMLOG_DONE fail");
				Toast.makeText(FTATDumpService.this, "Get modem log done - fail", Toast.LENGTH_SHORT).show();
				}
				mCPLogsDoneFlag = true;
			}
				break;

			case COPY_LOG_DONE: {
				Toast.makeText(FTATDumpService.this, "Get Copy log done - success", Toast.LENGTH_SHORT).show();
				Log.i("FTATDumpService", "QUERY_COPY_LOG_DONE");
				mCopyLogDoneFlag = true;
			}
				break;

			case COPY_LOG_NOT_MOUNT: {
				Toast.makeText(FTATDumpService.this,
						"External SD Card UnMounted!!\n" + "please check if USB cable is connected or SD card is not inserted",
						Toast.LENGTH_LONG).show();
				Log.i("FTATDumpService", "COPY LOG fail (NOT MOUNTED)");
			}
				break;

			// The wake-lock cases return instead of break, so they skip the completion check
			// below.
			case ACQUIRE_WAKE_LOCK: {
				Log.i("FTATDumpService", "faildumphandler : ACQUIRE_WAKE_LOCK ");
				doWakeLock(true);
			}
				return;

			case RELEASE_WAKE_LOCK: {
				Log.i("FTATDumpService", "faildumphandler : RELEASE_WAKE_LOCK ");
				doWakeLock(false);
			}
				return;
			}

			// Without a RIL connection the modem flag is not required. For example, AP_LOG
			// followed by COPY_LOG_DONE releases the wake lock one second later.
			if (mAPLogsDoneFlag && mCopyLogDoneFlag && !mConnectionSuccess) {
				this.sendEmptyMessageDelayed(RELEASE_WAKE_LOCK, 1000);
				mAPLogsDoneFlag = false;

			} else if (mAPLogsDoneFlag && mCPLogsDoneFlag && mCopyLogDoneFlag) {
				this.sendEmptyMessageDelayed(RELEASE_WAKE_LOCK, 1000);
				mAPLogsDoneFlag = false;
				mCPLogsDoneFlag = false;
				mCopyLogDoneFlag = false;
			}
		}
	};

	/**
	 * Field initializers run top to bottom, so this must stay below mHandler or the Messenger
	 * would be built around a null handler. Replies addressed to replyTo arrive in mHandler.
	 */
	private Messenger mSvcModeMessenger = new Messenger(mHandler);

	/**
	 * Puts the request bytes under "request" and waits for the bind to deliver a binder by
	 * retrying ten times, 200 ms apart, about two seconds in all. If the messenger is still null
	 * after that, nothing is sent.
	 */
	private void sendMessage(byte[] byteArray, Message message) {
		Message msg = message;
		Bundle data = msg.getData();
		data.putByteArray("request", byteArray);
		msg.setData(data);
		msg.replyTo = mSvcModeMessenger;

		int RETRY_COUNTER = 10;
		for (int i = 0; i < RETRY_COUNTER; i++) {
			if (mServiceMessenger == null) {
				try {
					Log.i("FTATDumpService", "mServiceMessenger is NULL");
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			try {
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				// a failed send is not retried
			}
			break;
		}
	}

	private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d("FTATDumpService", "onServiceConnected()");
			// sendMessage polls this field from a worker thread; it is null until this callback
			// runs.
			mServiceMessenger = new Messenger(service);

		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d("FTATDumpService", "onServiceDisconnected()");
			mServiceMessenger = null;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("FTATDumpService", "onCreate()");
		connectToRilService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i("FTATDumpService", "onStartCommand()");
		Log.i("FTATDumpService", "faildumphandler : ACQUIRE_WAKE_LOCK ");
		doWakeLock(true);

		// A null intent gets defaults. An intent without FILENAME leaves outfile null.
		String outfile = (intent==null ? "Default" : intent.getStringExtra("FILENAME"));
		hasCP = (intent==null ? true : intent.getBooleanExtra("has_modem", true));
		// For example, FILENAME "abc" gives "/data/log/abc.log".
		final String logFileName = "/data/log/" + outfile + ".log";

		// WiFi test after a modem log run: skip the modem log
		if (outfile.contains("WiFi_test") && mRunCPlog) {
			hasCP = false;
		}

		// Cleared before the worker starts so flags from a previous run cannot trigger an early
		// release.
		mAPLogsDoneFlag = false;
		mCPLogsDoneFlag = false;
		mCopyLogDoneFlag = false;

		if(isSprdModel()) {
			// The trailing '&' lets sh return at once, so this start does not block on the sleep
			// log.
			DoShellCmd("/system/bin/sprdSleepLog &");
		}

		Thread taskThread = new Thread(new Runnable() {
			public void run() {
				if (hasCP) {
					mRunCPlog = true;
					// Here CP_LOG is posted right after setting the property; nothing waits for
					// the dump to finish.
					if (isEOS2) {
						SystemProperties.set("sys.trace.control", "path=dump");
						mHandler.sendEmptyMessage(CP_LOG);
					} else {
						// CP_LOG_IPC reads an "error" int from the reply's bundle, where 0 means
						// success.
						sendMessage(getModemLogIPC(), mHandler.obtainMessage(CP_LOG_IPC));
					}
				} else {
					// Marks the modem stage done at once so the completion check does not wait for
					// it.
					mCPLogsDoneFlag = true;
					Log.i("FTATDumpService", "onStartCommand(), No CP");
				}

				// DoShellCmd blocks until bugreport exits, so the rename below sees the finished
				// file.
				if (DoShellCmd("bugreport > /data/log/Bugreport.log")) {
					File srcBugreport = new File("/data/log/Bugreport.log");
					File destBugreport = new File(logFileName);
					// Compares canonical paths. For instance, FILENAME "../x" resolves to
					// /data/x.log, fails the check, and no rename happens.
					if (isInsideLogDirectory(destBugreport)) {
						if (destBugreport.exists()) {
							Log.i("FTATDumpService", "onStartCommand(), delete : " + logFileName);
							destBugreport.delete();
						}
						if (srcBugreport.exists()) {
							if (srcBugreport.renameTo(destBugreport)) {
								Log.i("FTATDumpService", "onStartCommand(), rename : " + logFileName);
							}
						}
					} else {
						Log.e("FTATDumpService", "onStartCommand(), invalid file name : " + logFileName);
					}
					mHandler.sendEmptyMessage(AP_LOG);
				} else {
					mHandler.sendEmptyMessage(AP_LOG_FAIL);
				}
				// Runs after the bugreport rename, so the renamed log is in /data/log when it is
				// copied.
				getCopyLog();
			}
		});
		taskThread.start();

		return Service.START_NOT_STICKY;
	}

	private void getCopyLog() {
		Log.i("FTATDumpService", "getCopyLog");

		// Without mounted storage nothing is copied and COPY_LOG_DONE is never posted, so the
		// completion check cannot pass.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// ext sd is not mounted
			mHandler.sendEmptyMessage(COPY_LOG_NOT_MOUNT);
			return;
		}

		Thread copyLogThread = new Thread(new Runnable() {
			public void run() {
				File saveDirApFiles = new File("/data/log");
				File saveDirErrFiles = new File("/data/log/err");
				File saveDirEfsErrFiles = new File("/efs/root/ERR");
				File saveDirModemFiles = new File("/tombstones/mdm");
				File externalLog = new File(Environment.getExternalStorageDirectory().getPath() + "/log");
				File saveDirCpFiles = new File(Environment.getExternalStorageDirectory().getPath() + "/log/cp");
				File btLog = new File("/data/app/bt.log");

				// /data/log is copied first because it creates the external log folder that log/cp
				// needs; mkdir makes only one level.
				copyDirectory(saveDirApFiles, externalLog);
				copyDirectory(saveDirModemFiles, saveDirCpFiles);
				// "/data/log/err" contains "/data/log", so err is skipped here because the first
				// copy already covered it. The EFS folder does not match, so it is merged into the
				// external log root.
				if (!saveDirErrFiles.getPath().contains(saveDirApFiles.getPath())) {
					copyDirectory(saveDirErrFiles, externalLog);
				}
				if (!saveDirEfsErrFiles.getPath().contains(saveDirApFiles.getPath())) {
					copyDirectory(saveDirEfsErrFiles, externalLog);
				}
				if (btLog.exists()) {
					Log.i("FTATDumpService", "btlog.exists == true");
					WriteToSDcard("/data/app/bt.log", Environment.getExternalStorageDirectory().getPath() + "/log/bt.log","bt.log");
				}

				Log.i("FTATDumpService", "broadcast media mounted = " + Environment.getExternalStorageDirectory());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						Class mediaScannerConnectionClass = MediaScannerConnection.class;
						// Looked up by reflection as a static method, hence the null receiver in
						// invoke. If the method is absent, only a log entry is written.
						Method method = mediaScannerConnectionClass.getMethod("semScanDirectories", new Class[] {Context.class,String[].class,MediaScannerConnection.OnScanCompletedListener.class});
						Log.i("FTATDumpService", "getCopyLog - request to scan");
						method.invoke(null, getApplicationContext(), new String[] {Environment.getExternalStorageDirectory().getPath()}, new MediaScanCompletedListner());
					} catch (NoSuchMethodException ex) {
						Log.e("FTATDumpService", "Can not find the method semScanDirectories()");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else {
					Intent intent = new Intent("com.samsung.MEDIA_SCAN", Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath()));
					sendBroadcast(intent);
				}

				// Posted ten seconds later whether or not the scan has finished.
				mHandler.sendEmptyMessageDelayed(COPY_LOG_DONE, 10000);
			}
		});
		copyLogThread.start();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");

		// Pairs with the bindService call in onCreate.
		unbindService(mSecPhoneServiceConnection);
		mSecPhoneServiceConnection = null;
	}

	private void connectToRilService() {
		Log.i(TAG, "connectToRilService");

		Intent intent = new Intent();
		intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");

		// True only means the bind was requested. The binder arrives later in onServiceConnected.
		mConnectionSuccess = bindService(intent, mSecPhoneServiceConnection, BIND_AUTO_CREATE);

		if(isWifiOnlyModel()) {
			mConnectionSuccess = false;
		}
	}

	private boolean isWifiOnlyModel() {
		String value = SystemProperties.get("ro.carrier", "Unknown");

		// Both property values are trimmed and compared case-insensitively; a missing property
		// falls back to a default that does not match.
		if ("wifi-only".equalsIgnoreCase(value.trim())
				|| "yes".equalsIgnoreCase(SystemProperties.get("ro.radio.noril", "no").trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a five-byte request: two single bytes, a big-endian short and one more byte. Returns
	 * null if writing fails.
	 */
	private byte[] getModemLogIPC() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream outs = new DataOutputStream(bo);

		try {
			outs.writeByte(0x07); // group
			outs.writeByte(0x12); // index
			outs.writeShort(0x05); // length
			outs.writeByte(0x00); // argument
		} catch (IOException e) {
			Log.d("FTATDumpService", "IOException in getModemLogIPC" + e);
			return null;
		} finally {
			try {
				if (outs != null)
					outs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bo.toByteArray();
	}

	/**
	 * Returns true whenever the shell runs and exits; the command's exit status is not inspected.
	 * Interrupts and exec failures return false.
	 */
	private boolean DoShellCmd(final String cmd) {
		Log.i(TAG, "DoShellCmd : "+cmd);
		String[] cmdArgs = { "/system/bin/sh", "-c", cmd };
		Process p = null;

		try {
			Log.i(TAG, "exec command");
			p = Runtime.getRuntime().exec(cmdArgs);
			p.waitFor();
			Log.i(TAG, "exec done");
		} catch (IOException e) {
			Log.e(TAG, "DoShellCmd - IOException");
			return false;
		} catch (SecurityException e) {
			Log.e(TAG, "DoShellCmd - SecurityException");
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}

		Log.i(TAG, "DoShellCmd done");
		return true;
	}

	/**
	 * Copies recursively with a 1 KB buffer. A failing file is logged and skipped, and the rest
	 * continue. A missing source falls into the file branch and ends as a logged
	 * FileNotFoundException.
	 */
	public void copyDirectory(File source, File destination) {
		Log.d(TAG,"copyDirectory : " + source + " / " + destination);
		if (source.isDirectory()) {

			if (!destination.exists()) {
				destination.mkdir();
			}

			String[] files = source.list();

			// list() returns null for unreadable folders; those are skipped without copying
			// anything.
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File sourceFile = new File(source, files[i]);
					File destinationFile = new File(destination, files[i]);

					copyDirectory(sourceFile, destinationFile);
				}
			}
		} else {
			FileInputStream in = null;
			FileOutputStream out = null;

			try {
				in = new FileInputStream(source);
				out = new FileOutputStream(destination);

				// read file
				byte[] buffer = new byte[1024];

				int read = 0;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				out.flush();

			} catch (FileNotFoundException ex) {
				System.err.println("// Exception from");
				Log.d(TAG, "FileNotFoundException : " + Log.getStackTraceString(ex));
			} catch (Exception e) {
				Log.d(TAG, "Exception : " + Log.getStackTraceString(e));
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					Log.d(TAG, "Exception : " + Log.getStackTraceString(e));
				}
				
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					Log.d(TAG, "Exception : " + Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * Returns true only when the whole file was copied. The output is synced to disk before
	 * closing, even after a failure.
	 */
	public boolean WriteToSDcard(String in, String out, String dumpType) {
		Log.i(TAG, "write to sdcard DumpType : " + dumpType);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		boolean ret = false;

		try {
			fis = new FileInputStream(in);
			fos = new FileOutputStream(out);

			byte[] buffer = new byte[1024];
			int read;

			// read returns -1 at end of file. With a 1024-byte buffer it never returns 0, so the
			// loop ends only at EOF or on an exception.
			while ((read = fis.read(buffer)) > -1) {
				fos.write(buffer, 0, read);
			}
			fos.flush();
			ret = true;
		} catch (FileNotFoundException fnfe) {
			Log.e(TAG, "fnfe : " + fnfe.getMessage());
			System.err.println("// Exception from");
			Log.d(TAG, "FileNotFoundException : " + Log.getStackTraceString(fnfe));
		} catch (Exception e) {
			Log.d(TAG, "Exception : " + Log.getStackTraceString(e));
		} finally {

			if (fos != null) {
				try {
					fos.getFD().sync();
				} catch (Exception e) {
					Log.d(TAG, "Exception : " + Log.getStackTraceString(e));
				}

				try {
					fos.close();
				} catch (Exception e) {
					Log.d(TAG, "Exception : " + Log.getStackTraceString(e));
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Log.d(TAG, "Exception : " + Log.getStackTraceString(e));
				}
			}
		}
		return ret;
	}

	public void doWakeLock(boolean is_wake) {
		Log.i(TAG, "doWakeLock : wake=" + is_wake);
		if (is_wake) {
			// Created lazily. It wakes the device and keeps the screen on, and the screen stays on
			// briefly after release.
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(
						PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE, TAG);
			}
			// The isHeld checks make repeated acquire or release calls harmless.
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
				Log.i(TAG,"doWakeLock : FULL WAKELOCK ON");
			}
		} else {
			if (mWakeLock != null) {
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
					Log.i(TAG,"doWakeLock : FULL WAKELOCK OFF");
				}
				// Dropped after release, so the next acquire builds a new lock.
				mWakeLock = null;
			}
		}
	}

	private boolean isInsideLogDirectory(File file) {
		try {
			// The trailing separator stops a sibling such as /data/logX from passing the prefix
			// test.
			String base = new File("/data/log").getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isSprdModel() {
		String value = SystemProperties.get("ro.board.platform", "Unknown");
		// Any platform value beginning with "sc" counts; the default "Unknown" does not.
		if (value.startsWith("sc")) {
			return true;
		} else {
			return false;
		}
	}
}
