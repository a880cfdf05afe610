/*
 * Shows device identifiers in a dialog that cannot be cancelled: the IMEI for each SIM slot with
 * its software version, a serial number read from a file, and, when their gates allow, EID and
 * MEID. Each value appears as text and, where it can be encoded, as a Code 128 barcode. onCreate
 * fills the fields through getTelelphonyInfo. If that returns false, a toast names the model and
 * the activity finishes; otherwise showPanel builds a scrolling list. Barcodes come from
 * makeBarcode through getImageView and are sized from the display. Pressing OK posts a delayed
 * message that mHandler turns into finish().
 */
package com.sec.android.app.modemui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.telephony.UiccSlotInfo;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sec.android.app.modemui.util.LtUtil;
import com.sec.android.app.servicemodeapp.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class ShowIMEI extends Activity {
    /**
     * The lower-cased model name, read once per instance and used only in the "not supported" log
     * and toast.
     */
    private String MODEL = (SystemProperties.get("ro.product.model", "Unknown")).trim().toLowerCase();

    private static final String TAG = "ShowIMEI";
    private String mMEID1;
    private String mIMEI2; //dual sim
    private String mIMEI1; //dual sim
	/**
	 * Holds the identifier, " / " and the device software version; this is the text shown under
	 * each IMEI label.
	 */
	private String mIMEI2nSVN;
	private String mIMEI1nSVN;
	/**
	 * Indexed by logical slot 0 and 1, and filled only for eUICC slots that report a card ID.
	 */
	private String[] mEid;
    /**
     * Starts at 1 and is replaced in onCreate by the phone count; a value of 2 enables the
     * second-slot fields and views.
     */
    private int simSlotCount = 1;

    private static final int FINISH_AFTER_DISMISS = 0;
    

    


	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LtUtil.log_d(TAG, "onCreate", "onCreate");
		
        setContentView(R.layout.hdcpcheckdialog);

        mMEID1 = null;
        mIMEI2 = null; //dual sim
        mIMEI1 = null; //dual sim
        mEid = new String[2];
	
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
        // Must be set before getTelelphonyInfo runs, because it decides whether slot 1 is read.
        simSlotCount = telephony.getPhoneCount();
		LtUtil.log_d(TAG, "onCreate", "SimSlotCount : "+simSlotCount);
		
        
        if(!getTelelphonyInfo()){
            LtUtil.log_d(TAG,"onCreate",MODEL + " is not supported on showIMEI.");
            Toast.makeText(this, MODEL + " is not supported on showIMEI.", Toast.LENGTH_LONG).show();
            finish();
        }
		
		
		
        else{
            
			showPanel();
		}
    }

    /**
     * Fills the identifier fields. Returns false when MEID, IMEI1 and IMEI2 all came back null, or
     * when the phone type is NONE and mobile networking is unsupported; otherwise returns true.
     * For example, a device with PHONE_TYPE_NONE and no mobile support returns false even if an
     * IMEI string was read.
     */
    private boolean getTelelphonyInfo(){
        LtUtil.log_d(TAG, "getTelelphonyInfo", "");
        TelephonyManager tm =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		int phonetype = tm.getPhoneType();//for check wifi model
		LtUtil.log_d(TAG, "getTelelphonyInfo", "phoneType = "+phonetype);


		//for store EID
		if(isSupportEID()){
			// A slot leaves mEid untouched if it is not eUICC, has a logical index other than 0 or
			// 1, or has a null card ID.
			UiccSlotInfo[] UiccSlotInfoArr = tm.getUiccSlotsInfo();
			for(UiccSlotInfo info : UiccSlotInfoArr){
				LtUtil.log_d(TAG, "getTelelphonyInfo", "UiccSlotInfo info.getIsEuicc = "+ info.getIsEuicc());
				LtUtil.log_d(TAG, "getTelelphonyInfo", "UiccSlotInfo info.getLogicalSlotIdx = "+ info.getLogicalSlotIdx());			
				
				if( info.getIsEuicc() && info.getLogicalSlotIdx() == 0 && info.getCardId() != null){
					mEid[0] = info.getCardId();
				}
				else if( info.getIsEuicc() && info.getLogicalSlotIdx() == 1 && info.getCardId() != null){
					mEid[1] = info.getCardId();				
				}
	    	}
    	}
		
		
		mMEID1 = tm.getMeid(0);
        mIMEI1 = tm.getImei(0); //dual sim
		// This string is built even when the IMEI is null; showPanel checks mIMEI1 itself before
		// showing it.
		mIMEI1nSVN = mIMEI1+ " / " + tm.getDeviceSoftwareVersion(0);
        if(simSlotCount == 2){
            mIMEI2 = tm.getImei(1); //dual sim
			mIMEI2nSVN = mIMEI2+ " / " + tm.getDeviceSoftwareVersion(1);
        }
		
		if( isChinaOpen() || isChinaCTCModel() || isChinaCMCCModel()){
			LtUtil.log_d(TAG, "getTelelphonyInfo", "China OPEN, CTC, CMCC request MEID length is 14");
			// For these sales codes, when the MEID and IMEI1 share their first 14 characters, the
			// MEID is replaced by the full IMEI1. For example, a 14-digit MEID equal to the first
			// 14 digits of a 15-digit IMEI becomes that 15-digit value.
			if(mMEID1 != null && mMEID1.length() >= 14){
				if(mIMEI1 != null && mIMEI1.length() >= 14 && mMEID1.substring(0,14).equals(mIMEI1.substring(0,14)))
					mMEID1 = mIMEI1;
			}
			
		}
		
		
		if(mMEID1 == null && mIMEI1 == null && mIMEI2 == null){
            return false;
        }
        
		if(phonetype == TelephonyManager.PHONE_TYPE_NONE && !isMobileConnectionSupported()){
			return false;
		}
		return true;
    }
	
	private boolean isMobileConnectionSupported() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isSupported;
		// Reports whether the mobile network type is supported by ConnectivityManager.
		if (cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE)) {
			isSupported = true;
		} else {
			isSupported = false;
		}
		return isSupported;
	}
	
    /**
     * Adds rows in this order: the IMEI1 block (labelled "IMEI" on single-SIM devices and "IMEI1"
     * on dual-SIM), its optional EID, the IMEI2 block on dual-SIM devices, then the SN. An IMEI
     * that is null or "0" skips its whole block. The rows go into a vertical LinearLayout that a
     * ScrollView wraps as the dialog body.
     */
    private void showPanel(){
	
        LtUtil.log_d(TAG, "showPanel", "");
		LtUtil.log_d(TAG, "showPanel", "getSerialNumber");
        String sn = getSerialNumber();
        
		TextView textView1 = null;
        TextView textView2 = null;
        TextView textView3 = null;
		TextView textViewEID1 = null;
		TextView textViewEID2 = null;
        TextView textView4 = null;
        TextView textView5 = null;
        TextView textView6 = null;
		TextView textViewEID1nSVN = null;
		TextView textViewEID2nSVN = null;
        ScrollView scrollView = new ScrollView(this);
        

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 1-pixel bottom margin separates the rows; the same params object is reused for every
        // view added.
        layout.setMargins(0, 0, 0, 1);
        
        textView1 = new TextView(this);
        textView2 = new TextView(this);
        textView3 = new TextView(this);
		textViewEID1 = new TextView(this);
		textViewEID2 = new TextView(this);
        textView4 = new TextView(this);
        textView5 = new TextView(this);
        textView6 = new TextView(this);
		textViewEID1nSVN = new TextView(this);
		textViewEID2nSVN = new TextView(this);


        if(mIMEI1 != null && !(mIMEI1.equalsIgnoreCase("0"))){
            LtUtil.log_d(TAG, "showPanel", "IMEI1 is not null");
            if(simSlotCount == 2){ //dual sim
                textView1.setText("IMEI1");
            }
            else{
                textView1.setText("IMEI");
            }
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            ll.addView(textView1, layout);
            
            textView4.setText(mIMEI1nSVN);
            ll.addView(textView4, layout);
            
            ImageView imageView;
            imageView = getImageView(mIMEI1);
            if(imageView != null){
                ll.addView(imageView, layout);
            }
            
			// The slot-0 EID rows are shown under IMEI1 only when the EID is non-empty and
			// isSupportEID allows it.
			if(mEid[0] != null && !(mEid[0].equalsIgnoreCase("")) && isSupportEID()){
				
				textViewEID1.setText("EID");
				ll.addView(textViewEID1, layout);

					textViewEID1nSVN.setText(mEid[0]);
					ll.addView(textViewEID1nSVN, layout);

					imageView = getImageView(mEid[0]);
					if(imageView != null){
						ll.addView(imageView, layout);
					}
			}
        }
        
        if(simSlotCount == 2){ //dual sim
            if(mIMEI2 != null && !(mIMEI2.equalsIgnoreCase("0"))){
                LtUtil.log_d(TAG, "showPanel", "IMEI2 is not null");
                textView2.setText("IMEI2");
                ll.addView(textView2, layout);
                
                textView5.setText(mIMEI2nSVN);
                ll.addView(textView5, layout);
                
                ImageView imageView;
                imageView = getImageView(mIMEI2);
                if(imageView != null){
                    ll.addView(imageView, layout);
                }
            
				if(mEid[1] != null && !(mEid[1].equalsIgnoreCase(""))  && isSupportEID()){
					textViewEID2.setText("EID");
					ll.addView(textViewEID2, layout);

					textViewEID2nSVN.setText(mEid[1]);
					ll.addView(textViewEID2nSVN, layout);

					imageView = getImageView(mEid[1]);
					if(imageView != null){
						ll.addView(imageView, layout);
					}
                }
            }
        }
        
        TextView textView7 = new TextView(this);
        textView7.setText("\nSN");
        ll.addView(textView7, layout);

        TextView textView8 = new TextView(this);
        textView8.setText(sn);
        ll.addView(textView8, layout);

        // An all-zero serial gets no barcode, and just below its label and value are made
        // invisible while still keeping their space.
        if(sn != "none" && sn.equals("00000000000") != true){
            ImageView imageView;
            imageView = getImageView(sn);
            if(imageView != null){
                ll.addView(imageView, layout);
            }
        }
        
        if(sn.equals("00000000000")){
            textView7.setVisibility(View.INVISIBLE);
            textView8.setVisibility(View.INVISIBLE);
        }
        
        scrollView.addView(ll);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView title = new TextView(this);
        
        title.setText("IMEI(MEID) and S/N");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        title.setGravity(Gravity.CENTER);
        builder.setCustomTitle(title);
        builder.setView(scrollView);
        // The dialog is dismissed first, and the activity finishes 100 ms later through mHandler
        // instead of directly here.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                mHandler.sendEmptyMessageDelayed(FINISH_AFTER_DISMISS, 100);
            }
        });
        // Back cannot dismiss the dialog, so the activity ends only through OK and mHandler.
        builder.setCancelable(false);
        builder.show();
        
        // The MEID rows are added after show(); they still appear because ll is already the live
        // content of the shown dialog.
        if(mMEID1 != null && !(mMEID1.equalsIgnoreCase("0")) && isSupportMEID()){
            LtUtil.log_d(TAG, "showPanel", "MEID is not null");
            textView6.setText("MEID");
            ll.addView(textView6, layout);
            
            textView3.setText(mMEID1);
            ll.addView(textView3, layout);
            
            ImageView imageView;
            imageView = getImageView(mMEID1);
            if(imageView != null){
                ll.addView(imageView, layout);
            }
        }
        
    }

    /**
     * Returns null when the input is null, when encoding throws WriterException, or when
     * makeBarcode returns null; callers add no view in that case.
     */
    private ImageView getImageView(String input){
        LtUtil.log_d(TAG, "getImageView", "");
        ImageView imageView = null;
        Bitmap bitmap = null;
        
        if(input != null){
            try {
                bitmap = makeBarcode(input);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        
        if(bitmap != null){
            imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
        }
        
        return imageView;
    }
    
    
    /**
     * Reads the first line of the file, trims it and keeps the text before the first comma, so
     * "ABC123,extra" gives "ABC123". A missing or empty file, or a first field of "null" in any
     * case, yields "none".
     */
    private String getSerialNumber(){
        LtUtil.log_d(TAG, "getSerialNumber", "");
        BufferedReader in = null;
        String serial = null;
        
        try{
            in = new BufferedReader(new FileReader("/efs/FactoryApp/serial_no"));
            String line = in.readLine();
            if(line != null){
                serial = line.trim();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if(serial != null){
            String[] sn = serial.split(",");
            if(sn[0] != null && !sn[0].toLowerCase().equals("null") && sn.length>0){
                serial = sn[0];
            }
            else{
                serial = "none";
            }
        }
        else{
            serial = "none";
        }
        return serial;
        
    }
	
	/**
	 * Encodes data as Code 128 at 92% of the display width and 10% of its height; a 1080x2220
	 * display gives (int) 993.6 = 993 by 222 pixels. Returns null when the encoder rejects the
	 * input with IllegalArgumentException, while WriterException passes up to getImageView.
	 */
	private Bitmap makeBarcode(String data) throws WriterException{
        LtUtil.log_d(TAG, "makeBarcode", "");
        Bitmap bitmap = null;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();
        int width = (int)(deviceWidth*0.92);
        int height = (int)(deviceHeight*0.1);
        

        Map<EncodeHintType,Object> hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        Writer writer = new Code128Writer();
        
        BitMatrix result;
        try{
            result = writer.encode(data, BarcodeFormat.CODE_128, width, height, hints);
        }catch(IllegalArgumentException e){
            return null;
        }     
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        
        // Copies the matrix row by row, with set modules as opaque black and the rest as opaque
        // white.
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0,w, h);
        
        return bitmap;
    }
    
	/**
	 * Only FINISH_AFTER_DISMISS is acted on; any other message is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_AFTER_DISMISS:
				LtUtil.log_d(TAG, "mHandler", "FINISH_AFTER_DISMISS");
				finish();
				break; 
			}
		}
	};

    /**
     * Reads ro.csc.sales_code and falls back to ril.sales_code when the first is empty; if the
     * lookup throws before a value is assigned, "" is returned.
     */
    public static String readSalesCode(){
        String salesCode="";
    
        try{
           salesCode =  SystemProperties.get("ro.csc.sales_code");
           if(salesCode.isEmpty()){
           salesCode =  SystemProperties.get("ril.sales_code");
      }
        }catch(Exception e){
            e.printStackTrace();
        }
        return salesCode;
    }  
        
    /**
     * Each of the three region checks reads the sales code again and compares it exactly;
     * getTelelphonyInfo uses them for the MEID rule.
     */
    public static boolean isChinaOpen(){
        String salesCode = readSalesCode();
        if( "CHN".equals(salesCode) || "CHC".equals(salesCode) ){
            return true;
        }else{
            return false;
        }
    }
    
	public static boolean isChinaCTCModel(){	
		String salesCode = readSalesCode();	
		if( "CTC".equals(salesCode)){
			return true;
		}else{	
			return false;	
		}	
	}
	
	public static boolean isChinaCMCCModel(){	
		String salesCode = readSalesCode();	
		if( "CHM".equals(salesCode) || "CBK".equals(salesCode)){
			return true;
		}else{	
			return false;	
		}	
	}

	/**
	 * A fixed gate for the EID lookup in getTelelphonyInfo and the EID rows in showPanel; it
	 * returns false.
	 */
	private boolean isSupportEID( ){
		return false;
	}
	
	/**
	 * A fixed gate for the MEID rows in showPanel; it returns false.
	 */
	private boolean isSupportMEID( ){
		return false;
	}

}
