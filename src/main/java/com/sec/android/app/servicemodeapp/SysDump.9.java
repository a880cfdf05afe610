package com.sec.android.app.servicemodeapp;

import LibOTPSecurity.OTPSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class SysDump extends Activity implements View.OnTouchListener {
    public String mCurrentRemoteRunningItem = null;
    public boolean mIsRemoteMode = false; // change completion messge to notification in test mode for run it on remote

    private ProgressDialog progressDialog;

    private Button mToggleSecLog;
	private Button mTcpDump;
    private Button mCPRamLogging;

    private String sysdump_time;
    private int bindservice_flag = 0;

    private void showOTPAlertDialogForAuth()
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);

        alert.setTitle("OTP Authentication");
        SecureRandom random = new SecureRandom();
        StringBuilder randomKey = new StringBuilder();
        // Each character is one base-36 digit (0-9 or a-z), so the key has 36^5 = 60,466,176
        // possible values. A new key is drawn every time the dialog is built.
        for (int i = 0; i < 5; i++) {
            randomKey.append(Character.forDigit(random.nextInt(Character.MAX_RADIX), Character.MAX_RADIX));
        }
        final String key = randomKey.toString();
        
        alert.setMessage("Key : " + key);

        alert.setView(input);

        alert.setPositiveButton("OK ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String val = input.getText().toString().trim();
                OTPSecurity otpCheck = new OTPSecurity();
                if(otpCheck.CheckOTP(val, key))
                {
                    // OTP authentication is enabled.
                    // Write the status file.
                    writeOTPAuthStatus("true".getBytes());
                    ResultMessage("OTP Authentication enabled!");
                }
                else
                {
                    ResultMessage("OTP Authentication Failed!");
                }
            }
        });

        // Cancelling writes nothing, so any earlier status file stays as it was.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        Log.e("SysDump", "Showing alertDialogOTP");
        alert.show();
    }

    private void writeOTPAuthStatus(byte[] contents)
    {
        FileOutputStream fos = null;
        try {
             // This constructor truncates the file, so it ends up holding exactly the given bytes,
             // which getOTPAuthStatus compares against "true".
             fos = new FileOutputStream("/efs/sec_efs/.otp_auth");
            fos.write(contents);
        } catch (IOException e) {
            // Ignore IOException
            Log.d("SysDump", "writeOTPAuthStatus file writing error");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d("SysDump", "writeOTPAuthStatus close error");
                }
            }
        }
    }

    private boolean getOTPAuthStatus()
    {
        FileInputStream fis = null;
        byte buffer[] = new byte[1024];
        int numBytes = 0;
        try
        {
            // Opens a file for reading.
            fis = new FileInputStream("/efs/sec_efs/.otp_auth");
            // Read the file in buffer.
            numBytes = fis.read(buffer);
        }
        catch(IOException e)
        {
            Log.d("SysDump", "getOTPAuthStatus file read error");
        }
        finally
        {
            if (fis != null){
                try
                { fis.close(); }
                catch(IOException e)
                { Log.d("SysDump", "getOTPAuthStatus close error"); }
            }
        }

        if(numBytes > 0)
        {
            // File exists. Check the contents.
            String s = new String(buffer);
            if("true".equals(s.trim()))
            { return true; }
            else
            { return false; }
        }

        return false;
    }

    private void saveLog(String src, String dest) {
        String Log_Path = null;

        if(new File(src).exists()) {
            Log_Path = dest;
            Log.i("SysDump", "getSprOmadmLogs - save log to: " + Log_Path);
            WriteToSDcard(src, Log_Path, "SPR_OMADM");
        }
        else
        {
            Log.i("SysDump", "getSprOmadmLogs - log does not exist: " + src);
        }
    }

    private void getSprOmadmLogs() {
        // String concatenation turns a null sysdump_time into "null.log".
        final String suffix = sysdump_time + ".log";

        // Only the first of the two log directories that exists is copied; both are never copied.
        if(new File("/data/data/com.samsung.syncservice/omadm_logs").exists()) {
            saveLog("/data/data/com.samsung.syncservice/omadm_logs" + "/SprintDM.log", "/data/log/spr_omadm_sdm_" + suffix);
            saveLog("/data/data/com.samsung.syncservice/omadm_logs" + "/SprintSyncMLSvc.log", "/data/log/spr_omadm_syncservice_" + suffix);
            saveLog("/data/data/com.samsung.syncservice/omadm_logs" + "/WbXml.log", "/data/log/spr_omadm_syncml_" + suffix);
        } else if(new File("/data/data/com.sec.omadmspr/omadm_logs").exists()) {
            saveLog("/data/data/com.sec.omadmspr/omadm_logs" + "/OmadmSpr.log", "/data/log/spr_omadm_" + suffix);
            saveLog("/data/data/com.sec.omadmspr/omadm_logs" + "/Syncml.log", "/data/log/spr_omadm_syncml_" + suffix);
        } else {
            Log.i("SysDump", "getSprOmadmLogs - omadm logs are not available.");
        }

        // Database copies use a ".db" name instead of the ".log" suffix.
        saveLog("data/data/com.android.providers.telephony/databases/telephony.db", "/data/log/spr_telephony_" + sysdump_time + ".db");
        saveLog("/carrier/chameleon.xml", "/data/log/spr_chameleon_" + suffix);
        saveLog("/carrier/properties.db", "/data/log/spr_chameleon_properties_" + sysdump_time + ".db");
    }

    private void getEncodedChameleonXml() {
        final String suffix = sysdump_time + ".log";

        // A missing or unreadable file yields an empty string, and the output file is still
        // written.
        String chameleon = readFromFile("/carrier/chameleon.xml");
        // Base64.DEFAULT wraps output at 76 characters per line and ends it with a newline.
        byte[] encoded = Base64.encode(chameleon.getBytes(), Base64.DEFAULT);
        writeToFile("/data/log/spr_chameleon_" + suffix, new String(encoded));
    }

    private String readFromFile(String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                StandardCharsets.UTF_8))) {
            String line = br.readLine();
            while (line != null) {
                // readLine drops line terminators and none are added back, so "a\nb" becomes "ab".
                sb.append(line);
                line = br.readLine();
            }
        } catch (IOException ex) {
            // Ignore IOException.
        }
        return sb.toString();
    }

    private boolean writeToFile(String path, String contents) {
        boolean result = false;

        File directory = new File(new File(path).getParent());
        if (!directory.exists()) {
            directory.mkdir();
        }

        // False is returned if the file cannot be opened for writing.
        try (FileOutputStream fout = new FileOutputStream(path)) {
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(fout,
                    StandardCharsets.UTF_8))) {
                writer.write(contents);
                result = true;
            }
        } catch (IOException e) {
            // empty
        }

        return result;
    }

    private void sendTcpdumpStopEvent()
    {
        String tcpdump = String.valueOf(SystemProperties.get("net.tcpdumping"));
        // A stop is sent if either the button label or the system property says a capture is
        // running.
        if( mTcpDump.getText().toString().endsWith("STOP") || tcpdump.equals("On")){
            Log.d("SysDump", "::sendTcpdumpStopEvent");
            startStopWiFiTcpdump(false, null);
            // The label change is queued on the main looper, so it runs on the UI thread even when
            // this method is called from another thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTcpDump.setText("TCP DUMP START");
                }
            }, 0);
        }
    }

    // open SEAndroid proc node and copy to /data/log.
    private boolean getSEAndroidLogs() {
        boolean check = false;
        String logFileTo = "/data/log/avc_msg_" + sysdump_time + ".log";

        // Returns false when the kernel node is absent.
        if (new File("/proc/avc_msg").exists()) {
            Log.i("SysDump", "getSEAndroidLogs : get SEAndroid logs to " + logFileTo);
            check = WriteToSDcard("/proc/avc_msg", logFileTo, "SEAndroid");
        } else {
            Log.i("SysDump", "getSEAndroidLogs : kernel node is not exist");
        }
        return check;
    }

    // open TSP proc node and copy to /data/log.
    private boolean getTSPLogs() {
        boolean check = false;
        String logFileTo = "/data/log/tsp_msg_" + sysdump_time + ".log";

        if (new File("/proc/tsp_msg").exists()) {
            Log.i("SysDump", "getTSPLogs : get TSP logs to " + logFileTo);
            check = WriteToSDcard("/proc/tsp_msg", logFileTo, "TSP");
        } else {
            Log.i("SysDump", "getTSPLogs : kernel node is not exist");
        }
        return check;
    }

    // copy tsp_sponge_log proc node to /data/log
    private boolean getTSPSpongeLogs() {
        boolean check = false;
        String logFileTo = "/data/log/tsp_sponge_log_" + sysdump_time + ".log";

        if (new File("/proc/tsp_sponge_log").exists()) {
            Log.i("SysDump", "getTSPSpongeLogs : get TSP Sponge logs to " + logFileTo);
            check = WriteToSDcard("/proc/tsp_sponge_log", logFileTo, "TSP SPONGE");
        } else {
            Log.i("SysDump", "getTSPSpongeLogs : kernel node is not exist");
        }
        return check;
    }

    private boolean getSwitchableLogProperty() {
        boolean r = false;
        // An unset property defaults to "0", which counts as disabled; only "1" counts as enabled.
        String propSecLevel = SystemProperties.get("persist.log.seclevel", "0");

        r = "1".equals(propSecLevel);
        return r;
    }

    // toggle the switchable log level and check that the property took effect
    private void toggleSwitchableLogProperty() {
        boolean expectedResult = !getSwitchableLogProperty();
        boolean actualResult;
        int retry = 0;

        SystemProperties.set("persist.log.seclevel", expectedResult ? "1" : "0");
        actualResult = getSwitchableLogProperty();

        // Up to three rechecks 100 ms apart give the property about 300 ms to read back.
        while (actualResult != expectedResult && retry < 3) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // empty
            }
            actualResult = getSwitchableLogProperty();
            ++retry;
        }

        // The label changes only when the new value was confirmed; the toast reports either
        // outcome.
        if (actualResult == expectedResult) {
            mToggleSecLog.setText(actualResult ? R.string.switchable_log_enabled
                    : R.string.switchable_log_disabled);
        }

        Toast toast = Toast.makeText(this,
                (actualResult == expectedResult) ? R.string.switchable_log_toggled
                        : R.string.switchable_log_failed,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    private void displayDialog() {
        // Show Dialog
        DialogFragment alertdialog = AlertDialogFragment.newInstance(R.string.debug_level);
        alertdialog.show(getFragmentManager(), "dialog");
    }

    // force upload mode dialog
    private void displayUploadDialog() {
        DialogFragment alertdialog = AlertUploadModeFragment.newInstance(R.string.upload_state);
        alertdialog.show(getFragmentManager(), "dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent i)  {
        Log.i("SysDump", "onActivityResult: requestCode = " + requestCode);

        // Request codes 10 and 11 match startActivityForResult calls. chooseSilentLog uses 0,
        // which falls into the final branch.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                    if (!checkMdlogProperty()) {
                        diagMdlog(i);
                    }
            }
        } else if  (requestCode == 11 )  {
            if (resultCode == RESULT_OK)  {
                Log.i("SysDump", "SPRD_SILENTLOG_REQUEST Done ");
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The 2 s wait runs on a worker thread so the UI thread is not blocked
                            // before message 1006 is sent.
                            Thread.sleep(2000);
                            mHandler.sendEmptyMessage(1006);
                        }catch(Exception e)
                        {
                            Log.e("SysDump", "exceptoin : " + e.toString());
                        }
                    }
                }).start();
            }
        } else {
            if (i != null && i.getAction().equals("volte")) {
                Message msg = mHandler.obtainMessage(1004, "volte");
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(1004);
            }
        }
    }

    private void chooseSilentLog() {
        Intent i = new Intent(this, SilentLogOption.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(i, 0);
    }

    private void chooseSprdLog() {
        Log.i("SysDump","chooseSprdLog()");
        Intent i = new Intent(this, SilentLogSprdOption.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(i, 11);
    }

	private void chooseCPRamLogging() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.cp_ram_logging_title).setMessage(R.string.cp_ram_logging_noti);
        builder.setPositiveButton(R.string.cp_ram_logging_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String state = String.valueOf(SystemProperties.get("ro.boot.cp_reserved_mem"));
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                String reason;
                // The label is set to the state the device will have after the reboot: on becomes
                // cpmem_off, anything else becomes cpmem_on.
                if ("on".equalsIgnoreCase(state)) {
                    mCPRamLogging.setText(R.string.cp_ram_logging_off);
                    reason = "cpmem_off";
                } else {
                    mCPRamLogging.setText(R.string.cp_ram_logging_on);
                    reason = "cpmem_on";
                }
                pm.reboot(reason);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cp_ram_logging_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setResult(Activity.RESULT_CANCELED);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void showProgressDialogForDebugLevel(String level) {
        String mSetLevel = "Setting Debug level to " + level + "...Reboot";
        showProgressDialog(mSetLevel);
    }

    private void doRebootNSave(String debuglevel) {
        // For example, "0x4f4c" gives the reboot reason "debug0x4f4c".
        String reason = "debug" + debuglevel;
        Log.i("SysDump", "Set debug: " + reason);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only these three levels set a RamdumpMode. Any other level reboots without changing it.
        if("0x4f4c".equals(debuglevel)) {
            RamdumpMode(0);
        } else if("0x494d".equals(debuglevel)) {
            RamdumpMode(1);
        } else if("0x4948".equals(debuglevel)) {
            RamdumpMode(2);
        }
        pm.reboot(reason);
    }

    // reboot with the force upload setting
    private void doRebootNSaveforFU(String upload) {
        // For example, "1" gives the reboot reason "forceupload1".
        String reason = "forceupload" + upload;
        Log.i("SysDump", "Set debug: " + reason);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        pm.reboot(reason);
    }

    public static boolean ExternalSDcardMounted() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else {
            // Any other state, including read-only, counts as not mounted
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    @Override
    public void onDestroy() {
        Log.i("SysDump", "onDestroy()");

        unbindService(mSecPhoneServiceConnection);
        // The connection is cleared and the flag reset after unbinding.
        mSecPhoneServiceConnection = null;
        bindservice_flag = 0;
        hideProgressDialog();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
        unregisterRemoteController();
    }

    private boolean showProgressDialog(String msg) {
        Log.i("SysDump", "showProgressDialog()");
        // No dialog is shown while the activity is finishing; false tells the caller so.
        if (isFinishing()) {
            Log.i("SysDump", "isFinishing()");
            return false;
        }
        // One dialog is reused until hideProgressDialog clears it; the next call then builds a
        // fresh one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(SysDump.this);
        }
        try {
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            setDialogToCenter(progressDialog);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.show();
        } catch (WindowManager.BadTokenException ex) {
            // A dead window token is only logged, and true is still returned.
            Log.d("SysDump", "BadTokenException");
        }
        return true;
    }

    private boolean hideProgressDialog() {
        Log.i("SysDump", "hideProgressDialog()");
        if (progressDialog == null) {
            return false;
        }
        try {
            if (progressDialog.isShowing()) {
                if (progressDialog != null
                        && progressDialog.getWindow() != null) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The reference is dropped even if dismiss throws, so a broken dialog is not reused.
            progressDialog = null;
        }
        return true;
    }

    private void setDialogToCenter(Dialog dialog) {
        // An unset property reads as 0, so gravity is changed only on devices whose first API
        // level is above 28.
        if(SystemProperties.getInt("ro.product.first_api_level", 0) <= 28) {
            return;
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    private boolean isMSM7x27() {
        boolean is7x27 = false;
        String strChipName = SystemProperties.get("ro.chipname", "NONE");
        // Falls back from ro.chipname to ro.product.board; the match ignores case.
        if ("NONE".equalsIgnoreCase(strChipName)) {
            strChipName = SystemProperties.get("ro.product.board", "NONE");
        }

        if ( "7x27".equalsIgnoreCase(strChipName)){
            is7x27 =true;
        }
        return is7x27;
    }

    private boolean isQCTBFamily() {
        boolean isQCTBFamily = false;

        String qctChipFamily[] = {"qcom", "MSM8974", "MSM8974PRO", "APQ8084", "MSM8916", "MSM8996", "MSM8976", "MSM8952", "MSM8953", "MSM8998", "SDM845"};
        String chip = SystemProperties.get("ro.hardware", "NONE");

        // Falls back from ro.hardware to ro.chipname. The generic "qcom" entry matches a hardware
        // name, and the others match specific chip names, all ignoring case.
        if("NONE".equalsIgnoreCase(chip)) {
            chip = SystemProperties.get("ro.chipname", "NONE");
        }

        for(int i = 0; i < qctChipFamily.length; i++) {
            if(qctChipFamily[i].equalsIgnoreCase(chip)) {
                isQCTBFamily = true;
                break;
            }
        }

        return isQCTBFamily;
    }

    private boolean isExistDumpZipFile(String filename) {
        File sdRoot = new File(Environment.getExternalStorageDirectory().getPath()+"/log");
        String fileroot = Environment.getExternalStorageDirectory().getPath()+"/log";
        // In remote mode the zip sits in a per-run subfolder. isSafeDumpZipFilePath builds the
        // same path and must stay in step with this.
        if (mIsRemoteMode && mCurrentRemoteRunningItem != null) {
            fileroot = fileroot + "/log_" + SystemProperties.get("ro.build.PDA", "NONE") + "_" + getTimeToString();
        }
        File dir = new File(fileroot);
        // Outside remote mode sdRoot and dir are the same folder.
        if(sdRoot.exists() && dir.exists() && new File(dir+"/"+filename+".zip").exists()){
            return true;
        }
        return false;
    }

    private boolean isSafeDumpZipFilePath(String filename) {
        String fileroot = Environment.getExternalStorageDirectory().getPath()+"/log";
        if (mIsRemoteMode && mCurrentRemoteRunningItem != null) {
            fileroot = fileroot + "/log_" + SystemProperties.get("ro.build.PDA", "NONE") + "_" + getTimeToString();
        }
        File dir = new File(fileroot);
        File file = new File(dir + "/" + filename + ".zip");
        String canonicalPath;
        String absolutePath;
        try {
            // getCanonicalPath resolves ".." and symbolic links while getAbsolutePath does not. A
            // filename of "../a" gives an absolute path ending "log/../a.zip" but a canonical one
            // ending "/a.zip", so the two strings differ and the name is rejected.
            canonicalPath = file.getCanonicalPath();
            absolutePath = file.getAbsolutePath();
            Log.i("SysDump", "isSafeDumpZipFilePath: canonicalPath: "+canonicalPath);
            Log.i("SysDump", "isSafeDumpZipFilePath: absolutePath: "+absolutePath);
        } catch (IOException e) {
            e.printStackTrace();
            // A path that cannot be resolved is rejected rather than allowed.
            return false;
        }
        // a differing canonical path means the name escapes the log directory
        if(!(canonicalPath.equals(absolutePath))){
            Log.e("SysDump", "isSafeDumpZipFilePath: path traversal");
            return false;
        }
        return true;
    }
}
