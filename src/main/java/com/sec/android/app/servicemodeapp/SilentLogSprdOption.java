/*
 * Lets the user pick one of three SPRD silent-log modes and sends the matching raw request to a
 * bound phone service. Each resume binds to the service through a Messenger and shows a
 * single-choice dialog. Tapping an item builds an eight-byte request in OemCommands and sends it
 * with mHandler as the reply target. It also shows a progress dialog and starts a two-second timer
 * thread. The timer's message closes both dialogs and finishes with RESULT_OK. Cancelling the
 * choice finishes with RESULT_CANCELED, and onDestroy dismisses the dialogs and unbinds.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SilentLogSprdOption extends Activity {
    private ProgressDialog progressDialog = null;
    private OemCommands mOem = null;
    private AlertDialog alert;

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh OemCommands and a new bind happen on every resume, while the dialog is guarded
        // against being built twice.
        mOem = new OemCommands();
        connectToRilService();
        chooseSilentLogOption();
    }

    public void onDestroy() {
        Log.i("SilentLogSprdOption", "onDestroy()");

        hideProgressDialog();
        hideSilentLogOption();

        // Nulling the connection after unbinding keeps a second onDestroy pass from unbinding
        // again.
        if (mSecPhoneServiceConnection != null) {
            unbindService(mSecPhoneServiceConnection);
            mSecPhoneServiceConnection = null;
        }

        super.onDestroy();
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1009 is the what code that SendData stamps on the outgoing request, so a service
                // reply to it is only logged.
                case 1009:
                    Log.i("SilentLogSprdOption", "SendData_Silentlog_CP2 Success");
                    break;
                // 1004 comes only from the delay thread in chooseSilentLogOption, so the activity
                // closes after the delay whether or not a 1009 reply has arrived.
                case 1004:
                    hideProgressDialog();
                    hideSilentLogOption();
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private Messenger mServiceMessenger = null;
    /**
     * Passed as replyTo on each request so the service answers into mHandler.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("SilentLogSprdOption", "onServiceConnected()");
            mServiceMessenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.i("SilentLogSprdOption", "onServiceDisconnected()");
            // With the messenger cleared, later requests are dropped by the null check in
            // invokeOemRilRequestRaw.
            mServiceMessenger = null;
        }
    };

    private void chooseSilentLogOption() {
        // alert stays set until hideSilentLogOption clears it, so repeated resumes do not stack
        // dialogs.
        if (alert != null) {
            Log.i("SilentLogSprdOption", "chooseSilentLogOption() : Choose Dialog is already created");
            return;
        }
        final String items[] = {"ARMLOG", "DSP", "ARM+DSP"};
        AlertDialog.Builder ab = new AlertDialog.Builder(SilentLogSprdOption.this);

        ab.setTitle("Choose SPRD Log");
        // -1 preselects nothing. The item index maps to mode index plus one, for example tapping
        // "DSP" (index 1) sends mode 2.
        ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* whichButton: on the array, start with 0 */
                Log.i("SilentLogSprdOption", "Sprd log start now! ");
                switch (whichButton) {
                    case 0:
                        SendData(1);
                        break;
                    case 1:
                        SendData(2);
                        break;
                    case 2:
                        SendData(3);
                        break;
                    default:
                        break;
                }
                Log.i("SilentLogSprdOption", "progress dialog show");
                showProgressDialog("Wait...");
                // The sleep runs off the UI thread, and the handler brings the dismissal and
                // finish back onto the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            mHandler.sendEmptyMessage(1004);
                        } catch (Exception e) {
                            Log.e("SilentLogSprdOption", "exceptoin : " + e.toString());
                        }
                    }
                }).start();
            }
        });
        // Fires when the choice dialog is dismissed with back or an outside touch, without picking
        // an item.
        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        alert = ab.create();
        alert.show();
    }

    private boolean showProgressDialog(String msg) {
        Log.i("SilentLogSprdOption", "showProgressDialog()");
        // Showing a dialog on a finishing activity is skipped, and false tells the caller nothing
        // was shown.
        if (isFinishing()) {
            Log.i("SilentLogSprdOption", "isFinishing()");
            return false;
        }
        // The instance is reused until hideProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        try {
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.d("SilentLogSprdOption", "BadTokenException");
        }
        return true;
    }

    private boolean hideProgressDialog() {
        Log.i("SilentLogSprdOption", "hideProgressDialog()");
        if (progressDialog == null) {
            return false;
        }
        try {
            // Dismiss is attempted only while the dialog is visible with a window. The finally
            // block nulls the field even if dismiss throws, so the next show builds a new dialog.
            if (progressDialog.isShowing() && progressDialog.getWindow() != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressDialog = null;
        }
        return true;
    }

    private boolean hideSilentLogOption() { 
        Log.i("SilentLogSprdOption", "hideSilentLogOption()");
        if (alert == null) {
            return false;
        }
        try {
            // Clearing alert in finally lets chooseSilentLogOption create a new dialog on a later
            // resume.
            if (alert.isShowing() && alert.getWindow() != null) {
                alert.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            alert = null;
        }
        return true;
    }

    private void connectToRilService() {
        Log.i("SilentLogSprdOption", "connect To Ril service");
        Intent serviceIntent = new Intent();
        // Binding is asynchronous, so mServiceMessenger stays null until onServiceConnected runs.
        serviceIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        bindService(serviceIntent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void SendData(int mode) {
        // A null result comes only from an IOException while building the bytes.
        byte[] data = mOem.StartSilentDataSPRD(mode);
        if (data == null) {
            Log.i("SilentLogSprdOption", "SendData err - data is NULL");
            return;
        }
        invokeOemRilRequestRaw(data, mHandler.obtainMessage(1009));
    }

    private void invokeOemRilRequestRaw(byte[] data, Message msg) {
        // The raw request travels in the message bundle under the key "request".
        Bundle bundle = msg.getData();
        bundle.putByteArray("request", data);
        msg.setData(bundle);
        msg.replyTo = mSvcModeMessenger;
        // If the user taps before the connection completes, the request is dropped with only a log
        // line.
        if (mServiceMessenger == null) {
            Log.i("SilentLogSprdOption", "mServiceMessenger is null");
            return;
        }

        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static class OemCommands {
        byte[] StartSilentDataSPRD(int mode) {
            // DataOutputStream writes big-endian, so writeShort emits two bytes, high byte first.
            ByteArrayOutputStream byteArrayOutputData = new ByteArrayOutputStream();
            DataOutputStream outputData = new DataOutputStream(byteArrayOutputData);

            Log.i("SilentLogSprdOption", "SendData_Silentlog_CP2 mode is " + mode);

            try {
                outputData.writeByte(0x01);
                outputData.writeByte(0x01);
                outputData.writeShort(0x0008);
                outputData.writeByte(0x04);
                outputData.writeByte(0x01);
                // Only the seventh byte depends on mode. Mode 2 yields 01 01 00 08 04 01 07 00,
                // and any mode other than 1 to 3 gets 0x43.
                if (mode == 1) {
                    outputData.writeByte(0x06);
                } else if (mode == 2) {
                    outputData.writeByte(0x07);
                } else if (mode == 3) {
                    outputData.writeByte(0x08);
                } else {
                    outputData.writeByte(0x43);
                }
                outputData.writeByte(0x00);

            } catch (IOException ie) {
                Log.i("SilentLogSprdOption", "IOException in getServMQueryData!!!");
                return null;
            }
            return byteArrayOutputData.toByteArray();
        }
    }
}
