/*
 * Lets the user switch the UART between the modem (CP) and the application processor (AP), and
 * pick a dual-mode option: auto, SGLTE or CSFB. A UART change is broadcast as an intent, after
 * which the current path is read back from a status file. A mode change is packed by OemCommands
 * into a 5-byte request and sent through a Messenger to a bound phone service, whose replies land
 * in mHandler and show a toast. onCreate attaches the listeners, shows the current state,
 * broadcasts an FTClient start, creates mOem and only then binds the service. mServiceMessenger
 * stays null until onServiceConnected runs.
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class PhoneUtil_SGLTE extends Activity {
    private RadioGroup mUartRadioGroup;
    private RadioGroup mSGLTERadioGroup;
    private static final String TAG = "PhoneUtil_SGLTE";
    private static final int EVENT_DUAL_MODE_DONE = 1011;
    private OemCommands mOem = null;
    private Messenger mServiceMessenger = null;

    /**
     * Maps a result code to a toast: 0 says nothing changed, 1 asks for a reboot, and any other
     * value shows nothing.
     */
    public void display(int status)
    {
        if(status == 0){
            Toast.makeText(this, "Nothing updated!", Toast.LENGTH_SHORT).show();
        } else if (status == 1){
            Toast.makeText(this, "Band Setting is changed.\nPlease reboot the device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created in a field initializer on the thread that constructs the activity, so it uses that
     * thread's looper. A message with what EVENT_DUAL_MODE_DONE gives the reboot toast; every
     * other what gives the "Nothing updated!" toast.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_DUAL_MODE_DONE:
                    LtUtil.log_i(PhoneUtil_SGLTE.TAG, "mHandler", "Got EVENT_DUAL_MODE_DONE");
                    display(1);
                    break;
                default:
                    display(0);
                    break;
            }
        }
    };
    /**
     * Holds the only route to the phone service: the Messenger is built from the binder on connect
     * and cleared on disconnect.
     */
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LtUtil.log_d(TAG, "onServiceConnected", "onServiceConnected()");
            mServiceMessenger = new Messenger(service);
        }
        public void onServiceDisconnected(ComponentName className) {
            LtUtil.log_d(TAG, "onServiceDisconnected", "onServiceDisconnected()");
            mServiceMessenger = null;
        }
    };
    /**
     * Declared after mHandler so the handler already exists when Java runs the field initializers
     * in order. It goes out as replyTo, so the service's answers reach mHandler.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneutil_sglte);

        LtUtil.log_i(TAG, "onCreate", "onCreate()");

        mUartRadioGroup = (RadioGroup)findViewById(R.id.uart);
	    // Selecting modem broadcasts "+CPUART" and selecting PDA broadcasts "+APUART". Exceptions
	    // are only logged, so the radio selection can differ from the real path.
	    mUartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group,int checkedId) {
                if(checkedId == R.id.uart_modem){
                    try {
                           changeUartPath("+CPUART");
                           LtUtil.log_i(TAG, "onCreate", "SWITCH_TO_CP_UART");
                    } catch (Exception e) {
                           LtUtil.log_i(TAG, "onCreate", "Exception! UART to Modem");
                        e.printStackTrace();
                    }
                } else if(checkedId == R.id.uart_pda) {
                    try {
                           changeUartPath("+APUART");
                           LtUtil.log_i(TAG, "onCreate", "SWITCH_TO_AP_UART");
                    } catch (Exception e) {
                           LtUtil.log_i(TAG, "onCreate", "Exception! UART to PDA");
                        e.printStackTrace();
                    }
                }
            }
        });

        mSGLTERadioGroup = (RadioGroup)findViewById(R.id.sglte);
        // Each option sends the same command and subcommand bytes and differs only in the last
        // byte: auto 0x02, SGLTE 0x00, CSFB 0x01.
        mSGLTERadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group,int checkedId) {
                if(checkedId == R.id.auto_mode) {
                    try {
                        LtUtil.log_i(TAG, "onCreate", "auto_mode pre");
                        SendData(mOem.OEM_FACTORY, mOem.LG_ATEST_DUAL_MODE, mOem.LG_SIMO_CONTROL_OPT_AUTO);
                        LtUtil.log_i(TAG, "onCreate", "auto_mode");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, "onCreate", "Exception! auto_mode");
                        e.printStackTrace();
                    }
                } else if (checkedId == R.id.sglte_mode) {
                    try {
                        LtUtil.log_i(TAG, "onCreate", "sglte_mode pre");
                        SendData(mOem.OEM_FACTORY, mOem.LG_ATEST_DUAL_MODE, mOem.LG_SIMO_CONTROL_OPT_SGLTE);
                        LtUtil.log_i(TAG, "onCreate", "sglte_mode");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, "onCreate", "Exception! sglte_mode");
                        e.printStackTrace();
                    }
                } else if(checkedId == R.id.csfb_mode) {
                    try {
                        LtUtil.log_i(TAG, "onCreate", "csfb_mode pre");
                        SendData(mOem.OEM_FACTORY, mOem.LG_ATEST_DUAL_MODE, mOem.LG_SIMO_CONTROL_OPT_CSFB);
                        LtUtil.log_i(TAG, "onCreate", "csfb_mode");
                    } catch (Exception e) {
                        LtUtil.log_i(TAG, "onCreate", "Exception! csfb_mode");
                        e.printStackTrace();
                    }
                }
            }
        });

        // Runs with no delay to show the stored state. The listeners are already attached, so a
        // check() that changes the selection here also fires them.
        getCurrentUARTPath(0);
        getCurrentBandSetting(0);
        runFtClient();
        // Created after the listeners and the initial state reads; SendData relies on it through
        // sendDualModeValue.
        mOem = new OemCommands();
        // Binding is asynchronous, so mode requests can go out only after onServiceConnected sets
        // mServiceMessenger.
        connectToRilService();
    }

    @Override
    public void onDestroy() {
        // Nulling the field after unbinding keeps a second onDestroy from unbinding again.
        if (mSecPhoneServiceConnection != null) {
            unbindService(mSecPhoneServiceConnection);
            mSecPhoneServiceConnection = null;
        }
        super.onDestroy();
    }

    private void runFtClient() {
        //Run FTClient first
        LtUtil.log_i(TAG, "runFtClient", "send ACTION_REQUEST_START_FTCLIENT");
        // FLAG_RECEIVER_INCLUDE_BACKGROUND lets receivers in background apps get this implicit
        // broadcast.
        Intent mIntent = new Intent("com.sec.factory.entry.REQUEST_FTCLIENT_START");
        mIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        sendBroadcast(mIntent);
    }

    private String getCurrentUARTPath(int delay) {
        //Getting Current UART Status
        LtUtil.log_i(TAG, "getCurrentUARTPath", "getCurrentUARTStatus : "+ delay);

        try {
            // Sleeps on the calling thread. From changeUartPath that is the UI thread, blocked for
            // 500 ms.
            Thread.sleep(delay);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        // Relative path, so FileReader resolves it against the process working directory.
        String FILE_PATH = "data/misc/radio/uart.txt";
        LtUtil.log_i(TAG, "getCurrentUARTPath", "FILE PATH : " + FILE_PATH);
        BufferedReader br = null;
        String uartPath = null;
         try {
            // create the buffered reader
            br = new BufferedReader(new FileReader(FILE_PATH));

            //  read the first line from buffer
            if((uartPath = br.readLine()) != null) {
                uartPath = uartPath.trim();
            }
        } catch (Exception e) {
            LtUtil.log_i(TAG, "getCurrentUARTPath", "Exception! While Buffer Read");
            e.printStackTrace();
        } finally {
            //  close buffer.
            try {
                if (br != null)  {
                    br.close();
                }
            } catch (IOException e) {
                LtUtil.log_i(TAG, "getCurrentUARTPath", "Exception! While Buffer Closed");
                e.printStackTrace();
            }
        }
        // A missing, unreadable or empty file leaves uartPath null and defaults to AP. A line
        // matching neither value, such as "XX", leaves the group unchanged and is returned as
        // read. check() on the id already selected does nothing, so rereading after a switch does
        // not fire the listener again.
        if(uartPath != null) {
            if(uartPath.equalsIgnoreCase("CP")) {
                LtUtil.log_i(TAG, "getCurrentUARTPath", "getCurrentUARTStatus : CP");
                mUartRadioGroup.check(R.id.uart_modem);
            } else if(uartPath.equalsIgnoreCase("AP")) {
                LtUtil.log_i(TAG, "getCurrentUARTPath", "getCurrentUARTStatus : AP");
                mUartRadioGroup.check(R.id.uart_pda);
            }
        }else {
            LtUtil.log_i(TAG, "getCurrentUARTPath", "path == null");
            uartPath = "AP";
            mUartRadioGroup.check(R.id.uart_pda);
        }
	 return uartPath;
    }

    private String getCurrentBandSetting(int delay){
        //Getting Current Band Status
        LtUtil.log_i(TAG, "getCurrentBandSetting", "getCurrentBandSetting : " + delay);

        try {
               Thread.sleep(delay);
        } catch (InterruptedException ex) {
               ex.printStackTrace();
        }

        // "true" selects CSFB and "false" selects SGLTE. Anything else, including the "NONE"
        // default when the property is unset, selects auto.
        String currentBand = SystemProperties.get("persist.radio.sglte_csfb", "NONE");
        currentBand = currentBand.trim();
        if("true".equals(currentBand)) {
            mSGLTERadioGroup.check(R.id.csfb_mode);
            LtUtil.log_i(TAG, "getCurrentBandSetting", "getCurrentBandSetting : CSPF" + currentBand);
        } else if ("false".equals(currentBand)) {
            mSGLTERadioGroup.check(R.id.sglte_mode);
            LtUtil.log_i(TAG, "getCurrentBandSetting", "getCurrentBandSetting : SGLTE" + currentBand);
        } else{
            mSGLTERadioGroup.check(R.id.auto_mode);
            LtUtil.log_i(TAG, "getCurrentBandSetting", "getCurrentBandSetting : AUTO" + currentBand);
        }
        return currentBand;
    }

    private void changeUartPath(String path) {
        Intent intent = new Intent();
        // The new path goes in the "PATH" extra.
        intent.setAction("com.sec.factory.aporiented.athandler.AtUartswit.SetUartPath");
        intent.putExtra("PATH", path);
        sendBroadcast(intent);
        // Waits 500 ms and rereads the file. If the receiver has not rewritten it by then, the old
        // path is shown.
        getCurrentUARTPath(500);
    }

    private void connectToRilService(){
        LtUtil.log_d(TAG, "connectToRilService", "connect To Ril service");
        Intent intent = new Intent();
        // Explicit component name, and BIND_AUTO_CREATE starts the service if it is not running.
        intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        bindService(intent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void SendData(int cmd1, int cmd2, int cmd3) {
        // For auto this yields [12, 82, 0, 5, 2]: command, subcommand, a two-byte length of 5,
        // then the option byte.
        byte[] data = mOem.sendDualModeValue(cmd1, cmd2, cmd3);
        if (data == null){
            LtUtil.log_i(TAG, "SendData", " err - data is NULL");
            return;
        }
        LtUtil.log_i(TAG, "SendData", "data : " + Arrays.toString(data));
        // The outgoing message itself carries what EVENT_DUAL_MODE_DONE along with the request
        // bytes.
        invokeOemRilRequestRaw(data, mHandler.obtainMessage(EVENT_DUAL_MODE_DONE));
    }

    private void invokeOemRilRequestRaw(byte[] data, Message rspMsg)
    {
        // getData creates an empty Bundle when the message has none, so the request bytes always
        // have somewhere to go under the key "request".
        Bundle bundle = rspMsg.getData();
        bundle.putByteArray("request", data);
        rspMsg.setData(bundle);
        rspMsg.replyTo = mSvcModeMessenger;
        // Needs a connected service: mServiceMessenger is null before onServiceConnected and after
        // a disconnect. A RemoteException is only printed, with no toast.
        try { mServiceMessenger.send(rspMsg); } catch (RemoteException e) { e.printStackTrace(); }
    }

    /**
     * Holds the byte values used for the dual-mode request and builds its payload.
     */
    private static class OemCommands {
        public final static int OEM_FACTORY = 0x0c;
        public final static int LG_ATEST_DUAL_MODE = 0x52;
        public final static int LG_SIMO_CONTROL_OPT_SGLTE = 0x00;
        public final static int LG_SIMO_CONTROL_OPT_CSFB = 0x01;
        public final static int LG_SIMO_CONTROL_OPT_AUTO = 0x02;

        /**
         * Writes the three values into a fresh buffer, so each call returns a new array.
         */
        byte[] sendDualModeValue(int cmd1, int cmd2, int cmd3) {
            ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
            DataOutputStream cmd = new DataOutputStream(cmdStream);

            LtUtil.log_d(TAG, "sendDualModeValue", "subcmd = " + cmd2);
            try {
                cmd.writeByte(cmd1);
                cmd.writeByte(cmd2);
                // DataOutputStream writes the short big-endian as 0x00 0x05. 5 matches the total
                // size: 1 + 1 + 2 + 1 bytes.
                cmd.writeShort(5);
                cmd.writeByte(cmd3);
            } catch (IOException e) {
                LtUtil.log_d(TAG, "getServMEnterData", "IOException in getServMQueryData!!!");
                // Returns null on a write failure, and SendData checks for that before sending.
                return null;
            }
            return cmdStream.toByteArray();
        }
    }
}
