/*
 * Lets the user pick UART or USB as the serial mode through OEM radio requests sent with
 * OemRilRequest. onCreate sends a four-byte query, and mHandler reads the first byte of the reply
 * to check the matching radio button. Only after that does the updated flag open the group
 * listener, which sends a five-byte request carrying the new mode byte.
 */
package com.sec.android.modem.task.modeswitch;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.servicemodeapp.OemRilRequest;
import com.sec.android.app.servicemodeapp.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PhoneUtil_Prevail2SPR extends Activity {
	private static final int EVENT_GET_SIO_MODE_DONE = 1010;
	private static final int EVENT_SET_SIO_MODE_DONE = 1011;

	private RadioGroup mDMRadioGroup;
	private Context mContext;
	private Phone phone = null;
	private RadioButton rb_uart;
	private RadioButton rb_usb;
	/**
	 * Stays false until a query reply has checked a button, so the listener ignores checks made
	 * during startup.
	 */
	boolean updated = false;

	public Handler mHandler = new Handler(){

		public void handleMessage(Message msg){
			// The cast runs for every message, before the switch checks what.
			AsyncResult ar = (AsyncResult)msg.obj;
			switch(msg.what){
			case EVENT_GET_SIO_MODE_DONE:
				Log.i("PhoneUtil", "Got EVENT_GET_SIO_MODE_DONE");
				if(ar.exception != null){
					Log.i("PhoneUtil", "Exception Occur!!!");
					break;
				}
				if(ar.result == null){
					Log.i("PhoneUtil","ar.result == NULL! - it does not need to refresh");
					break;
				}
				byte[] buf = (byte[])ar.result;
				Log.i("PhoneUtil", "### Setting UART "+buf[0]);
				// Byte 0 selects UART and byte 2 selects USB; any other value changes nothing and
				// leaves updated false. toggle() runs before updated is set, so the listener it
				// triggers returns early and sends no set request.
				if(buf[0]==0){
					Log.i("PhoneUtil", "### Setting UART ");
					rb_uart.toggle();
					updated = true;
				}else if(buf[0]==2){
					Log.i("PhoneUtil", "### Setting USB ");
					rb_usb.toggle();
					updated = true;
				}
				break;
			case EVENT_SET_SIO_MODE_DONE:
				Log.i("PhoneUtil", "Got EVENT_SET_SIO_MODE_DONE");
				break;
			default:
				// Any message id other than the two request events shows a "Nothing updated!"
				// toast.
				displayError();
				break;
			}
		}

	};

	public void displayError(){
		Toast	toast = Toast.makeText(this, "Nothing updated!", Toast.LENGTH_SHORT);
		toast.show();
		return ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PhoneUtil", "onCreate");
		mContext = this;
		setContentView(R.layout.phoneutil_prevail2spr);
		mDMRadioGroup = (RadioGroup) findViewById(R.id.dm);
		rb_uart = (RadioButton) findViewById(R.id.uart_modem);
		rb_usb = (RadioButton) findViewById(R.id.usb_name);
		updated = false;

		getIntent();

		phone = PhoneFactory.getDefaultPhone();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// The value 4 matches the bytes this request writes: two single bytes plus the two-byte
		// short.
		int length = 4;
		try{
			Log.i("PhoneUtil", "writeByte");
			dos.writeByte(0x0c);
			dos.writeByte(0x0b);
			dos.writeShort(length);
		}catch(IOException e){
			Log.i("PhoneUtil", " failed to write");
			return;
		}finally{
			if(dos != null){
				try{
					dos.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		// The reply is delivered to mHandler as EVENT_GET_SIO_MODE_DONE, and handling it depends
		// on rb_uart and rb_usb already being set above.
		OemRilRequest.invoke(PhoneUtil_Prevail2SPR.this, bos.toByteArray(), mHandler.obtainMessage(EVENT_GET_SIO_MODE_DONE));

		mDMRadioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Log.i("PhoneUtil","---- In OnCheckedChanged() ");
						if(!updated)
							return;

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						// The value 5 counts the four header bytes plus the single mode byte
						// written below.
						int length = 5;

						try{
							dos.writeByte(0x0c);
							dos.writeByte(0x0c);
							dos.writeShort(length);
							if(rb_uart.isChecked()){
								Log.i("PhoneUtil", " #### new setting : UART ####");
								dos.writeByte(0x00);
								// RadioButton.toggle leaves an already-checked button checked, so
								// this keeps the selection as it is.
								rb_uart.toggle();
							}else if(rb_usb.isChecked()){
								Log.i("PhoneUtil", " #### new setting : USB ####");
								dos.writeByte(0x02);
								rb_usb.toggle();
							}
						}catch(IOException e){
							Log.i("PhoneUtil", " failed to write");
							return;
						}finally{
							if(dos != null){
								try{
									dos.close();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
						// The reply only logs, so the screen is not refreshed from the modem after
						// a set.
						OemRilRequest.invoke(PhoneUtil_Prevail2SPR.this, bos.toByteArray(), mHandler.obtainMessage(EVENT_SET_SIO_MODE_DONE));
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();

	}


}
