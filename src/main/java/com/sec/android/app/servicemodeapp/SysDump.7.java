package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class SysDump extends Activity implements View.OnTouchListener {
    private static final boolean isQcom;
    private String sysdump_time;
    private AlertDialog.Builder builder;
    private Button mTcpDump;
    private byte[] buf = new byte[1024];
    private String TCPDUMP_INTERFACE = "any";
    private Button mToggleRampdumpState;
    private Button mToggleUploadModeState;

    private static int iRamdumpMode;

    /**
     * DumpType is only logged; the copy is the same for every type.
     */
    public boolean WriteToSDcard(String SourceFile, String TargetFile,
                                 final String DumpType) {
        Log.i("SysDump", "write to sdcard DumpType : " + DumpType);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(SourceFile);
            fos = new FileOutputStream(TargetFile);
            int readLen = 0;
            // Copies in chunks of up to buf.length (1024) bytes until read returns -1 at end of
            // file.
            while ((readLen = fis.read(buf)) > -1) {
                fos.write(buf, 0, readLen);
            }
            fos.flush();
            // True only when every chunk was written and flushed. Any exception falls through to
            // return false.
            return true;
        } catch (FileNotFoundException fnfe) {
            Log.e("SysDump", "fnfe : " + fnfe.getMessage());
            System.err.println("// Exception from");
            Log.d("SysDump", "FileNotFoundException : "
                    + Log.getStackTraceString(fnfe));
        } catch (Exception e) {
            Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
        } finally {
            if (fos != null) {
                try {
                    // Sync runs before close so the copied bytes reach storage. It sits in
                    // finally, so it also runs after a failed copy, which may leave a partial
                    // target file.
                    fos.getFD().sync();
                } catch (Exception e) {
                    Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
                }
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.d("SysDump", "Exception : " + Log.getStackTraceString(e));
                }
            }
        }
        return false;
    }

    /**
     * Maps the debug-level string to iRamdumpMode 0, 1 or 2 and the matching button label.
     * "Unknown" and unparsable input both give mode 0.
     */
    private void getDebugLevel(String value) {
        Log.i("SysDump", "getDebugLevel  : " + value);
        if (value.equals("Unknown")) {
            iRamdumpMode = 0;
            mToggleRampdumpState.setText("Debug Level Disabled/LOW");
        } else {
            // Overwritten whenever parsing succeeds. A parsed value that matches none of the three
            // codes leaves iRamdumpMode and the label unchanged.
            int intRampdumpMode =0xffffffff;;
            try {
                // Skips a two-character prefix, then parses the rest as hex; "0x494D" parses to
                // 0x494D.
                intRampdumpMode = Integer.parseInt(value.substring(2), 16);
            } catch (java.lang.NumberFormatException ne) {
                        iRamdumpMode = 0;
                    mToggleRampdumpState.setText("Debug Level Unknown");
                    return;
            }
            if (intRampdumpMode == 0x4F4C) {
                iRamdumpMode = 0;
                mToggleRampdumpState.setText("Debug Level Disabled/LOW");
            } else if (intRampdumpMode == 0x494D) {
                iRamdumpMode = 1;
                mToggleRampdumpState.setText("Debug Level Enabled/MID");
            } else if (intRampdumpMode == 0x4948) {
                iRamdumpMode = 2;
                mToggleRampdumpState.setText("Debug Level Enabled/HIGH");
            }
        }
    }

    private void getUploadModeState(String value) {
        Log.i("SysDump", "uploadModeState  : " + value);

        int intRampdumpMode =0xffffffff;
        try {
            // Same hex parse as getDebugLevel. Only 0x0 and 0x05 change the label; any other value
            // leaves it as it was.
            intRampdumpMode = Integer.parseInt(value.substring(2), 16);
        } catch (java.lang.NumberFormatException ne) {
                mToggleUploadModeState.setText("Upload Mode Disabled");
                return;
        }
        if (intRampdumpMode == 0x0 ) {
            mToggleUploadModeState.setText("Upload Mode Disabled");
        } else if (intRampdumpMode == 0x05) {
            mToggleUploadModeState.setText("Upload Mode Enabled");
        }
    }

    private String readOneLine(String fname) {
        BufferedReader br = null;
        String line = null;
        try {
            try {
                // Returns the first line trimmed, or "" for an empty file or any read error; never
                // null.
                br = new BufferedReader(new FileReader(fname), 8096);
                line = br.readLine();
                if (line == null) {
                    line = "";
                }
                return line.trim();
            } catch (FileNotFoundException e) {
                Log.e("SysDump", "FileNotFoundException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("SysDump", "IOException");
                e.printStackTrace();
            }
        } finally {
            if (br != null) {
                try { br.close(); } catch (IOException e) {
                    Log.e("SysDump", "IOException");
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an exception, when line is still null.
        if (line == null) {
            line = "";
        }

        return line;
    }

    private void RamdumpMode(int mode) {
        // Writing through DataOutputStream into a ByteArrayOutputStream does not raise
        // IOException, so the empty catches only satisfy the checked signature.
        ByteArrayOutputStream bufOs = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bufOs);
        try {
            // The packet is five bytes: one byte, one byte, a big-endian short, then the mode
            // byte. The short value 5 equals that total length.
            os.writeByte(0x07);
            os.writeByte(0x0a);
            os.writeShort(5);
            os.writeByte(mode);
        } catch (IOException e) {
        } finally {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
        // The request's completion is delivered as message what 1007 on mHandler.
        invokeOemRilRequestRaw(bufOs.toByteArray(), mHandler.obtainMessage(1007));
    }

    private void createSilentLogBootQcomFile() {
        File enableSilentLogFile;
        try {
            enableSilentLogFile  = new File("mnt/sdcard/SilentLogFromBootQcom");
            Toast.makeText(this, R.string.enabled_silentlog, Toast.LENGTH_SHORT).show();
            PrintWriter p = new PrintWriter(enableSilentLogFile);
            p.println("1");
            p.close();
        } catch (IOException e) {
            Log.e("SysDump", "exceptions : " + e.toString());
        }
    }

    private void setGnssLogging(boolean stat){
        Log.d("SysDump", "setGnssLogging(" + stat + ")");
        if (stat){
            // These exact values are what isGnssLoggingOn compares against.
            SystemProperties.set("dev.gnss.silentlogging", "ON");
        }else{
            SystemProperties.set("dev.gnss.silentlogging", "OFF");
        }
    }

    private void copyGnssLogs() {
        File gpsFolder = new File("/data/vendor/gps");
        String SD_PATH = Environment.getExternalStorageDirectory().getPath();
        String path = SD_PATH+"/log";
        File newFolder = new File(path+"/gnss");

        // Creates log/gnss under external storage, including log if it is absent.
        if(!newFolder.exists()) {
            newFolder.mkdirs();
        }

        // +++ copy Raw Data
        File rawDataFolder = new File("/data/vendor/gps/log");
        // Raw data is copied into the gnss folder itself, not into a subfolder of it.
        if (rawDataFolder.exists()) {
            copyDirectory(rawDataFolder, newFolder);
        }

        // +++ copy Log Files
        if(gpsFolder.isDirectory()){
            String[] children = gpsFolder.list();

            if (children != null && children.length > 0) {
                for(int i=0; i<children.length; i++){
                    try {
                        // readAttributes follows symbolic links by default, so a link to a regular
                        // file is copied too. Subdirectories are skipped here.
                        if (Files.readAttributes(
                                Paths.get(new File(gpsFolder, children[i]).getAbsolutePath()),
                                BasicFileAttributes.class).isRegularFile()) {
                            String prefixName = "";
                            // Only rawbinlog.out files get a time prefix, giving each copy a
                            // distinct name. All other files keep their original name.
                            if(children[i].contains("rawbinlog.out")) {
                                prefixName = getTimeToString() + "-";
                            }
                            copyDirectory(new File(gpsFolder, children[i]), new File(newFolder, prefixName+children[i]));
                        } else {
                            Log.d("SysDump", "File.isRegularFile() is false."+children[i].toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void copySensorhubLogs() {
        File sensorLog = new File("/data/vendor/log/w_sensorhub");
        String SD_PATH = Environment.getExternalStorageDirectory().getPath();
        String path = SD_PATH+"/log/w_sensorhub";
        File newFolder = new File(path);

        copyDirectory(sensorLog, newFolder);
    }

    private void deleteGnssLogs() {
        File file = new File("/vendor/etc/gnss/deleteLogCommands");
        try {
            if(!file.exists()) {
                Log.d("SysDump", " file doesn't exist : " + "/vendor/etc/gnss/deleteLogCommands");
                return;
            }
        } catch(SecurityException e) {
            Log.w("SysDump", " could not access file : " + "/vendor/etc/gnss/deleteLogCommands");
            return;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while((line = br.readLine()) != null) {
                // An empty line ends processing; commands after it are never run. Each non-empty
                // line is executed as a shell command.
                if ("".equals(line)) break;
                DoShellCmd(line);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isQcomGnss(){
        // True only on a Qcom platform whose gpsd service property is unset or empty.
        return (isQcom && "".equals(SystemProperties.get("init.svc.gpsd", "")));
    }

    private boolean isGnssLoggingOn(){
        File file = new File("/data/vendor/gps/silentGnssLogging");
        // Logging counts as on if either the property reads "ON" or the marker file exists.
        return "ON".equals(SystemProperties.get("dev.gnss.silentlogging", "OFF")) || file.exists();
    }

    public void doTCPDump() {
        // The button text's suffix is the state: START opens the setup dialogs, STOP ends the
        // capture. Any other text does nothing.
        if (mTcpDump.getText().toString().endsWith("START")) {
            final List<String> InterfaceNames = new ArrayList<String>();
            String[] StrTcpdumpMode = new String[] { "Default (snap 2k bytes)",
                    "Throughput test (128 bytes)" };

            try {
                Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                while (eni != null && eni.hasMoreElements()) {
                    if (eni != null) {
                        NetworkInterface Interface = eni.nextElement();
                        // Only interfaces that are up are offered. If enumeration throws, the list
                        // stays empty and only "any" is shown.
                        if (Interface.isUp()) {
                            InterfaceNames.add(Interface.getDisplayName());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("SysDump", e.toString());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText inputsnap = new EditText(this);

            builder.setView(inputsnap);
            builder.setSingleChoiceItems(StrTcpdumpMode, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            inputsnap.setText(StrTcpdumpMode[which]);
                            // The mode property is set as soon as an item is chosen, before either
                            // OK is pressed.
                            if (which == 1) {
                                SystemProperties.set("net.tcpdump.mode", "perf");
                            } else {
                                SystemProperties.set("net.tcpdump.mode", "default");
                            }
                        }
                    });
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        final String StrSnapMode = inputsnap.getText().toString().trim();

                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.e("SysDump", "tcpdump snampmode : " + StrSnapMode);
                            // Index 0 is always "any", followed by the up interfaces; two up
                            // interfaces give three entries.
                            String[] StrInterfaceNames = new String[InterfaceNames.size() + 1];
                            StrInterfaceNames[0] = "any";
                            for (int i = 0; i < InterfaceNames.size(); i++) {
                                StrInterfaceNames[i + 1] = InterfaceNames.get(i);
                            }
                            AlertDialog.Builder interfaceBuilder = new AlertDialog.Builder(
                                    SysDump.this);
                            final EditText input = new EditText(SysDump.this);
                            interfaceBuilder.setView(input);
                            interfaceBuilder.setSingleChoiceItems(StrInterfaceNames,
                                    -1, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            input.setText(StrInterfaceNames[which]);
                                        }
                                    });
                            interfaceBuilder.setPositiveButton("OK ",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            TCPDUMP_INTERFACE = input.getText().toString().trim();

                                            // An empty choice starts nothing and resets the mode
                                            // that was already set by the first dialog.
                                            if (TCPDUMP_INTERFACE.isEmpty()) {
                                                ResultMessage("Please choose Interface");
                                                SystemProperties.set("net.tcpdump.mode", "default");
                                            } else {
                                                startStopWiFiTcpdump(true, TCPDUMP_INTERFACE);
                                            }
                                        }
                                    });
                            interfaceBuilder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Cancel also resets the mode chosen in the first
                                            // dialog.
                                            SystemProperties.set("net.tcpdump.mode", "default");
                                        }
                                    });
                            interfaceBuilder.show();
                        }
                    });
            builder.show();
        } else if (mTcpDump.getText().toString().endsWith("STOP")) {
            startStopWiFiTcpdump(false, null);
            ResultMessage("TCP DUMP OK.");
            mTcpDump.setText("TCP DUMP START");
            // The mode is reset after every stop, so the next start begins from default.
            SystemProperties.set("net.tcpdump.mode", "default");
        }
    }

    private void mif_dump() {
        // Does nothing on non-Qcom platforms.
        if (isQcom) {
            File mifDumpLocation = new File("/data/log/ipc_logging");
            // Every log is appended to one file named after sysdump_time. A repeat run with the
            // same time adds to the existing file.
            String mif_dump = mifDumpLocation + "/ipc_log_" +  sysdump_time + ".log";
            File mifDebugLocation = new File("/sys/kernel/debug/ipc_logging/.");
            // A missing or unlistable debug directory returns before the output directory is
            // created.
            if (!mifDebugLocation.exists()) return;

            File[] mifFiles = mifDebugLocation.listFiles();
            if(mifFiles ==  null) return;

            if(!mifDumpLocation.exists()) mifDumpLocation.mkdir();

            for(File x : mifFiles) {
                // Each block is wrapped in begin and end markers naming its source. With &&, a
                // failed step skips the rest of that block.
                String cmd = "echo ---------- Beginning Log: " + x.getName() + " >> " + mif_dump;
                cmd += " && cat /sys/kernel/debug/ipc_logging/" + x.getName() + "/log >> " + mif_dump;
                cmd += " && echo ---------- End Log >> " + mif_dump;
                ExecuteShellCmd(cmd);
            }
        }
    }
}
