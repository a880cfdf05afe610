/*
 * Runs a modem service-mode screen. It sends an entry command chosen by the "keyString" intent
 * extra through OemRilRequest, then polls the modem every 200 ms and shows each reply as up to
 * eleven text lines in a ListView. Every reply arrives on mHandler as QUERT_SERVM_DONE;
 * handleMessage decodes the lines, and AnalisysString then decides whether to poll again, stop,
 * finish or reboot. Hardware keys, and digits typed into the EditText through mWatcher, become
 * modem key codes and go out as key messages. Back or Home sends the matching end message and
 * finishes. OemCommands builds every packet except the secondary-off command.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TerminalMode extends Activity 
{
    private LinearLayout mLayout1;
    private EditText mKeyValue;
    
    /**
     * Display lines backing the list adapter. handleMessage overwrites at most this many entries,
     * and AnalisysString reads indexes 0 and 2, so the array needs at least three entries.
     */
    private String mStrings[] = {"", "", "", "", "", "", "", "", "", "", ""};
	public int active_code = 0;
	private ListView list;
	/**
	 * Index of the line the modem flagged as focused in the latest reply, or -1. SendData resets
	 * it before every request, so a mark from an older reply is not carried into the next one.
	 */
	private int selectedString = -1;
	/**
	 * Taken from byte 1 of a reply. It is a signed Java byte, so a value above 127 reads as
	 * negative and the decode loop then builds no lines.
	 */
	private int total_line = 0;
	private boolean key_enable = true;
	private boolean mNeedQuery = true;
    private int mQueryTimes = 20;
    /**
     * Set by a left Alt press and cleared by the next key down, which it turns into '#' or '*'.
     */
    private boolean alt_key_pressed = false;
    /**
     * Set in onPause and cleared in onResume. It lets a tick queued by a late reply be dropped,
     * and it marks that onResume has to restart polling.
     */
    private boolean mIsPause = false;
    private Phone phone  = null;
    private OemCommands mOem = null;
    private char currentSVMode;
    /**
     * Mode type of the last enter or test-call request. Every poll reuses it, the end message on
     * Back or Home sends it, and it is also the test-call check that stops keys from being
     * forwarded.
     */
    private char currentModeTypeForEnd;
    /**
     * Raw "keyString" extra, kept so that AnalisysString can apply the TESTMODE rule.
     */
    private String mkeyStringType;

	private final static String TAG = "TerminalMode";

    // Handler message ids
    private final static int SECONDARY_TEST_RESULT = 34;
    /**
     * Posted with a delay to trigger one poll request.
     */
    private final static int OEM_HM_EVENT_TICK_MESSAGE = 1001;
    /**
     * Reply id for every request SendData issues, so key presses and end messages also pass
     * through the decode path.
     */
    private final static int QUERT_SERVM_DONE = 1008;

    /**
     * Gap between polls, in milliseconds.
     */
    private final static long OEM_HM_SM_QUERT_DELAY_MSEC = 200L;

    // Value of the "secondary" intent extra when started from the secondary test
    private final static int SECONDARY_TEST_ON = 1000;

    public void displayError() {
        Toast.makeText(this, "Nothing updated!", Toast.LENGTH_SHORT).show();
    }

    public void displaySecondaryTestResult() {
    	Toast.makeText(this, "Secondary test completed", Toast.LENGTH_SHORT).show();
    }
	   
	  
    /**
     * Runs on the main thread, so the decode, the redraw and the rescheduling of polls never
     * overlap with the key handling in dispatchKeyEvent.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        
        	// Tick messages are sent empty, so ar is null for them. Only the reply cases
        	// dereference it.
        	AsyncResult ar = (AsyncResult) msg.obj;
        	
            switch (msg.what) {
                case OEM_HM_EVENT_TICK_MESSAGE:
                    
                    Log.i(TAG,"EVENT_TICK!");
                    // A reply that comes after onPause still schedules a tick; it ends here.
                    if (mIsPause) {
                        break;
                    }

                    // Poll request: it re-enters the same mode type with the query flag. Its reply
                    // returns as QUERT_SERVM_DONE, which closes the loop tick, SendData, reply,
                    // AnalisysString, tick.
                    SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, currentModeTypeForEnd, mOem.OEM_SM_DUMMY, 0x00, mOem.OEM_SM_QUERY);
                    
                    break;

                case QUERT_SERVM_DONE:
                	
                	Log.i(TAG,"in QUERT_SERVM_DONE");
                    if(ar.exception != null)
                    {
                    	Log.i(TAG,"Exception Occur!!!");
                    	
                    	break;
                    }

                    // An error or a null result breaks out before AnalisysString, so no new tick
                    // is scheduled. Polling then stays stopped until a key press or onResume
                    // restarts it.
                    if(ar.result == null)
                    {
                    	Log.i(TAG,"ar.result == NULL! - it does not need to refresh");
                    	
                    	break;
                    }
                    
                    // Reply layout: byte 1 is the line count and a 3-byte header precedes records
                    // of 34 bytes each. In a record, byte 0 is skipped, byte 1 is a focus flag and
                    // bytes 2 to 33 hold text ended by a zero byte. For example, 71 bytes with
                    // buf[1] = 2 give data_len 68 and records at offsets 0 and 34.
                    byte[] buf = (byte[])ar.result;
                    int buffer_len = 34;
                    int buffer_index = 0;
                    
                    // A reply of two bytes or fewer changes no lines, but it still reaches
                    // AnalisysString, which redraws and reschedules.
                    if(buf.length > 2)
                    {
                        total_line = buf[1];
                        key_enable = true;
                    
                        Log.i(TAG, "total Line : "+total_line + " / keypad : " + key_enable);
                        
                        /* Remove Header */
                        System.arraycopy(buf, 3, buf, 0, buf.length-3);
                        // After the header is shifted left by three, the payload starts at index
                        // 0. The last three bytes of buf are left-over copies that lie outside
                        // data_len, so they are never read.
                        int data_len = buf.length - 3;
                        
                        // Bounded by both the reported count and the array size, so a count above
                        // 11 cannot overrun mStrings. Lines at index total_line or higher keep
                        // their text from earlier replies.
                        for(int i = 0; i < total_line && i < mStrings.length; i++)
                        {
                            StringBuffer sb = new StringBuffer("");

                            mStrings[i] = "";
                        
                            // Stops at the record end or at the payload end, so a truncated last
                            // record produces a shorter line rather than an exception.
                            for(int j = 0; j < buffer_len && buffer_index + j < data_len; j++)
                            {
                                if((j == 0) || (j == 1))
                                {
                                    if((j == 1) && (buf[buffer_index + j] == 1))
                                    {
                                        Log.i(TAG, "Item focus : " + i);
                                        
                                        selectedString = i;
                                    }
                                    
                                    continue;
                                }

                                // A zero byte ends the text. The remaining bytes of the record are
                                // skipped by the advance of buffer_index below.
                                if(buf[buffer_index + j] == 0)
                                {
                                    Log.i(TAG, "break");
                                    
                                    break;
                                }
                                
                                sb.append((char)buf[buffer_index + j]);
                            }
                            
                            Log.i(TAG, "mStrings[i] i="+i);

                            // The list uses CHOICE_MODE_NONE, so this suffix is the only visible
                            // focus mark.
                            sb.append((selectedString == i)? " *" : "");
                            mStrings[i] = sb.toString();

                            Log.i(TAG, "mStrings[i]:"+ mStrings[i]);
                            
                            // Advances by a full record even when the text ended early, which
                            // keeps every record aligned to a 34-byte boundary.
                            buffer_index += buffer_len;
                        }
                    }
                	
                    AnalisysString();
                    
                    break;    
                    
                // Reply to sendSecondaryTestOffCmd. Success only shows a toast.
                case SECONDARY_TEST_RESULT:
                	
                	if (ar.exception != null) {
                		Log.i(TAG, "Exception Occur!!!");
                		break;
                	}
                	
                	displaySecondaryTestResult();
                	break;

                // Any other message id shows the "Nothing updated!" toast.
                default:
                	displayError();
                	break;
            }
        }
    };  
    
    /**
     * Turns characters typed into mKeyValue into synthetic key-down events, so soft-keyboard
     * digits follow the same path as hardware keys.
     */
    private TextWatcher mWatcher = new TextWatcher() {   
    	
    	public void afterTextChanged(Editable s) {
    		Log.i(TAG, "mWatcher after: "+s);
    	}   

    	public void beforeTextChanged(CharSequence s, int start,int count, int after) {
    		Log.i(TAG, "mWatcher before: "+s+"("+start+"/"+count+"/"+after+")");
    	}   
    	
    	public void onTextChanged(CharSequence s, int start, int before, int count) {            
    		Log.i(TAG, "mWatcher on: "+s+"("+start+"/"+before+"/"+count+")");
    		
    		// before <= 0 means characters were inserted and none were replaced. Only the
    		// character at start is examined, so a multi-character paste forwards just its first
    		// character. The initial setText("Touch Here") reaches here with 'T', which maps to 0
    		// and is not sent.
    		if(before <= 0){
    			Log.i(TAG, "mWatcher on: "+s.charAt(start)+" added "+"("+start+"/"+before+"/"+count+")");
                char keyCode = parseCharToKeyCode(s.charAt(start));
                // parseCharToKeyCode returns 0 for anything except digits, '*' and '#'.
                if(keyCode > 0 && keyCode != OEM_KEY_ENTER){
                    // dispatchKeyEvent maps the code to a modem value and sends it. It also
                    // cancels the pending poll and resets the poll budget.
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                }
            }
        }   
    };     

    /**
     * A fresh ArrayAdapter is installed on each call, so the list shows the lines that
     * handleMessage rewrote in place in mStrings.
     */
    private void Update()
    {
    	Log.i(TAG, "Update!");
    	
    	list.setAdapter(new ArrayAdapter<String>(this, R.layout.testmode_list, R.id.testModeList, mStrings));
        Log.i(TAG, "Selected String Index : "+selectedString);
    }
    
    /**
     * Builds one packet selected by svcMode and sends it with a QUERT_SERVM_DONE reply message.
     * The case values equal the OemCommands mode constants. An unknown svcMode, or a builder that
     * returns null after an IOException, results in no request.
     */
    private void SendData(char svcMode, char modetype, char subtype, int keycode, char query)
    {
    	byte[] data = null;
    	
    	selectedString = -1;

    	
        Log.i(TAG, "inside SendData()");
        switch (svcMode) {
        	case 0x01: // OEM_SM_ENTER_MODE_MESSAGE
        		Log.i(TAG,"sending OEM_SM_ENTER_MODE_MESSAGE");
        		data = mOem.getServMEnterData(svcMode, modetype, subtype, query);
                // Only enter and test-call requests record the mode type. Key and end messages
                // leave it as it is, so later polls keep re-entering the same mode.
                currentModeTypeForEnd = modetype;
        		break;
        	case 0x02: // OEM_SM_END_MODE_MESSAGE
        		data = mOem.setEndModeData(svcMode, modetype);
        		break;
        	case 0x03: // OEM_SM_PROCESS_KEY_MESSAGE
        		Log.i(TAG, "SendData -setPressKeyData ");
        		data = mOem.setPressKeyData(svcMode, keycode, query);
        		break;
        		
        	case 0x04: // OEM_HM_TEST_CALL_MESSAGE
        		currentModeTypeForEnd = modetype;
        		data = mOem.setTestCallMode(svcMode, modetype, subtype);
        		break;

        	case 0x09: // OEM_HM_END_TEST_CALL_MESSAGE
        		data = mOem.setEndTestCallMode(svcMode, modetype, subtype);
        		break;
            default:    
            	Log.i(TAG, "Switch err - default : " + svcMode);
            	break;
        }
        
        currentSVMode = svcMode;
        
        if(data == null){
            Log.i(TAG, " err - data is NULL");
        }
        else{
            // Every request, including key presses and end messages, replies on the same id and so
            // drives a redraw and a scheduling decision.
            OemRilRequest.invoke(this, data, mHandler.obtainMessage(QUERT_SERVM_DONE));
        }
    }
    
    /**
     * Shows or hides the Layout1 row that holds the key-entry EditText. GONE also removes the
     * space the row takes up.
     */
    private void KeyValueInputDisplay(boolean enable)
    {
    	Log.d(TAG,"KeyValueInputDisplay:"+ enable);
    	
        mLayout1.setVisibility(enable? View.VISIBLE : View.GONE );
    }
    
    private void AnalisysString()
    {
    	Log.i(TAG, "AnalisysString()");
    	
    	Update();
    	
        if(mStrings[0].contains("Service Menu"))
        {
        	Log.i(TAG, "Service Menu !");
        	
            // With the budget at 20, twenty consecutive "Service Menu" replies each schedule one
            // more poll. On the twenty-first the budget is 0, pending ticks are removed and the
            // display freezes until a key press resets the budget.
            if(mQueryTimes > 0)
            {
                mNeedQuery = false;
                mQueryTimes--;
                mHandler.sendEmptyMessageDelayed(OEM_HM_EVENT_TICK_MESSAGE, OEM_HM_SM_QUERT_DELAY_MSEC);
            }
            else
            {
                // Try to query it 4sec! but has no response
                // Do not need to keep refresh it
                mHandler.removeMessages(OEM_HM_EVENT_TICK_MESSAGE);
 
            	Log.i(TAG, "Service Menu read DONE!");
            }
        }
        else if(mStrings[0].contains("End service mode"))
        {
        	// The modem reported that the mode has ended. Polling stops and the activity closes
        	// without sending an end message.
        	Log.i(TAG, "End Service Mode !");
        		
            mHandler.removeMessages(OEM_HM_EVENT_TICK_MESSAGE);
            finish();
        }
        else if("TESTMODE".equals(mkeyStringType) && mStrings[2].contains("002"))
        {
        	// Applies only to an activity entered with TESTMODE. Polling is cancelled before the
        	// device is asked to reboot.
        	Log.i(TAG, "End Service Mode !");
        		
        	mHandler.removeMessages(OEM_HM_EVENT_TICK_MESSAGE);
            systemReboot();
        }        	
        else
        {
        	// Outside the "Service Menu" case there is no poll budget. Polling goes on every 200
        	// ms until pause, stop, Back/Home or one of the cases above.
        	mHandler.sendEmptyMessageDelayed(OEM_HM_EVENT_TICK_MESSAGE, OEM_HM_SM_QUERT_DELAY_MSEC);
        }

    }

    /**
     * Translates an Android key code into the modem key value that setPressKeyData sends. Anything
     * unmapped returns 0, which callers treat as "do not send".
     */
    private char ParseKeyCodeToIPCDefineValue(int keyCode)
    {
        int tempKeyCode = 0x00;

        switch(keyCode) {
            case KeyEvent.KEYCODE_STAR : // *
                tempKeyCode = OEM_KEY_STAR;
                break;

            case KeyEvent.KEYCODE_POUND : // #
                tempKeyCode = OEM_KEY_POUND;
                break;

            case KeyEvent.KEYCODE_0 :
                tempKeyCode = OEM_KEY_NUM_0;
                break;
            case KeyEvent.KEYCODE_1 :
                tempKeyCode = OEM_KEY_NUM_1;
                break;
            case KeyEvent.KEYCODE_2 :
                tempKeyCode = OEM_KEY_NUM_2;
                break;
            case KeyEvent.KEYCODE_3 :
                tempKeyCode = OEM_KEY_NUM_3;
                break;
            case KeyEvent.KEYCODE_4 :
                tempKeyCode = OEM_KEY_NUM_4;
                break;
            case KeyEvent.KEYCODE_5 :
                tempKeyCode = OEM_KEY_NUM_5;
                break;
            case KeyEvent.KEYCODE_6 :
                tempKeyCode = OEM_KEY_NUM_6;
                break;
            case KeyEvent.KEYCODE_7 :
                tempKeyCode = OEM_KEY_NUM_7;
                break;
            case KeyEvent.KEYCODE_8 :
                tempKeyCode = OEM_KEY_NUM_8;
                break;
            case KeyEvent.KEYCODE_9 :
                tempKeyCode = OEM_KEY_NUM_9;
                break;
            // The volume keys double as up and down for devices without a D-pad.
            case KeyEvent.KEYCODE_DPAD_UP :
            case KeyEvent.KEYCODE_VOLUME_UP :
                tempKeyCode = OEM_KEY_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN :
            case KeyEvent.KEYCODE_VOLUME_DOWN :
                tempKeyCode = OEM_KEY_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT :
                tempKeyCode = OEM_KEY_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT :
                tempKeyCode = OEM_KEY_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER :
            case KeyEvent.KEYCODE_ENTER :
                tempKeyCode = OEM_KEY_ENTER;
                break;
            default : break;
        }

        return (char)tempKeyCode;
    }

    /**
     * Maps a typed character to an Android key code. It feeds mWatcher, whose result then passes
     * through ParseKeyCodeToIPCDefineValue, so both mappings must cover the same characters.
     */
    private char parseCharToKeyCode(char keyCode){
        int tempKeyCode = 0x00;
        switch(keyCode) {
            case '*' : // *
                tempKeyCode = KeyEvent.KEYCODE_STAR;
                break;

            case '#' : // #
                tempKeyCode = KeyEvent.KEYCODE_POUND;
                break;
            case '0' :
                tempKeyCode = KeyEvent.KEYCODE_0;
                break;
            case '1' :
                tempKeyCode = KeyEvent.KEYCODE_1;
                break;
            case '2' :
                tempKeyCode = KeyEvent.KEYCODE_2;
                break;
            case '3' :
                tempKeyCode = KeyEvent.KEYCODE_3;
                break;
            case '4' :
                tempKeyCode = KeyEvent.KEYCODE_4;
                break;
            case '5' :
                tempKeyCode = KeyEvent.KEYCODE_5;
                break;
            case '6' :
                tempKeyCode = KeyEvent.KEYCODE_6;
                break;
            case '7' :
                tempKeyCode = KeyEvent.KEYCODE_7;
                break;
            case '8' :
                tempKeyCode = KeyEvent.KEYCODE_8;
                break;
            case '9' :
                tempKeyCode = KeyEvent.KEYCODE_9;
                break;
            default : break;
        }

        return (char)tempKeyCode;
    }

    /**
     * The first tick is queued for 200 ms later, while the entry command below is sent at once, so
     * the first poll follows the entry request. "callType" is used only as the TEST_CALL subtype.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	char keytype = 0; 
        String keyString;

        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        
        keyString = i.getStringExtra("keyString");
        keytype = (char)i.getIntExtra("callType", 0);
        
        Log.i(TAG, "getString is " + keyString);
        
        setContentView(R.layout.terminalmode);
        
        phone = PhoneFactory.getDefaultPhone();
        mOem = new OemCommands();
        
        list = (ListView)findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        
        mLayout1 = (LinearLayout) findViewById(R.id.Layout1);
        mKeyValue = (EditText) findViewById(R.id.key_value);
        
        mKeyValue.addTextChangedListener(mWatcher);
        // This setText goes through mWatcher, but 'T' has no key mapping, so nothing reaches the
        // modem.
        mKeyValue.setText("Touch Here");

        mHandler.sendEmptyMessageDelayed(OEM_HM_EVENT_TICK_MESSAGE, OEM_HM_SM_QUERT_DELAY_MSEC);

        Update();
        
        //	Sent Menu
    	
        mkeyStringType = keyString;
    	
    	// Each recognised keyString picks a mode type and subtype for the entry request. The
    	// key-entry row is shown for DATA_ADV, NAMBASIC, TESTMODE, NAMSIMPLE and TEST_CALL, and
    	// hidden for the rest.
    	if ("DEBUG_SCR".equals(keyString)) 
        {
        	SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_MONITOR, 
        			mOem.OEM_SM_TYPE_SUB_ENTER, 0, mOem.OEM_SM_ACTION);
        	KeyValueInputDisplay(false);
    	} 
    	else if("EI_DEBUG_SCR".equals(keyString))
    	{
    		SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_OP_SP_MODE, 
    				mOem.OEM_SM_TYPE_SUB_ENTER, 0, mOem.OEM_SM_ACTION);
    		KeyValueInputDisplay(false);
    	}
    	else if("DATA_ADV".equals(keyString))
        {
    		SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_NAM, 
    				mOem.OEM_SM_TYPE_SUB_NAM_ADVANCED_EDIT, 0, mOem.OEM_SM_ACTION);
    		KeyValueInputDisplay(true);
        } 
        else if("NAMBASIC".equals(keyString)) 
        {
        	SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_NAM, 
        			mOem.OEM_SM_TYPE_SUB_NAM_BASIC_EDIT, 0, mOem.OEM_SM_ACTION);
        	KeyValueInputDisplay(true);
        } 
        else if ("TESTMODE".equals(keyString)) 
        {
        	Log.d(TAG,"sending data for TEST MODE ENTRY");
            
        	SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL,
        			mOem.OEM_SM_TYPE_SUB_ENTER, 0, mOem.OEM_SM_ACTION);
            KeyValueInputDisplay(true);
        } 
        else if ("NAMSIMPLE".equals(keyString)) 
        {
        	SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_NAM, 
        			mOem.OEM_SM_TYPE_SUB_NAM_EDIT, 0, mOem.OEM_SM_ACTION);
        	KeyValueInputDisplay(true);
        } 
        else if ("TEST_CALL".equals(keyString)) 
        {
        	// Test call goes through the hidden-mode packet with the "callType" extra as its
        	// subtype. It also sets currentModeTypeForEnd to the test-call type, which blocks key
        	// forwarding.
        	SendData(mOem.OEM_HM_TEST_CALL_MESSAGE, mOem.OEM_HM_TYPE_TEST_CALL,
        			keytype, 0, mOem.OEM_SM_ACTION);
        	KeyValueInputDisplay(true);
        } 
        else if ("1111".equals(keyString)) 
        {
        	SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_PHONE_TEST, 
        			mOem.OEM_SM_TYPE_SUB_TST_FTA_SW_VERSION_ENTER, 0, mOem.OEM_SM_ACTION);
        	KeyValueInputDisplay(false);
        } 
        else if ("2222".equals(keyString)) 
        {
        	SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE, mOem.OEM_SM_TYPE_PHONE_TEST, 
        			mOem.OEM_SM_TYPE_SUB_TST_FTA_HW_VERSION_ENTER, 0, mOem.OEM_SM_ACTION);
        	KeyValueInputDisplay(false);
        } 
        else
        {
        	// No entry request is sent, yet the tick already queued still polls, using
        	// currentModeTypeForEnd at its default value of 0.
        	Log.i(TAG, "err -strange value");
        }

        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                
            }
        });
        
        
    }  


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels polling. When started with "secondary" equal to 1000, it also sends the
     * secondary-off command, returns RESULT_OK to the caller and finishes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "stop called");
        mHandler.removeMessages(OEM_HM_EVENT_TICK_MESSAGE);
        
        Intent i = getIntent();
        int secondaryTesting = i.getIntExtra("secondary", 0);
        if (secondaryTesting == SECONDARY_TEST_ON) {
        	Log.e(TAG, "coming from secondary");
        	sendSecondaryTestOffCmd();
        	setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The flag is set before ticks are cleared, so a tick posted by a reply that is still in
     * flight is dropped in handleMessage. Calling onStop directly makes a pause run the same
     * cleanup, including the secondary-off path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsPause = true;
        mHandler.removeMessages(OEM_HM_EVENT_TICK_MESSAGE);
        onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts only after a real pause. The first onResume after onCreate therefore
        // does not add a second tick next to the one onCreate queued.
        if (mIsPause) {
            mIsPause = false;
            mHandler.sendEmptyMessageDelayed(OEM_HM_EVENT_TICK_MESSAGE, OEM_HM_SM_QUERT_DELAY_MSEC);
        }
    }

    /**
     * Handles only key-down events. The return value reports the key as consumed only when a modem
     * key code was produced, so Back, Home and unmapped keys still reach the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        Log.i(TAG, "dispatchKeyEvent("+event+")...");
        int android_keyCode = event.getKeyCode();
        int modem_keyCode = 0;

        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(android_keyCode){
                default :
                    // In test-call mode ordinary keys are not forwarded, so modem_keyCode stays 0
                    // and the event goes to super.
                    if(currentModeTypeForEnd == mOem.OEM_HM_TYPE_TEST_CALL){
                        break;
                    }
                    // The pending poll is removed and the budget refilled because the reply to the
                    // key message runs AnalisysString, which schedules the next poll itself.
                    mHandler.removeMessages(OEM_HM_EVENT_TICK_MESSAGE);
                    mNeedQuery = true;
                    mQueryTimes = 20;

                    // Alt then 3 becomes KEYCODE_POUND and Alt then 8 becomes KEYCODE_STAR. Any
                    // other key after Alt is dropped, and the Alt state is cleared either way.
                    if(alt_key_pressed){
                        Log.i(TAG, "Previously alt key pressed");
                        alt_key_pressed = false;
                        // Alt+3 gives '#', Alt+8 gives '*'
                        if(android_keyCode == KeyEvent.KEYCODE_3) android_keyCode = KeyEvent.KEYCODE_POUND;
                        else if (android_keyCode == KeyEvent.KEYCODE_8) android_keyCode = KeyEvent.KEYCODE_STAR;
                        else break;
                    }
                    modem_keyCode = ParseKeyCodeToIPCDefineValue(android_keyCode);
                    Log.i(TAG, "keyCode input ! : " + Integer.toString(modem_keyCode));

                    if(modem_keyCode != 0){
                        if(currentModeTypeForEnd != mOem.OEM_SM_END_MODE_MESSAGE){
                            SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY, mOem.OEM_SM_TYPE_SUB_ENTER, modem_keyCode, mOem.OEM_SM_ACTION);
                        }
                    }
                    break;
                case android.view.KeyEvent.KEYCODE_ALT_LEFT:
                    Log.i(TAG, "Currently alt key pressed");
                    alt_key_pressed = true;
                    break;
                // Leaves the mode. It cancels polling, handles the secondary-test return, sends
                // the end message that matches the current mode and finishes. The end message's
                // reply may arrive after finish has been called.
                case android.view.KeyEvent.KEYCODE_HOME :
                case android.view.KeyEvent.KEYCODE_BACK :

                    Intent i = getIntent();
                
                    mHandler.removeMessages(OEM_HM_EVENT_TICK_MESSAGE);
                    int secondaryTesting = i.getIntExtra("secondary", 0);
                    if (secondaryTesting == SECONDARY_TEST_ON) {
                    	Log.e(TAG, "coming from secondary");
                    	sendSecondaryTestOffCmd();
                    	setResult(Activity.RESULT_OK);
                        finish();
                    }
                    
                    // A test call needs the hidden-mode end packet. Every other mode is closed
                    // with the service-mode end packet, carrying the recorded mode type.
                    if (currentModeTypeForEnd == mOem.OEM_HM_TYPE_TEST_CALL) {
                        SendData(mOem.OEM_HM_END_TEST_CALL_MESSAGE, currentModeTypeForEnd, mOem.OEM_SM_DUMMY, 0, mOem.OEM_SM_ACTION);
                    } else {
                        SendData(mOem.OEM_SM_END_MODE_MESSAGE, currentModeTypeForEnd, mOem.OEM_SM_DUMMY, 0, mOem.OEM_SM_ACTION);
                    }
                    
                    finish();
                    break;

                case android.view.KeyEvent.KEYCODE_ENDCALL :
                    break;

                case android.view.KeyEvent.KEYCODE_SLASH :
                    modem_keyCode = ParseKeyCodeToIPCDefineValue(android_keyCode);
                    Log.i(TAG, "keyCode input ! : " + Integer.toString(modem_keyCode));
                    if(modem_keyCode != 0){
                        SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY, mOem.OEM_SM_TYPE_SUB_ENTER, modem_keyCode, mOem.OEM_SM_ACTION);
                    }
                    break;
            }
        }
        return (modem_keyCode > 0 )? true: super.dispatchKeyEvent(event);
    }
    
    /**
     * Builds a 5-byte packet: two fixed bytes, a 16-bit length of 5 written big-endian by
     * DataOutputStream, and one zero byte, so 1 + 1 + 2 + 1 = 5 matches the length field. The
     * reply arrives as SECONDARY_TEST_RESULT.
     */
    private void sendSecondaryTestOffCmd() {
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        int fileSize = 5;
        try {
            Log.i(TAG, " writing byte data in seondaryoff");
            dos.writeByte(12);
            dos.writeByte(34);
            dos.writeShort(fileSize);
            dos.writeByte(0);
            Log.i(TAG, " completed writing  byte data");
        } catch ( IOException e) {
            Log.i(TAG, " failed to write");
            return;
        } finally {

            try {
                dos.close();
            } catch (IOException e) {
                Log.d(TAG,"IOException in sendSecondaryTestOffCmd!!!");
            }
        }
        Log.i(TAG, " sending the RIL command");
        // Reached only when every write succeeded. A write failure returns early and sends
        // nothing.
        OemRilRequest.invoke(this, bos.toByteArray(), mHandler.obtainMessage(SECONDARY_TEST_RESULT));

    }
    
    /**
     * Asks PowerManager to reboot with a reason string. The platform allows this call only for
     * callers holding the REBOOT permission.
     */
    private void systemReboot() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
        pm.reboot("Device Reboot.");
    }    

    /**
     * Packet builders that share one layout: a function tag byte, a command byte, a big-endian
     * 16-bit total length, then the payload. writeByte keeps only the low 8 bits of each argument.
     * On an IOException a builder returns null, which SendData logs and does not send.
     */
    private class OemCommands
    {	    		
		/**
		 * The first tag prefixes service-mode packets (enter, key, end). The second prefixes the
		 * two test-call packets.
		 */
		final char OEM_SERVM_FUNCTAG = 0x01;	
    	final char OEM_HIDDEN_FUNCTAG = 0x51;
		    		        
        // Main Mode (Service Mode)
		final char OEM_SM_DUMMY = 0x00;
    	final char OEM_SM_ENTER_MODE_MESSAGE = 0x01;
    	final char OEM_SM_END_MODE_MESSAGE = 0x02;
    	final char OEM_SM_PROCESS_KEY_MESSAGE = 0x03;
    	
    	// Main Type (Service Mode)
		final char OEM_SM_TYPE_TEST_MANUAL = 0x01;
		final char OEM_SM_TYPE_TEST_AUTO = 0x02;
		final char OEM_SM_TYPE_NAM = 0x03;
		final char OEM_SM_TYPE_MONITOR = 0x04;
		final char OEM_SM_TYPE_PHONE_TEST = 0x05;
		final char OEM_SM_TYPE_OP_SP_MODE = 0x06;
		
    	// Main Mode (Hidden Mode)
		final char OEM_HM_TEST_CALL_MESSAGE = 0x04;
    	final char OEM_HM_END_TEST_CALL_MESSAGE = 0x09;
		
    	// Main Type (Hidden Mode)
		final char OEM_HM_TYPE_TEST_CALL = 0x07;
		
		// Sub Type (Service Mode)
		final char OEM_SM_TYPE_SUB_ENTER = 0x00;
		final char OEM_SM_TYPE_SUB_SW_VERSION_ENTER = 0x01;
		final char OEM_SM_TYPE_SUB_FTA_SW_VERSION_ENTER = 0x02;
		final char OEM_SM_TYPE_SUB_FTA_HW_VERSION_ENTER = 0x03;
		final char OEM_SM_TYPE_SUB_TST_FTA_SW_VERSION_ENTER = 0x1002;
		final char OEM_SM_TYPE_SUB_TST_FTA_HW_VERSION_ENTER = 0x1003;
		
		final char OEM_SM_TYPE_SUB_CDMA_TESTMODE_ENTER = 0x00;
		
		// Sub Type (NAM)
		final char OEM_SM_TYPE_SUB_NAM_EDIT = 0x02;			    
        final char OEM_SM_TYPE_SUB_NAM_BASIC_EDIT = 0x01;	    		   
		final char OEM_SM_TYPE_SUB_NAM_ADVANCED_EDIT = 0x03;	    
		
		final char OEM_SM_ACTION = 0x00;
    	final char OEM_SM_QUERY = 0x01;
    	
        /**
         * Seven bytes: 1 + 1 + 2 + 3 payload bytes (mode type, subtype, query flag). With
         * OEM_SM_QUERY it serves as the repeating poll, and with OEM_SM_ACTION as the first entry.
         */
        byte[] getServMEnterData(char svcMode, char modeType, char subtype, char query)
        {
    			
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
    		 
            char fileSize = 7;

            try {
	    
				dos.writeByte(OEM_SERVM_FUNCTAG);
				dos.writeByte(svcMode);
				dos.writeShort(fileSize);
				dos.writeByte(modeType);
				dos.writeByte(subtype);
				dos.writeByte(query);
	    
            } 
            catch ( IOException e) {
                Log.d(TAG,"IOException in getServMQueryData!!!");
                
                return null;
            } 
            finally {
        
                try {
                    dos.close();
                } catch (IOException e) {
                    Log.d(TAG,"IOException in getServMEnterData!!!");
                }
            }
        
            return bos.toByteArray();
        	
        }    		
    	
    	/**
    	 * Six bytes: the header plus a key value from ParseKeyCodeToIPCDefineValue and the
    	 * action/query flag.
    	 */
    	byte[] setPressKeyData(char svcMode, int keycode, char query)
        {
    		
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
    		 
            int fileSize = 6;
    		
    		Log.i(TAG, "keycode : " + keycode);

            try {
    					dos.writeByte(OEM_SERVM_FUNCTAG);
    					dos.writeByte(svcMode);
    					dos.writeShort(fileSize);
    					dos.writeByte((char)keycode);
    					dos.writeByte(query);
	    
            } 
            catch ( IOException e) {
                Log.d(TAG,"IOException in getServMQueryData!!!");
                
                return null;
            } 
            finally {
        
                try {
                    dos.close();
                } catch (IOException e) {
                    Log.d(TAG,"IOException in setPressKeyData!!!");
                }
            }
        
            return bos.toByteArray();
        	
        }
    	
    	/**
    	 * Five bytes: the header plus the mode type to leave, which is taken from
    	 * currentModeTypeForEnd.
    	 */
    	byte[] setEndModeData(char svcMode, char mode)
        {
    			
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
    		 
            int fileSize = 5;

            try {
	    
				dos.writeByte(OEM_SERVM_FUNCTAG);
				dos.writeByte(svcMode);
				dos.writeShort(fileSize);
				dos.writeByte(mode);
	    
            } 
            catch ( IOException e) {
                Log.d(TAG,"IOException in getServMQueryData!!!");
                
                return null;
            } 
            finally {
        
                try {
                    dos.close();
                } catch (IOException e) {
                    Log.d(TAG,"IOException in setEndModeData!!!");
                }
            }
        
            return bos.toByteArray();
        	
        }
    	
    	/**
    	 * Five bytes under the hidden tag. modeType is accepted but not written; only the subtype,
    	 * the "callType" extra, goes into the payload.
    	 */
    	byte[] setTestCallMode(char svcMode, char modeType, char subtype)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
    		 
            char fileSize = 5;
            try {
	    
				dos.writeByte(OEM_HIDDEN_FUNCTAG);
				dos.writeByte(svcMode);
				dos.writeShort(fileSize);
				dos.writeByte(subtype);
	    
            } 
            catch ( IOException e) {
                Log.d(TAG,"IOException in getServMQueryData!!!");
                
                return null;
            } 
            finally {
        
                try {
                    dos.close();
                } catch (IOException e) {
                    Log.d(TAG,"IOException in setTestCallMode!!!");
                }
            }
        
            return bos.toByteArray();
        	
        }
    	
        /**
         * Same five-byte layout as setTestCallMode, with the end command byte in place of the
         * start one.
         */
        byte[] setEndTestCallMode(char svcMode, char modeType, char subtype)
        {
    			
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
    		 
            char fileSize = 5;

            try {
	    
				dos.writeByte(OEM_HIDDEN_FUNCTAG);
				dos.writeByte(svcMode);
				dos.writeShort(fileSize);
				dos.writeByte(subtype);
	    
            } 
            catch ( IOException e) {
                Log.d(TAG,"IOException in getServMQueryData!!!");
                
                return null;
            } 
            finally {
        
                try {
                    dos.close();
                } catch (IOException e) {
                    Log.d(TAG,"IOException in setEndTestCallMode!!!");
                }
            }
        
            return bos.toByteArray();
        	
        }
        
    }
    
    // IPC define key code
    final static int OEM_KEY_NUM_0       = 0x30;
    final static int OEM_KEY_NUM_1       = 0x31;
    final static int OEM_KEY_NUM_2       = 0x32;
    final static int OEM_KEY_NUM_3       = 0x33;
    final static int OEM_KEY_NUM_4       = 0x34;
    final static int OEM_KEY_NUM_5       = 0x35;
    final static int OEM_KEY_NUM_6       = 0x36;
    final static int OEM_KEY_NUM_7       = 0x37;
    final static int OEM_KEY_NUM_8       = 0x38;
    final static int OEM_KEY_NUM_9       = 0x39;
    final static int OEM_KEY_STAR       = 0x2A;
    final static int OEM_KEY_POUND      = 0x23;
    final static int OEM_KEY_ENTER      = 0x53;
    /**
     * Direction values; the volume keys also produce up and down.
     */
    final static int OEM_KEY_UP         = 0x63;
    final static int OEM_KEY_DOWN       = 0x64;
    final static int OEM_KEY_LEFT       = 0x65;
    final static int OEM_KEY_RIGHT      = 0x66;

}
