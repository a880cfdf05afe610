package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class SysDump extends Activity implements View.OnTouchListener {
    private static final boolean isShipBuild;
    public static Context mContext;
    private String sysdump_time;
    private String outFile;
    private Button mMdlog;

    private enum DumpSink {
        DUMPSINK_USB("USB", "0"),
        DUMPSINK_BOOTDEV("Boot device", "1112818774"),
        DUMPSINK_SELECT("Select mode", "1696941176"),
        INVALID_VALUE("Unknown", "-1");

        private String text = "";
        private String intValue = "";

        private DumpSink(String text, String intValue) {
            this.text = text;
            this.intValue = intValue;
        }

        private String getText() {
            return text;
        }

        private String getValue() {
            return intValue;
        }

        private static DumpSink getEnum(String value) {
            for (DumpSink sink : values()) {
                if (value.equals(sink.getValue())) {
                    return sink;
                }
            }
            return INVALID_VALUE;
        }

        private String getHexValue() {
            if (intValue.equals("0")) {
                return "0x0";
            }
            if (intValue.equals("1112818774")) {
                return "0x42544456";
            }
            if (intValue.equals("1696941176")) {
                return "0x65254478";
            }
            return "Unknown";
        }
    }

    private void getBluetoothLog() {
        File orginalPathCfa = new File("/data/misc/bluetooth/logs/btsnoop_hci.log");
        File orginalPathCfa2 = new File("/data/misc/bluetooth/logs/btsnoop_hci.log.last");
        File orginalPathRealTime = new File("/data/misc/bluetooth/logs/bcm_bt_rt.log");
        File orginalPathRealTime2 = new File("/data/misc/bluetooth/logs/bcm_bt_rt.log.last");
        File orginalPathDbfw = new File("/data/misc/bluetooth/logs/bcm_bt_dbg.log");
        File orginalPathDbfw2 = new File("/data/misc/bluetooth/logs/bcm_bt_dbg.log.last");
        File orginalPathCritical = new File("/data/misc/bluetooth/logs/bcm_bt_critical.log");
        File orginalPathCritical2 = new File("/data/misc/bluetooth/logs/bcm_bt_critical.log.last");
        File filesBT = new File("/data/log/bluetooth");

        File orginalPhonePathCfa = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/btsnoop_hci_phone.log");
        File orginalPhonePathCfa2 = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/btsnoop_hci_phone.log.last");
        File orginalPhonePathUart = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/[BT]msm_serial_hs.log");
        File orginalPhonePathUart2 = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/[BT]msm_serial_hs.log.old");
        File orginalPhonePathQc = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/[BT]samsung_uart.log");
        File orginalPhonePathQc2 = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/[BT]samsung_uart.log.old");

        File orginalPathCrash = new File("/data/misc/bluetooth/logs/[BT]coredump.log");
        File orginalPathCrash2 = new File("/data/misc/bluetooth/logs/[BT]coredump.log.old");
        File orginalPathScoLog = new File("/data/misc/bluetooth/logs/scodump.log");
        File orginalPathScoLog2 = new File("/data/misc/bluetooth/logs/scodump.log.old");

        if (filesBT.exists() || filesBT.mkdir()) {
            if(orginalPathCfa.exists()) {
                Log.d("SysDump","btsnoop_hci.log exists!! ");
                outFile = "/data/log/bluetooth/btsnoop_hci_" + sysdump_time + ".cfa";
                WriteToSDcard("/data/misc/bluetooth/logs/btsnoop_hci.log",
                        outFile, "btsnoop_hci.log");
            } else {
                Log.d("SysDump","btsnoop_hci.log Not exists!");
            }
            if(orginalPathCfa2.exists()) {
                Log.d("SysDump","btsnoop_hci.log.last exists!! ");
                outFile = "/data/log/bluetooth/btsnoop_hci_" + sysdump_time + "_old.cfa";
                WriteToSDcard("/data/misc/bluetooth/logs/btsnoop_hci.log.last",
                        outFile, "btsnoop_hci.log.last");
            }
            if(orginalPathRealTime.exists()) {
                Log.d("SysDump","bcm_bt_rt.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]realtime_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_rt.log",
                        outFile, "bcm_bt_rt.log");
            }
            if(orginalPathRealTime2.exists()) {
                Log.d("SysDump","bcm_bt_rt.log.last exists!! ");
                outFile = "/data/log/bluetooth/[BT]realtime_" + sysdump_time + "_old.log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_rt.log.last",
                        outFile, "bcm_bt_rt.log.last");
            }
            if(orginalPathDbfw.exists()) {
                Log.d("SysDump","bcm_bt_dbg.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]dbfwplus_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_dbg.log",
                        outFile, "bcm_bt_dbg.log");
            }
            if(orginalPathDbfw2.exists()) {
                Log.d("SysDump","bcm_bt_dbg.log.last exists!! ");
                outFile = "/data/log/bluetooth/[BT]dbfwplus_" + sysdump_time + "_old.log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_dbg.log.last",
                        outFile, "bcm_bt_dbg.log.last");
            }
            if(orginalPathCritical.exists()) {
                Log.d("SysDump","bcm_bt_critical.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]critical_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_critical.log",
                        outFile, "bcm_bt_critical.log");
            }
            if(orginalPathCritical2.exists()) {
                Log.d("SysDump","bcm_bt_critical.log.last exists!! ");
                outFile = "/data/log/bluetooth/[BT]critical_" + sysdump_time + "_old.log";
                WriteToSDcard("/data/misc/bluetooth/logs/bcm_bt_critical.log.last",
                        outFile, "bcm_bt_critical.log.last");
            }
            if(orginalPhonePathCfa.exists()) {
                Log.d("SysDump","btsnoop_hci_phone.log exists!! ");
                outFile = "/data/log/bluetooth/btsnoop_hci_phone_" + sysdump_time + ".cfa";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/btsnoop_hci_phone.log",
                        outFile, "btsnoop_hci_phone.log");
                DoShellCmd("rm " + orginalPhonePathCfa.getPath());
            }
            if(orginalPhonePathCfa2.exists()) {
                Log.d("SysDump","btsnoop_hci_phone.log.last exists!! ");
                outFile = "/data/log/bluetooth/btsnoop_hci_phone_" + sysdump_time + "_old.cfa";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/btsnoop_hci_phone.log.last",
                        outFile, "btsnoop_hci_phone.log.last");
                DoShellCmd("rm " + orginalPhonePathCfa2.getPath());
            }
            if(orginalPhonePathUart.exists()) {
                Log.d("SysDump","[BT]msm_serial_hs.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]msm_serial_hs_" + sysdump_time + ".log";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/[BT]msm_serial_hs.log",
                        outFile, "[BT]msm_serial_hs.log");
            }
            if(orginalPhonePathUart2.exists()) {
                Log.d("SysDump","[BT]msm_serial_hs.log.old exists!! ");
                outFile = "/data/log/bluetooth/[BT]msm_serial_hs_" + sysdump_time + ".log.old";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/[BT]msm_serial_hs.log.old",
                        outFile, "[BT]msm_serial_hs.log.old");
            }
            if(orginalPhonePathQc.exists()) {
                Log.d("SysDump","[BT]samsung_uart.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]samsung_uart_" + sysdump_time + ".log";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/[BT]samsung_uart.log",
                        outFile, "[BT]samsung_uart.log");
            }
            if(orginalPhonePathQc2.exists()) {
                Log.d("SysDump","[BT]samsung_uart.log.old exists!! ");
                outFile = "/data/log/bluetooth/[BT]samsung_uart_" + sysdump_time + ".log.old";
                WriteToSDcard(Environment.getExternalStorageDirectory() +
                        "/Android/data/[BT]samsung_uart.log.old",
                        outFile, "[BT]samsung_uart.log.old");
            }
            if(orginalPathCrash.exists()) {
                Log.d("SysDump","[BT]coredump.log exists!! ");
                outFile = "/data/log/bluetooth/[BT]coredump_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/[BT]coredump.log",
                        outFile, "[BT]coredump.log");
            }
            if(orginalPathCrash2.exists()) {
                Log.d("SysDump","[BT]coredump.log.old exists!! ");
                outFile = "/data/log/bluetooth/[BT]coredump_" + sysdump_time + ".log.old";
                WriteToSDcard("/data/misc/bluetooth/logs/[BT]coredump.log.old",
                        outFile, "[BT]coredump.log.old");
            }
            if(orginalPathScoLog.exists()) {
                Log.d("SysDump","scodump_log exists!!");
                outFile = "/data/log/bluetooth/[BT]scodump_" + sysdump_time + ".log";
                WriteToSDcard("/data/misc/bluetooth/logs/scodump.log",
                        outFile, "scodump.log");
            }
            if(orginalPathScoLog2.exists()) {
                Log.d("SysDump","scodump_log_old exists!!");
                outFile = "/data/log/bluetooth/[BT]scodump_" + sysdump_time + "_old.log";
                WriteToSDcard("/data/misc/bluetooth/logs/scodump.log.old",
                        outFile, "scodump.log.old");
            }
        }
    }

    private static void waitForDumpstate(int timeoutSecs) {
        for (int i = 0; i < timeoutSecs; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            //check both compact_dump and dumpstate
            if ("stopped".equals(SystemProperties.get("init.svc.compact_dump", "stopped"))
                    && "stopped".equals(SystemProperties.get("init.svc.dumpstate","stopped"))) {
                break;
            }
        }
    }

    private File getMediaDumpFile(int type) {
        File logFolder = new File("/data/log");
        String fileHeader = type + "_MediaDbDump_";
        try {
            Arrays.stream(logFolder
                    .listFiles((file) -> file.getName().startsWith(fileHeader)))
                    .sorted(Comparator.reverseOrder())
                    .skip(2)
                    .forEach(File::delete);
        } catch (NullPointerException e) {
            Log.e("SysDump", "Can't delete old media dump file", e);
        }

        return new File(logFolder, fileHeader + System.currentTimeMillis() + ".zip");
    }

    private void updateAndRebootDumpSink(DumpSink dumpSink) {
        String dumpSinkHex = dumpSink.getHexValue();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        pm.reboot("dump_sink" + dumpSinkHex);
    }

    private AlertDialog getAlertDialogForDumpSink() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Dump Sink");
        alert.setMessage("Choose one. This also enables Upload Mode.");
        alert.setNeutralButton("USB", (dialog, which) -> {
            updateAndRebootDumpSink(DumpSink.DUMPSINK_USB);
            dialog.dismiss();
        });

        alert.setPositiveButton("Boot Device", (dialog, which) -> {
            updateAndRebootDumpSink(DumpSink.DUMPSINK_BOOTDEV);
            dialog.dismiss();
        });

        alert.setNegativeButton("Select mode", (dialog, which) -> {
            updateAndRebootDumpSink(DumpSink.DUMPSINK_SELECT);
            dialog.dismiss();
        });

        AlertDialog dialogForDumpSink = alert.create();
        return dialogForDumpSink;
    }

    public int getMarlinDumpEnable() {
        return Settings.Secure.getInt(getContentResolver(), "is_marlin_dump_enable", 0);
    }

    public void setMarlinDumpEnable(int enable) {
        Settings.Secure.putInt(getContentResolver(), "is_marlin_dump_enable", enable);
    }

    public void setIsRunningDumpstate(boolean dumpstateStarted) {
        Log.i("SysDump", "setIsRunningDumpstate : " + dumpstateStarted);
        SystemProperties.set("sys.isdumpstaterunning", Boolean.toString(dumpstateStarted));
        SharedPreferences sPref = mContext.getSharedPreferences("DUMP_TIME", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        if (dumpstateStarted) {
            ed.putLong("START_TIME", System.currentTimeMillis());
        } else {
            ed.clear();
        }
        ed.apply();
    }

    private boolean isRunningDumpstate() {
        boolean dumpstateStarted = Boolean.parseBoolean(SystemProperties.get("sys.isdumpstaterunning", "false"));
        if (dumpstateStarted) {
            SharedPreferences sPref = mContext.getSharedPreferences("DUMP_TIME", Context.MODE_PRIVATE);
            if (sPref != null) {
                long dumpstarttime = sPref.getLong("START_TIME", 0);
                long currenttime = System.currentTimeMillis();
                long diff = currenttime - dumpstarttime;
                if (diff > 1000*60*10) {
                    Log.i("SysDump", "isRunningDumpstate, reset");
                    setIsRunningDumpstate(false);
                    dumpstateStarted = false ;
                }
            }
        }
        Log.i("SysDump", "isRunningDumpstate : " + dumpstateStarted);
        return dumpstateStarted;
    }

    private void startStopWiFiTcpdump(final boolean startTcpDump, final String netInf) {
        new Thread() {
            public void run() {
                LocalSocket socketTcpDump = null;

                try {
                    final String socketName = "/data/misc/.tcpdump_socket";
                    socketTcpDump = new LocalSocket();

                    LocalSocketAddress address = new LocalSocketAddress(socketName,
                            LocalSocketAddress.Namespace.FILESYSTEM);

                    socketTcpDump.connect(address);
                    DataInputStream din = new DataInputStream(socketTcpDump.getInputStream());
                    DataOutputStream dout = new DataOutputStream(socketTcpDump.getOutputStream());

                    if (startTcpDump)
                        dout.write(netInf.getBytes());
                    else
                        dout.write("stop".getBytes());
                    dout.flush();

                    while (true) {
                        byte[] buff = new byte[2];
                        int nread = din.read(buff);
                        if (nread == 0)
                            continue;
                        else if (nread == -1) {
                            Log.e("SysDump", "din.read() error");
                            break;
                        } else {
                            String msg = new String(buff);
                            Log.d("SysDump", "Received Msg : " + msg);
                            Message msgH = new Message();
                            msgH.what = 1029;
                            if ("OK".equals(msg)) {
                                if (startTcpDump) {
                                    msgH.obj = 0;
                                    mHandler.sendMessage(msgH);
                                } else {
                                    msgH.obj = 1;
                                    mHandler.sendMessage(msgH);
                                }
                            } else {
                                msgH.obj = 2;
                                mHandler.sendMessage(msgH);
                            }
                            break;
                        }
                    }
                } catch (IOException ex) {
                    Log.e("SysDump", "Exception occurred: " + ex.toString());
                } finally {
                    if (socketTcpDump != null) {
                        try {
                            Log.e("SysDump", "Socket Closed.");
                            socketTcpDump.close();
                        } catch (IOException ex) {
                            Log.e("SysDump", "Exception occurred: " + ex.toString());
                        }
                    }
                }
            }
        }.start();
    }

    private boolean checkForNoAuthority(final int type) {
        boolean isCommercialVersion = false;
        File ffw = new File("/efs/sec_efs/.ffw");
        isCommercialVersion = ffw.exists();
        Log.d("SysDump", "is commercial version ? : " + isCommercialVersion);
        if ((isCommercialVersion || type != 1) && isShipBuild) {
            boolean otpAuth = getOTPAuthStatus();
            Log.d("SysDump", "otpAuth : " + otpAuth);
            if (!otpAuth) {
                Log.e("SysDump", "It's commercial version and no Authentication");
                Toast.makeText(mContext,
                        "This menu is not allowed for commercial version. You can activate this menu after OTP Authentication enabled",
                        Toast.LENGTH_LONG).show();
                return true;
            }
            Log.d("SysDump", "It's commercial version and Authentication");
        } else {
            Log.d("SysDump", "It's no commercial version");
        }
        return false;
    }

    private boolean checkForNoAuthorityForGnss() {
        boolean isCommercialVersion = false;
        File ffw = new File("/efs/sec_efs/.ffw");
        isCommercialVersion = ffw.exists();
        Log.d("SysDump", "is commercial version ? : " + isCommercialVersion);
        if (isCommercialVersion && isShipBuild) {
            boolean otpAuth = getOTPAuthStatus();
            Log.d("SysDump", "otpAuth : " + otpAuth);
            if (!otpAuth) {
                Log.e("SysDump", "It's commercial version and no Authentication");
                Toast.makeText(mContext,
                        "GNSS logging is not allowed for commercial version. You can activate this menu after OTP Authentication enabled. Normal silent logging will "
                                + "work now.",
                        Toast.LENGTH_LONG).show();
                return true;
            }
            Log.d("SysDump", "It's commercial version and Authentication");
        } else {
            Log.d("SysDump", "It's no commercial version");
        }
        return false;
    }
    private AlertDialog.Builder builder;

    private void chooseDiagMdlogOption() {
        Intent intent = new Intent(this,DiagMdlogOption.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, 10);
    }

    public void updateMdlogButton() {
        if(checkMdlogProperty() == true){
            mMdlog.setText("mdlog klog: On");
        }else{
            mMdlog.setText("mdlog klog: Off");
        }
    }

    public boolean checkMdlogProperty() {
        if (String.valueOf(SystemProperties.get("sys.mdlogproperty")).equalsIgnoreCase("On")) {
            return true;
        }
        return false;
    }

    public void diagMdlog(Intent data) {
        Log.i("SysDump", "diagMdlog() diag_mb: " + data.getStringExtra("diag_mb") + "mask_file: " + data.getStringExtra("mask_file"));
        String maskFile =  getString(R.string.mdlog_default).equals(data.getStringExtra("mask_file"))
                ? "" : " -f " + data.getStringExtra("mask_file");
        final String shell_cmd_mdlog = "/system/bin/diag_mdlog -s " + data.getStringExtra("diag_mb")
                + maskFile;
        final String shell_cmd_logcat = "/system/bin/log_logcat -s " + data.getStringExtra("diag_mb");

        SystemProperties.set("sys.mdlogproperty", "On");

        Thread do_diag_mdlog = new Thread(new Runnable() {
            @Override
            public void run() {
                DoShellCmd(shell_cmd_mdlog);
                mHandler.sendEmptyMessage(1025);
            }
        });
        Thread do_log_logcat = new Thread(new Runnable() {
            @Override
            public void run() {
                DoShellCmd(shell_cmd_logcat);
                mHandler.sendEmptyMessage(1027);
            }
        });
        new File("/sdcard/log/cp/silent_logs/").mkdirs();

        showProgressDialog("Wait...");
        Log.i("SysDump", "starting diag_mdlog");
        do_diag_mdlog.start();
        Log.i("SysDump", "starting log_logcat");
        do_log_logcat.start();
        Log.i("SysDump", "starting klog");
        SystemProperties.set("ctl.start", "klog");
        mMdlog.setText("mdlog klog: On");

        // Need to hide progress dialog after 5s.
        new Thread(new Runnable() {
            @Override
            public void run(){
                try{
                    Thread.sleep(5000);
                    hideProgressDialog();
                }catch(InterruptedException e){
                    Log.e("SysDump","exceptoin : " + e.toString());
                }
            }
        }).start();
    }

    private void checkOtpAuthExpires() {
        File authFile = new File("/efs/sec_efs/.otp_auth");
        if(isShipBuild && authFile.exists()) {
            long lastModified = authFile.lastModified();
            Calendar lastModifiedCal = Calendar.getInstance();
            lastModifiedCal.setTimeInMillis(lastModified);

            Calendar expires = Calendar.getInstance();
            expires.set(lastModifiedCal.get(Calendar.YEAR), lastModifiedCal.get(Calendar.MONTH) + 1, lastModifiedCal.get(Calendar.DATE));
            Calendar current = Calendar.getInstance();

            Log.d("SysDump", "lastModified : " + lastModifiedCal);
            Log.d("SysDump", "expires : " + expires);
            Log.d("SysDump", "current : " + current);

            boolean isValid = expires.before(current);
            if(isValid) {
                Log.d("SysDump", "Expires!!");
                authFile.delete();
            } else {
                Log.d("SysDump", "Not Expires Yet.");
            }
        }
    }
}
