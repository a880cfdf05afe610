package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SysDump extends Activity implements View.OnTouchListener {
    private AlertDialog.Builder builder;
    private String TCPDUMP_INTERFACE = "any";
    private static int iCPPopupUIState = 2;
    /**
     * Read once, when the class loads, and trimmed so that surrounding whitespace does not defeat
     * the "KOREA" comparison below.
     */
    private static String mCountryCode = SystemProperties.get("ro.csc.country_code", "Unknown").trim();
    String day;
    String hour;
    String min;
    String month;

    private enum DumpSink {
        DUMPSINK_USB("USB", "0"),
        DUMPSINK_BOOTDEV("Boot device", "1112818774"),
        DUMPSINK_SELECT("Select mode", "1696941176"),
        INVALID_VALUE("Unknown", "-1");
        
        private String intValue = "";
        private String text = "";

        private static DumpSink getEnum(String str) {
            for (DumpSink de : values()) {
                // A null str throws NullPointerException here. A value that matches no constant
                // maps to INVALID_VALUE.
                if (str.equals(de.getValue())) {
                    return de;
                }
            }
            return INVALID_VALUE;
        }

        private DumpSink(String str, String str2) {
            this.text = str;
            this.intValue = str2;
        }

        private String getText() {
            return this.text;
        }

        private String getValue() {
            return this.intValue;
        }

        private String getHexValue() {
            // Each hex string is the same number as its decimal value, e.g. 1112818774 =
            // 0x42544456. A value added to the enum without a matching branch here reports
            // "Unknown".
            if (this.intValue.equals("0")) {
                return "0x0";
            }
            if (this.intValue.equals("1112818774")) {
                return "0x42544456";
            }
            if (this.intValue.equals("1696941176")) {
                return "0x65254478";
            }
            return "Unknown";
        }
    }

    public static class AlertDialogFragment extends DialogFragment {
        public static AlertDialogFragment newInstance(int title) {
            AlertDialogFragment frag = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override // android.app.DialogFragment
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title is a string resource id. It is read from the arguments so it is still
            // available after the fragment is recreated.
            int title = getArguments().getInt("title");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title).setMessage("Choose DEBUG LEVEL");
            builder.setPositiveButton("LOW", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((SysDump) AlertDialogFragment.this.getActivity()).doRebootNSave("0x4f4c");
                    ((SysDump) AlertDialogFragment.this.getActivity()).showProgressDialogForDebugLevel("LOW");
                    AlertDialogFragment.this.dismiss();
                }
            });
            builder.setNeutralButton("MID", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((SysDump) AlertDialogFragment.this.getActivity()).doRebootNSave("0x494d");
                    ((SysDump) AlertDialogFragment.this.getActivity()).showProgressDialogForDebugLevel("MID");
                    AlertDialogFragment.this.dismiss();
                }
            });
            // HIGH is not offered on Korean user builds
            if (!"KOREA".equals(SysDump.mCountryCode) || !"user".equals(Build.TYPE)) {
                builder.setNegativeButton("HIGH", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((SysDump) AlertDialogFragment.this.getActivity()).doRebootNSave("0x4948");
                        ((SysDump) AlertDialogFragment.this.getActivity()).showProgressDialogForDebugLevel("HIGH");
                        AlertDialogFragment.this.dismiss();
                    }
                });
            }
            return builder.create();
        }
    }

    public static class AlertUploadModeFragment extends DialogFragment {
        public static AlertUploadModeFragment newInstance(int title) {
            AlertUploadModeFragment frag = new AlertUploadModeFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override // android.app.DialogFragment
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title).setMessage("Choose Upload Mode State");
            builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((SysDump) AlertUploadModeFragment.this.getActivity()).doRebootNSaveforFU("0x5");
                    ((SysDump) AlertUploadModeFragment.this.getActivity()).showProgressDialogForDebugLevel("ENABLE");
                    AlertUploadModeFragment.this.dismiss();
                }
            });
            builder.setNeutralButton("Disable", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ((SysDump) AlertUploadModeFragment.this.getActivity()).doRebootNSaveforFU("0x0");
                    ((SysDump) AlertUploadModeFragment.this.getActivity()).showProgressDialogForDebugLevel("DISABLE");
                    AlertUploadModeFragment.this.dismiss();
                }
            });
            return builder.create();
        }
    }

    private class OemCommands {
        // Packet: main command, sub command, total length (short), then payload
        byte[] StartSysDumpData(int cmd) {
            // Builds a packet with main command 7 and sub command cmd. Commands 18, 23 and 27 add
            // one payload byte (length 5). Commands 1, 2, 3 and 9 add a timestamp. Command 21 adds
            // the interface name. Every other command sends the header alone (length 4).
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeByte(7);
                dos.writeByte(cmd);
                Log.d("SysDump", "cmd : " + cmd);
                if (cmd == 1 || cmd == 2 || cmd == 9 || cmd == 3) {
                    // The length field counts the 4-byte header as well as the payload. Here 4
                    // header bytes plus month, day, hour and min give 8, so the length must change
                    // whenever the payload changes.
                    dos.writeShort(8);
                    // month, day, hour and min must be set to numeric strings before this call. A
                    // null or non-numeric value throws NumberFormatException, which the
                    // IOException handler does not catch. writeByte keeps only the low 8 bits of
                    // each value.
                    dos.writeByte(Integer.parseInt(SysDump.this.month));
                    dos.writeByte(Integer.parseInt(SysDump.this.day));
                    dos.writeByte(Integer.parseInt(SysDump.this.hour));
                    dos.writeByte(Integer.parseInt(SysDump.this.min));
                    Log.d("SysDump", "dos.writeByte(8)");
                } else {
                    if (cmd == 18) {
                        dos.writeShort(5);
                        dos.writeByte(0);
                    } else if (cmd == 21) {
                        byte[] b_interface = SysDump.this.TCPDUMP_INTERFACE.getBytes();
                        Log.d("SysDump", "dos.writeByte length: " + Integer.toString(b_interface.length));
                        // The length uses the encoded byte count, not the character count. The
                        // default "any" gives 3 bytes, so the length is 4 + 3 = 7.
                        dos.writeShort(4 + b_interface.length);
                        for (int i = 0; i < b_interface.length; i++) {
                            dos.writeByte(b_interface[i]);
                        }
                    } else if (cmd != 23) {
                        if (cmd != 27) {
                            Log.d("SysDump", "dos.writeByte(4)");
                            dos.writeShort(4);
                        } else {
                            dos.writeShort(5);
                            // iCPPopupUIState starts at 2, which sends payload 1. Any other state
                            // sends 2.
                            if (SysDump.iCPPopupUIState == 2) {
                                dos.writeByte(1);
                            } else {
                                dos.writeByte(2);
                            }
                        }
                    } else {
                        Log.d("SysDump", "OEM_MODEM_FORCE_CRASH_EXIT by user");
                        dos.writeShort(5);
                        dos.writeByte(0);
                    }
                }
            } catch (IOException e) {
                Log.d("SysDump", "IOException in getServMQueryData!!!");
                // Callers get null instead of a partial packet and must check for it.
                return null;
            }
            return baos.toByteArray();
        }

        byte[] StartSilentData(boolean bStart) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // Main command 17, sub command 64, length 5 with one payload byte. Starting sends
                // 0 and stopping sends 1.
                dos.writeByte(17);
                dos.writeByte(64);
                Log.d("SysDump", "cmd : 64");
                Log.d("SysDump", "dos.writeByte(5)");
                dos.writeShort(5);
                if (bStart) {
                    dos.writeByte(0);
                } else {
                    dos.writeByte(1);
                }
            } catch (IOException e) {
                Log.d("SysDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return baos.toByteArray();
        }

        byte[] StartSilentDataSPRD(boolean bStart) {
            ByteArrayOutputStream mByteArrayOutputstream = new ByteArrayOutputStream();
            DataOutputStream mDataOutputStream = new DataOutputStream(mByteArrayOutputstream);
            Log.i("SysDump", "SendData_Silentlog_CP2 mode is " + bStart);
            try {
                // Length 8 counts the 4-byte header plus four payload bytes: 4, 1, a start or stop
                // code (6 or 20), then 0.
                mDataOutputStream.writeByte(1);
                mDataOutputStream.writeByte(1);
                mDataOutputStream.writeShort(8);
                mDataOutputStream.writeByte(4);
                mDataOutputStream.writeByte(1);
                if (bStart) {
                    mDataOutputStream.writeByte(6);
                } else {
                    mDataOutputStream.writeByte(20);
                }
                mDataOutputStream.writeByte(0);
            } catch (IOException e) {
                Log.d("SysDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return mByteArrayOutputstream.toByteArray();
        }
    }

    private static class MediaScanCompletedListner implements MediaScannerConnection.OnScanCompletedListener {
        @Override // android.media.MediaScannerConnection.OnScanCompletedListener
        public void onScanCompleted(String path, Uri uri) {
            Log.i("SysDump", "onScanCompleted");
        }
    }
}
