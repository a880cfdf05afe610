/*
 * Starts and stops a set of logcat capture processes that write into a per-session folder under
 * /sdcard/log/ap_silentlog. startLogcat and stopLogcat each do their work on a new background
 * thread. Start waits, stamps the session time, creates the folder, checks free space on the data
 * partition, and then launches four LogcatProcess buffers. Stop passes the folder and a stop
 * timestamp to each process and empties the list. The two threads share the timestamps under
 * mLogtimeLock and the process list under its own monitor.
 */
package com.sec.android.app.servicemodeapp;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class SilentRilLog {

    /**
     * Guards the three Calendar fields, so stop copies the running start time while no start
     * thread is rewriting it.
     */
    private Object mLogtimeLock = new Object();
    private Calendar mLastStartedTime, mLastStoppedTime,
                     mRunningStartedTime;
    private String mTargetDir = "";
    /**
     * Synchronized on itself by both threads; it holds the four processes while a session runs and
     * is empty otherwise.
     */
    private Vector<LogcatProcess> mLogcatProcessList;

    public SilentRilLog() {
        mLogcatProcessList = new Vector<LogcatProcess>(4);
    }

    /**
     * Free space is available blocks times block size, converted to whole MiB. For example, 115200
     * blocks of 4096 bytes is 471859200 bytes, which is exactly 450 MiB, so the check fails
     * because the limit is inclusive.
     */
    private boolean isInternalMemoryAvailable() {
        long availableSpace = -1L;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        availableSpace = stat.getAvailableBlocks() * blockSize;

        if (availableSpace / (1024 * 1024) <= 450) {
            Log.d("SilentRilLog", "not enough available internal memory.");
            return false;
        }
        return true;
    }

    /**
     * Creates /sdcard/log and then the session folder named by the timestamp. The results of
     * mkdirs are not checked, so the path string is returned either way.
     */
    private String getTargetDir(String filenameTime) {
        File rootDir = new File("/sdcard/log");
        if (!rootDir.isDirectory()) {
            Log.d("SilentRilLog", "make sdcard/log dir.");
            rootDir.mkdirs();
        }
        Log.d("SilentRilLog", "checking diag base Directory: /sdcard/log\n");

        File targetDir = new File("/sdcard/log/ap_silentlog/" + filenameTime);
        if (!targetDir.isDirectory()) {
            Log.d("SilentRilLog", "make sdcard/log/ap_silentlog/" + filenameTime + " dir.");
            targetDir.mkdirs();
        }

        return targetDir.toString();
    }

    public void startLogcat() {
        Thread logcatThread = new Thread() {
            @Override
            public void run() {
                Log.d("SilentRilLog", "startLogcat()");
                try {
                    // Waits 2.5 s before taking the session timestamp. An interrupted sleep is
                    // only logged, and start continues.
                    sleep(2500);
                } catch(Exception e){
                    Log.e("SilentRilLog", "Sleep Exception");
                }

                String filenameTime;
                synchronized (mLogtimeLock) {
                    mRunningStartedTime = Calendar.getInstance();
                    filenameTime = getFilenameTime(mRunningStartedTime.getTime());
                }

                mTargetDir = getTargetDir(filenameTime);
                if (TextUtils.isEmpty(mTargetDir)) {
                    Log.d("SilentRilLog", "No directory to save");
                    return;
                }

                synchronized (mLogcatProcessList) {
                    if (!isInternalMemoryAvailable()) return;

                    // When a session's processes are already in the list, a repeated start adds
                    // and launches nothing.
                    if (mLogcatProcessList.isEmpty()) {
                        mLogcatProcessList.add(new LogcatProcess(mTargetDir, "main", filenameTime, 12800, 1));
                        mLogcatProcessList.add(new LogcatProcess(mTargetDir, "system", filenameTime, 12800, 1));
                        mLogcatProcessList.add(new LogcatProcess(mTargetDir, "radio", filenameTime, 25600, 3));
                        mLogcatProcessList.add(new LogcatProcess(mTargetDir, "events", filenameTime, 12800, 1));
                        Log.d("SilentRilLog", "vector size: " + mLogcatProcessList.size());
                        for (LogcatProcess process: mLogcatProcessList)
                            process.execute();
                    }
                }
            }
        };
        logcatThread.start();
    }

    public void stopLogcat() {
        Thread logcatThread = new Thread() {
            @Override
            public void run() {
                Log.d("SilentRilLog", "stopLogcat()");

                String lastCheckedTime;
                synchronized (mLogtimeLock) {
                    // Keeps the start time of the session being stopped alongside its stop time.
                    mLastStartedTime = mRunningStartedTime;
                    mLastStoppedTime = Calendar.getInstance();
                    lastCheckedTime = getFilenameTime(mLastStoppedTime.getTime());
                }

                synchronized (mLogcatProcessList) {
                    // Every process gets the same folder and stop timestamp. The list is cleared
                    // afterwards so the next start can create a fresh set.
                    for (LogcatProcess process: mLogcatProcessList)
                        process.stop(mTargetDir, lastCheckedTime);
                    mLogcatProcessList.clear();
                }

            }
        };
        logcatThread.start();
    }

    /**
     * Formats as two-digit year through seconds followed by the zone text in parentheses. Any
     * colon, such as one in an offset like +09:00, is removed so the result can serve as a folder
     * name.
     */
    private String getFilenameTime(Date date) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyMMddHHmmss(zzzz)");
        return sdfTime.format(date).replace(":","");
    }
}
