/*
 * Provides a test screen that switches the serial (UART) path between modem and application
 * processor and sends dual-mode change requests to a bound phone service. UART changes go out as a
 * broadcast carrying "+CPUART" or "+APUART", after which the current path is reread from a text
 * file and shown on the radio group. Dual-mode buttons build a five-byte packet in OemCommands and
 * send it through mServiceMessenger, with mSvcModeMessenger as replyTo. Replies come back to
 * mHandler, which shows a toast. The service binding is started in onCreate and released in
 * onDestroy.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class PhoneUtil_TD extends Activity {
    /**
     * Wraps mHandler so the service can send replies back to this activity; it is attached as
     * replyTo on every outgoing request.
     */
    private Messenger mSvcModeMessenger;
    private OemCommands mOem = null;
    /**
     * Set only while the service is connected; null before binding completes and after
     * disconnection, in which case requests are dropped.
     */
    private Messenger mServiceMessenger = null;
    private TextView mResultText;
    private RadioGroup mUartRadioGroup;

    /**
     * Receives service replies. A reply whose what is 1011, the code requests are created with,
     * shows "DUAL MODE CHANGED", and any other code shows "Nothing updated!".
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1011: // EVENT_DUAL_MODE_DONE
                    LtUtil.log_i("PhoneUtil_TD", "mHandler", "Got EVENT_DUAL_MODE_DONE");
                    display(1);
                    break;

                default:
                    display(0);
            }
        }
    };

    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LtUtil.log_d("PhoneUtil_TD", "onServiceConnected", "onServiceConnected()");
            mServiceMessenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            LtUtil.log_d("PhoneUtil_TD", "onServiceDisconnected", "onServiceDisconnected()");
            mServiceMessenger = null;
        }
    };

    /**
     * Used briefly for each of the two buttons in turn, so after onCreate it holds the testmode_on
     * button.
     */
    private Button mdualmodeON;

    public PhoneUtil_TD() {
        super();

        // mHandler is a field initializer, so it already exists when this line runs.
        mSvcModeMessenger = new Messenger(mHandler);
    }

    /**
     * A flag other than 0 or 1 shows nothing.
     */
    public void display(int flag) {
        if (flag == 0)
            Toast.makeText(this, "Nothing updated!", Toast.LENGTH_SHORT).show();
        else if (flag == 1)
            Toast.makeText(this, "DUAL MODE CHANGED", Toast.LENGTH_SHORT).show();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneutil_td);

        LtUtil.log_i("PhoneUtil_TD", "onCreate", "onCreate()");

        // Must be found before getCurrentUARTPath runs below, because that method calls check on
        // this group.
        mUartRadioGroup = (RadioGroup)findViewById(R.id.uart);
        // listeners
        mUartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice broadcasts the new path and then rereads the file, which may check
                // the radio again to match what was written.
                if (checkedId == R.id.uart_modem) {
                    try {
                        changeUartPath("+CPUART");
                        LtUtil.log_i("PhoneUtil_TD", "onCreate", "SWITCH_TO_CP_UART");
                    } catch (Exception e) {
                        LtUtil.log_i("PhoneUtil_TD", "onCreate", "Exception! UART to Modem");
                        e.printStackTrace();
                    }

                } else if (checkedId == R.id.uart_pda) {
                    try {
                        changeUartPath("+APUART");
                        LtUtil.log_i("PhoneUtil_TD", "onCreate", "SWITCH_TO_AP_UART");
                    } catch (Exception e) {
                        LtUtil.log_i("PhoneUtil_TD", "onCreate", "Exception! UART to PDA");
                        e.printStackTrace();
                    }
                }
            }
        });

        mResultText = (TextView)findViewById(R.id.result);
        // SystemProperties.get returns an empty string for an unset key, so a missing property
        // falls through to "test is not ok".
        if ("true".equals(SystemProperties.get("persist.radio.master.testmode")))
            mResultText.setText("Auto mode change off");
        else if ("false".equals(SystemProperties.get("persist.radio.master.testmode")))
            mResultText.setText("Auto mode change on");
        else
            mResultText.setText("test is not ok");

        mdualmodeON = (Button)findViewById(R.id.button_testmode_off);
        mdualmodeON.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LtUtil.log_i("PhoneUtil_TD", "onClick", "dualmode on ");
                // Builds the packet [12, 14, 0, 5, 2]; the other button differs only in the last
                // byte (3).
                SendData(12, 14, 2);
            }
        });

        mdualmodeON = (Button)findViewById(R.id.button_testmode_on);
        mdualmodeON.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LtUtil.log_i("PhoneUtil_TD", "onClick", "dualmode off ");
                SendData(12, 14, 3);

            }
        });

        // Sets the radio group to the path stored on disk, with no pause before reading.
        getCurrentUARTPath(0);
        runFtClient();
        // Created before any button can be clicked, because SendData dereferences mOem.
        mOem = new OemCommands();
        connectToRilService();
    }

    @Override
    public void onDestroy() {
        // Setting the field to null afterwards keeps a repeated call from unbinding twice.
        if (mSecPhoneServiceConnection != null) {
            unbindService(mSecPhoneServiceConnection);
            mSecPhoneServiceConnection = null;
        }
        super.onDestroy();
    }

    private void runFtClient() {
        LtUtil.log_i("PhoneUtil_TD", "runFtClient", "send ACTION_REQUEST_START_FTCLIENT");
        Intent intent = new Intent("com.sec.factory.entry.REQUEST_FTCLIENT_START");
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        sendBroadcast(intent);
    }

    /**
     * Returns the trimmed first line of the file, or "AP" if the file is missing, empty or
     * unreadable. "CP" and "AP" (any case) check the matching radio button. Any other text leaves
     * the radio unchanged and is returned as read. For example, a file holding " cp " checks
     * uart_modem and returns "cp".
     */
    private String getCurrentUARTPath(int sleepTime) {
        LtUtil.log_i("PhoneUtil_TD", "getCurrentUARTPath", "getCurrentUARTStatus : " + sleepTime);
        String sUartPath = null;

        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }

        // A relative path, resolved against the process working directory.
        String nowFilePath = "data/misc/radio/uart.txt";
        LtUtil.log_i("PhoneUtil_TD", "getCurrentUARTPath", "FILE PATH : " + nowFilePath);

        BufferedReader bufferedReader = null;

        try {

            bufferedReader = new BufferedReader(new FileReader(nowFilePath));

            String input_string = bufferedReader.readLine();

            if (input_string != null)
                sUartPath = input_string.trim();
        } catch (Exception e) {
            LtUtil.log_i("PhoneUtil_TD", "getCurrentUARTPath", "Exception! While Buffer Read");
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                LtUtil.log_i("PhoneUtil_TD", "getCurrentUARTPath", "Exception! While Buffer Closed");
                e.printStackTrace();
            }
        }

        if (sUartPath != null) {
            if (sUartPath.equalsIgnoreCase("CP")) {
                LtUtil.log_i("PhoneUtil_TD", "getCurrentUARTPath", "getCurrentUARTStatus : CP");
                mUartRadioGroup.check(R.id.uart_modem);
            } else if (sUartPath.equalsIgnoreCase("AP")) {
                LtUtil.log_i("PhoneUtil_TD", "getCurrentUARTPath", "getCurrentUARTStatus : AP");
                mUartRadioGroup.check(R.id.uart_pda);
            }
        } else {
            LtUtil.log_i("PhoneUtil_TD", "getCurrentUARTPath", "path == null");
            mUartRadioGroup.check(R.id.uart_pda);
            // Missing data is reported as "AP" so callers always get a non-null value.
            sUartPath = "AP";

        }
        return sUartPath;
    }

    /* Change UART path (to AT Handler) */
    private void changeUartPath(String uart) {
        Intent intent = new Intent();
        intent.setAction("com.sec.factory.aporiented.athandler.AtUartswit.SetUartPath");
        intent.putExtra("PATH", uart);
        sendBroadcast(intent);
        // Rereads the stored path after a 500 ms pause on the calling thread, which here is the UI
        // thread.
        getCurrentUARTPath(500);
    }

    /** OEM RIL Command for dual mode change */
    private static class OemCommands {

        /**
         * Writes bytes in order: request, subCommand, a big-endian short of 5, then num. The 5
         * equals the full packet size (1 + 1 + 2 + 1 bytes). Each int is cut to its low byte.
         */
        byte[] sendDualModeValue(int request, int subCommand, int num) {
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            DataOutputStream dataIos = new DataOutputStream(byteArray);

            try {

                dataIos.writeByte(request);

                dataIos.writeByte(subCommand);

                dataIos.writeShort(5); // length

                dataIos.writeByte(num);

            } catch (IOException ex) {
                LtUtil.log_d("PhoneUtil_TD", "getServMEnterData",
                        "IOException in getServMQueryData!!!");
                // Writing to an in-memory stream is not expected to fail, but a null return is
                // handled by SendData.
                return null;
            }

            return byteArray.toByteArray();
        }

    }

    private void connectToRilService() {

        LtUtil.log_d("PhoneUtil_TD", "connectToRilService", "connect To Ril service");
        Intent serviceIntent = new Intent();
        // Binds by explicit package and class name; BIND_AUTO_CREATE starts the service if it is
        // not running.
        serviceIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        bindService(serviceIntent, mSecPhoneServiceConnection, BIND_AUTO_CREATE);
    }

    private void SendData(int request, int sub, int value) {

        // A null result is only logged and nothing is sent.
        byte[] data = mOem.sendDualModeValue(request, sub, value);
        if (data == null) {
            LtUtil.log_i("PhoneUtil_TD", "SendData", " err - data is NULL");
        } else {
            LtUtil.log_i("PhoneUtil_TD", "SendData", "data : "
                    + Arrays.toString(data));
            // The reply message is made with what = 1011, so mHandler treats a reply carrying that
            // code as success.
            invokeOemRilRequestRaw(data, mHandler.obtainMessage(1011));

        }
    }

    private void invokeOemRilRequestRaw(byte[] data, Message response) {
        // getData creates an empty Bundle if the message has none, so the request bytes can be
        // stored under "request".
        Bundle dataActual = response.getData();

        dataActual.putByteArray("request", data);
        response.setData(dataActual);
        response.replyTo = mSvcModeMessenger;
        // The service may not be bound yet
        if (mServiceMessenger == null) {
            LtUtil.log_i("PhoneUtil_TD", "invokeOemRilRequestRaw", "mServiceMessenger is null");
            return;
        }
        try {
            mServiceMessenger.send(response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
