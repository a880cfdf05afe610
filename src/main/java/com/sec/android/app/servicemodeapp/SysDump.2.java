package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import java.io.File;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Screen that sends dump and logging commands to the phone services and updates its buttons and
 * dialogs from the replies that arrive on mHandler.
 */
public class SysDump extends Activity implements View.OnTouchListener {

    private Button mToggleDbgState;
    private Button mToggleRampdumpState;
    private Button mToggleCPPopupUIState;
    private Button mTcpDump;
    private Button mSilentLog;


    private AlertDialog.Builder builder;

    /**
     * Static, so the value is shared by all instances and outlives a recreated activity; it is set
     * only from query replies, in the range 0 to 3.
     */
    private static int iRamdumpMode = 0;
    private static int iCPPopupUIState = 2; // 1: Enabled, 2:Disabled
    private String mZipFileName;

    private Messenger mServiceMessenger = null;
    private Messenger mServiceMessenger2 = null;

    private int bindservice_flag = 0;

    private boolean isTMOUserMenu = false;

    private byte[] buf = new byte[1024];

    private OemCommands mOem = null;
    private boolean isDumpstateRunning = false;
    private boolean iscpdumpdone = false;
    Timer mCPTimoutTimer = null;

    /**
     * When null, no batch of tasks is pending and mHandler skips the queue bookkeeping below.
     */
    private ConcurrentLinkedQueue<Integer> mTaskQueue = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * view updates below run on that thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String silentLog = null;

            // Any reply whose what code is queued removes that task. Once the queue is empty, the
            // reply is sent and the activity finishes. The switch below still runs for this
            // message, because finish() does not return early.
            if (mTaskQueue != null) {
                if(mTaskQueue.contains(msg.what)){
                    Log.i("SysDump", "mHandler-mTaskQueue - msg.what = " + msg.what);
                    removeTaskInQueue(msg.what);
                    if(isEmptyTaskQueue()){
                        Log.i("SysDump", "mHandler - mTaskQueue is empty send response");
                        // Only the error of the last reply decides OK or NG, so an earlier failed
                        // task in the batch does not change the result.
                        int errorCode = msg.getData().getInt("error");
                        if(errorCode == 0)
                            sendResultResponse("OK");
                        else
                            sendResultResponse("NG");
                        finish();
                    } else {
                        Log.i("SysDump", "mHandler - mTaskQueue has " + mTaskQueue.size() + " task");
                    }
                }
            }
            // Read once per message, so every case below sees the same value of dev.silentlog.on.
            silentLog = String.valueOf(SystemProperties
                    .get("dev.silentlog.on"));

            switch (msg.what) {
            case 1010: // debug state query result
                Log.d("SysDump", "QUERY_DBG_STATE_DONE : buf[3] : " + buf[3]);
                if (msg.getData().getInt("error") == 0) {
                    byte[] response = msg.getData().getByteArray("response");
                    // Byte 4 is read, so at least five bytes are needed. Bytes 0, 1 and 3 act as a
                    // header, and byte 2 is not checked. Byte 1 is 6 here and 11 in the ramdump
                    // reply, the same numbers passed to SendData when a toggle completes.
                    if ((response != null) && (response.length > 4)) {
                        if ((response[0] == 7)
                                && (response[1] == 6)
                                && (response[3] == 0x05)) {
                            if (response[4] == 0) {
                                access$2402(false);
                                mToggleDbgState.setText("Enable debug log");
                            } else {
                                access$2402(true);
                                mToggleDbgState.setText("Disable debug log");
                            }
                        } else {
                            Log.e("SysDump", "QUERY_DBG_STATE_DONE error#1");
                        }
                    } else {
                        Log.e("SysDump", "null buf");
                    }
                } else {
                    Log.e("SysDump", "QUERY_DBG_STATE_DONE error#2");
                }
                break;
            // The label is not set from the toggle itself. The new state is queried, and its reply
            // in case 1010 sets the text.
            case 1008: // debug log toggled, query the new state
                Log.i("SysDump", "ENABLE_DBG_DONE");
                SendData(6);
                break;
            // Handlers for Ramdump Mode/Debug Level
            case 1007: // ramdump mode set, query the new state
                Log.i("SysDump", "RAMDUMP_MODE_DONE");
                SendData(11);
                break;
            case 1011: // ramdump state query result
                byte[] response_ramdumpstate = null;
                if (msg.getData().getInt("error") == 0) {
                    response_ramdumpstate = msg.getData().getByteArray(
                            "response");
                    // A null or short reply leaves the label and iRamdumpMode unchanged and logs
                    // nothing.
                    if ((response_ramdumpstate != null)
                            && (response_ramdumpstate.length > 4)) {
                        Log.d("SysDump",
                                "QUERY_RAMDUMP_STATE_DONE : buf[0]:" + response_ramdumpstate[0]
                                        + " / buf[1]:" + response_ramdumpstate[1]
                                        + " / buf[3]:" + response_ramdumpstate[3]);
                        if ((response_ramdumpstate[0] == 7)
                                && (response_ramdumpstate[1] == 11)
                                && (response_ramdumpstate[3] == 0x05)) {
                            Log.d("SysDump",
                                    "QUERY_RAMDUMP_STATE_DONE : state buf[4] : "
                                            + response_ramdumpstate[4]);

                            // Byte 4 maps 0 to LOW, 1 to MID, 2 to HIGH and 3 to AUTO. Any other
                            // value falls back to mode 0 with a failure label.
                            if (response_ramdumpstate[4] == 0) { // Get Single byte value to check current
                                // Ramdump Mode
                                iRamdumpMode = 0;
                                mToggleRampdumpState
                                        .setText("Debug Level Disabled/LOW");
                            } else if (response_ramdumpstate[4] == 1) {
                                iRamdumpMode = 1;
                                mToggleRampdumpState
                                        .setText("Debug Level Enabled/MID");
                            } else if (response_ramdumpstate[4] == 2) {
                                iRamdumpMode = 2;
                                mToggleRampdumpState
                                        .setText("Debug Level Enabled/HIGH");
                            } else if (response_ramdumpstate[4] == 3) {
                                iRamdumpMode = 3;
                                mToggleRampdumpState
                                        .setText("Debug Level Enabled/AUTO");
                            } else {
                                iRamdumpMode = 0;
                                mToggleRampdumpState
                                        .setText("Fail to read Ramdump Mode");
                            }
                        } else {
                            Log.e("SysDump", "QUERY_RAMDUMP_STATE_DONE error#1");
                        }
                    }
                } else {
                    Log.e("SysDump", "QUERY_RAMDUMP_STATE_DONE error#2");
                }
                break;
            // Marking the CP dump done and cancelling the timer keeps a later timeout from
            // reporting on a dump that has already finished.
            case 1014: // modem log done
                int errorCode = msg.getData().getInt("error");
                iscpdumpdone = true;
                if (mCPTimoutTimer != null) {
                    mCPTimoutTimer.cancel();
                }
                if (errorCode == 0) {
                    // While dumpstate runs, the progress dialog belongs to it and is hidden by its
                    // own completion case.
                    if (!isDumpstateRunning) {
                        hideProgressDialog();
                    }
                    if (!isTMOUserMenu) {
                        infoModemLog();
                    } else {
                        infoModemLogTMO();
                    }
                    Log.i("SysDump", "MODEMLOG_DONE Success");
                } else {
                    if (!isDumpstateRunning) {
                        hideProgressDialog();
                    }
                    Log.i("SysDump", "MODEMLOG_DONE fail");
                }
                break;
            case 1005: // dumpstate done
                if (msg.getData().getInt("error") == 0) {
                    hideProgressDialog();
                    infoLog();
                    Log.i("SysDump", "DUMPSTATE_DONE Success");
                } else {
                    hideProgressDialog();
                    Log.i("SysDump", "DUMPSTATE_DONE fail");
                }
                setIsRunningDumpstate(false);
                isDumpstateRunning = false;
                Log.i("SysDump", "Silent Log : " + silentLog);
                if (isTMOUserMenu) {
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Modem Log : On");
                    } else {
                        mSilentLog.setText("Modem Log : Off");
                    }
                } else { 
		    // This branch breaks out of the switch early. The Sprd label comes from
		    // persist.log.sprd, and the dev.silentlog.on check below is skipped.
		    if (isSprdModel()) {
                        if ("On".equalsIgnoreCase(String
                                .valueOf(SystemProperties
                                        .get("persist.log.sprd")))) {
                            mSilentLog.setText("Silent Log : On");
                        } else {
                            mSilentLog.setText("Silent Log : Off");
                        }
                        break;
			}
                    Log.i("SysDump", "Silent Log : " + silentLog);
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                    }
                }
                break;
            case 1016: // dumpstate with all logs done
                if (msg.getData().getInt("error") == 0) {
                    hideProgressDialog();
                    infoLogAll();
                    Log.i("SysDump", "DUMPSTATE_DONE Success");
                } else {
                    hideProgressDialog();
                    Log.i("SysDump", "DUMPSTATE_DONE fail");
                }
                setIsRunningDumpstate(false);
                break;

            case 2001: // run and copy dump done
                int lErrorCode = msg.getData().getInt("error");

                if (lErrorCode == 0) {
                    hideProgressDialog();
                    Log.i("SysDump", "DUMPSTATE_RUN_AND_COPY_DONE Success");
                } else {
                    hideProgressDialog();
                    Log.i("SysDump", "DUMPSTATE_RUN_AND_COPY_DONE fail");
                }
                setIsRunningDumpstate(false);
                isDumpstateRunning = false;
                Log.i("SysDump", "Silent Log : " + silentLog);
                if (isTMOUserMenu) {
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Modem Log : On");
                    } else {
                        mSilentLog.setText("Modem Log : Off");
                    }
                } else if (isSprdModel()) {
                    if ("On".equalsIgnoreCase(String.valueOf(SystemProperties
                            .get("persist.log.sprd")))) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                    }

                } else {
                    Log.i("SysDump", "Silent Log : " + silentLog);
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                    }
                }
                // The labels above are still updated. Only the result dialog is skipped, because a
                // dialog should not be shown for an activity that is going away.
                if (isFinishing()) {
                    Log.w("SysDump", "run&copy dump: SysDump finished already");
                    break;
                }
                if (lErrorCode == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SysDump.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("Dump Result");
                    // Assumes mZipFileName was set before the dump started. For example, "dump1"
                    // shows /sdcard/log/dump1.zip.
                    builder.setMessage(getResources().getString(
                            R.string.run_copy_dump)
                            + " Success!\nSaved Location:\n/sdcard/log/"
                            + mZipFileName + ".zip");
                    builder.setPositiveButton("Go to My Files",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // If no activity handles this action, startActivity throws.
                                    // The exception is caught and logged, and the dialog just
                                    // closes.
                                    try {
                                        Intent intent = new Intent(
                                                "samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                                        // The start path is the external storage directory plus
                                        // "/log", the folder named in the message.
                                        intent.putExtra(
                                                "samsung.myfiles.intent.extra.START_PATH",
                                                Environment
                                                .getExternalStorageDirectory()
                                                .getPath()
                                                + File.separator
                                                + "log");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                final int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    AlertDialog ad = builder.create();
                    setDialogToCenter(ad);
                    ad.show();

                } else {
                    ResultMessage(getResources().getString(
                            R.string.run_copy_dump)
                            + " Fail!");
                }
                break;
            case 1004: // silent log toggled
                if (isTMOUserMenu) {
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Modem Log : On");
                    } else {
                        mSilentLog.setText("Modem Log : Off");
                    }

                } else if (isSprdModel()) {
                    if ("On".equalsIgnoreCase(String.valueOf(SystemProperties
                            .get("persist.log.sprd")))) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                    }
                } else {
                    if ("On".equalsIgnoreCase(silentLog)) {
                        mSilentLog.setText("Silent Log : On");
                    } else {
                        mSilentLog.setText("Silent Log : Off");
                        // Only turning silent log off sends the CP2 request on this model. Turning
                        // it on sends nothing to CP2.
                        if (isCHNTRModel()) {
                            Log.i("SysDump", "Send Silent Log CP2");
                            SendData_Silentlog_CP2(false);
                        }

                    }
                }
                hideProgressDialog();
                // When the SCO dump menu is hidden, Bluetooth SCO dump follows the silent log
                // state, read from the same property as the label above.
                if (!isScoDumpMenuVisible()) {
                    if (isSprdModel()) {
                        if ("On".equalsIgnoreCase(String.valueOf(SystemProperties
                                .get("persist.log.sprd")))) {
                            setBluetoothScoDump(true);
                        } else {
                            setBluetoothScoDump(false);
                        }
                    } else {
                        if ("On".equalsIgnoreCase(silentLog)) {
                            setBluetoothScoDump(true);
                        } else {
                            setBluetoothScoDump(false);
                        }
                    }
                }
                break;
            case 1006:
                Log.i("SysDump", "Sprd persist" + SystemProperties.get("persist.log.sprd", "UNKOWN"));
                break;
                
	 case 1009: // sys dump done
                hideProgressDialog();
                Log.i("SysDump", "Sys dump Success");
                break;
                
            case 1017: // tcp dump query result
                if (msg.getData().getInt("error") == 0) {
                    hideProgressDialog();
                    Log.i("SysDump", "QUERY_TCP_DUMP_DONE Success");
                    mTcpDump.setText("TCP DUMP STOP");
                } else {
                    hideProgressDialog();
                    mTcpDump.setText("TCP DUMP START");
                    ResultMessage("TCP DUMP error\n(bind: Network is down)");
                    Log.i("SysDump", "QUERY_TCP_DUMP_DONE fail");
                }
                break;
            case 1031: // media db query done
                    Log.i("SysDump", "QUERY_MEDIA_DB_DONE success");
                    hideProgressDialog();
                    break;
            case 1018: // copy to card done
                Log.i("SysDump", "QUERY_COPY_CARD_DONE");
                ResultMessage("Copy Success!");
                break;
            // Clearing the flag marks a new CP dump as running. When the service gives no title,
            // "Wait..." is shown.
            case 1019: // cp dump started
                iscpdumpdone = false;
                String title = msg.getData().getString("title");
                Log.i("SysDump","get QUERY_CP_DUMP_START Title = " + title);
                if(title == null)
                    showProgressDialog("Wait...");
                else
                    showProgressDialog(title);
                break;                
            // As in 1014, the dialog stays up while dumpstate runs. The timeout message is shown
            // in either case.
            case 1020: // modem log timed out
                if (!isDumpstateRunning) {
                    hideProgressDialog();
                }
                ResultMessage("modem log response time expired");
                break;
            // Success chains straight into the modem dump. Failure must hide the dialog that was
            // opened for this step.
            case 1015: // sys dump mode set, start the modem dump
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "start modem dump");
                    SendData(19);
                } else {
		   hideProgressDialog(); 
                    Log.i("SysDump", "DUMPSTATE_DONE fail");
                }
                break;
            case 1029: // wifi tcp dump result
                // obj must be a non-null Integer, since it is cast and then unboxed. 0 means a
                // capture is running, so STOP is offered, and 1 means it is stopped. Any other
                // value is an error.
                Integer tcpdump = (Integer) msg.obj;
                if (tcpdump == 0) {
                    mTcpDump.setText("TCP DUMP STOP");
                } else if (tcpdump == 1) {
                    mTcpDump.setText("TCP DUMP START");
                } else {
                    ResultMessage("TCP DUMP error\n(bind: Network is down)");
                    Log.i("SysDump", "WIFI_TCPDUMP_DONE fail");
                }
                break;
            case 1030: // install done
                hideProgressDialog();
                ResultMessage("install Success!");
                break;
            case 1013:
                Log.d("SysDump", "[f-d] QUERY_FD_STATE_DONE");
                break;
            case 1021: // cp popup ui state query result
                // 1 means enabled and 2 disabled. An empty reply or any other value is treated as
                // disabled, with a failure label. An error reply leaves both the state and the
                // label as they were.
                if (msg.getData().getInt("error") == 0) {
                    byte[] response = msg.getData().getByteArray("response");
                    if ((response != null) && (response.length > 0)) {
                        Log.d("SysDump",
                                "QUERY_CP_POPUP_UI_STATE_DONE : result :" + response[0]);

                        if (response[0] == 1) {
                            iCPPopupUIState = 1;
                            mToggleCPPopupUIState
                            .setText("CP Debugging Popup UI : Enabled");
                        } else if (response[0] == 2) {
                            iCPPopupUIState = 2;
                            mToggleCPPopupUIState
                            .setText("CP Debugging Popup UI : Disabled");
                        } else {
                            iCPPopupUIState = 2;
                            mToggleCPPopupUIState
                            .setText("Fail to read CP Debugging Popup UI State");
                        }
                    } else {
                        iCPPopupUIState = 2;
                        mToggleCPPopupUIState
                        .setText("Fail to read CP Debugging Popup UI State");
                    }
                } else {
                    Log.e("SysDump", "QUERY_CP_POPUP_UI_STATE_DONE error");
                }
                break;
            // The state is flipped locally instead of queried, so it relies on iCPPopupUIState
            // matching the device before the toggle. Any value other than 2 flips to 2.
            case 1022: // cp popup ui state toggled
                if (msg.getData().getInt("error") == 0) {
                    hideProgressDialog();
                    Log.i("SysDump", "TOGGLE_CP_POPUP_UI_STATE_DONE Success");
                    if (iCPPopupUIState == 2) {
                        iCPPopupUIState = 1;
                        mToggleCPPopupUIState
                        .setText("CP Debugging Popup UI : Enabled");
                    } else {
                        iCPPopupUIState = 2;
                        mToggleCPPopupUIState
                        .setText("CP Debugging Popup UI : Disabled");
                    }
                } else {
                    hideProgressDialog();
                    ResultMessage("CP POPUP UI ERROR\n(Not Supported)");
                    Log.i("SysDump", "TOGGLE_CP_POPUP_UI_STATE_DONE fail");
                }
                break;
            case 1023:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "KLOG_DONE success");
                } else {
                    Log.i("SysDump", "KLOG_DONE failed");
                }
                break;
            case 1024:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "KLOG_KILL_DONE success");
                } else {
                    Log.i("SysDump", "KLOG_KILL_DONE failed");
                }
                break;
            case 1025:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "MDLOG_DONE success");
                } else {
                    Log.i("SysDump", "MDLOG_DONE failed");
                }
                break;
            case 1026:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "MDLOG_KILL_DONE success");
                } else {
                    Log.i("SysDump", "MDLOG_KILL_DONE failed");
                }
                break;
            case 1027:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "LOGCAT_DONE success");
                } else {
                    Log.i("SysDump", "LOGCAT_DONE failed");
                }
                break;
            case 1028:
                if (msg.getData().getInt("error") == 0) {
                    Log.i("SysDump", "LOGCAT_KILL_DONE success");
                } else {
                    Log.i("SysDump", "LOGCAT_KILL_DONE failed");
                }
                break;
           case 1032:
                Log.i("SysDump", "TIMEOUT : MSG_CALL_FINISH");
                finish();
                break;
           default:
                break;
            }
        }
    };
  
    /**
     * Replies from the services are delivered to mHandler through this Messenger. Field
     * initializers run in textual order, so this line must stay after mHandler is assigned.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);

    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection() {
        // The two services are told apart by class name. Any other component is stored as
        // mServiceMessenger.
        public void onServiceConnected(ComponentName componentName,
                IBinder iBinder) {
            Log.d("SysDump", "onServiceConnected()");

            if (componentName.getClassName().equals(
                    "com.sec.phone.SecPhoneService2")) {
                mServiceMessenger2 = new Messenger(iBinder);
            } else {
                mServiceMessenger = new Messenger(iBinder);
            }
            // Set when either service connects. onServiceDisconnected does not clear it.
            bindservice_flag = 1;

        }

        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("SysDump", "onServiceDisconnected()");

            if (componentName.getClassName().equals(
                    "com.sec.phone.SecPhoneService2")) {
                mServiceMessenger2 = null;
            } else {
                mServiceMessenger = null;
            }
        }
    };

    private BroadcastReceiver mRemoteServerBroadcastReceiver = null;
    /**
     * Any message, whatever its what code, only hides the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Log.i("SysDump", "progress dialog dismiss");
            hideProgressDialog();
        }
    };
}
