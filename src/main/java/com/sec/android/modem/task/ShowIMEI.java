/*
 * Shows the device identifier in a dialog that cannot be cancelled and whose OK button closes the
 * activity. onCreate calls showIMEI, which decides by sales code and phone type. CTC builds show
 * the second phone's ID, GSM phones and VZW builds go to showIMEIPanel, and CDMA phones go to
 * showMEIDPanel. showIMEIPanel adds the software version after " / ", and on models whose name
 * contains n7102 it also shows the second phone's ID and version on a second line. The sales code
 * and model are read once from system properties when the activity is created.
 */
package com.sec.android.modem.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sec.android.app.servicemodeapp.R;

public class ShowIMEI extends Activity {

    private final String TAG = "ShowIMEI";
    /**
     * The sales code, or "NONE" when the property is unset.
     */
    private String salesCode = SystemProperties.get("ro.csc.sales_code", "NONE");
    private AlertDialog mOkPopup = null;

        /**
         * Trimmed and lowercased so the "n7102" check in showIMEIPanel ignores case and
         * surrounding spaces.
         */
        private String model = SystemProperties.get("ro.product.model", "Unknown")
                .trim().toLowerCase();




    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    Log.d(TAG, "onCreate");
		
        setContentView(R.layout.hdcpcheckdialog);
		

		showIMEI();  	

    }

    /**
     * Returns false when no dialog is shown: on a device that is neither GSM nor VZW, whose phone
     * type is not CDMA and is not NONE with a CDMA current type or mobile network support.
     */
    private boolean showIMEI()
    {
        boolean retValue = true;
        int PhoneType = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();   

	    Log.d(TAG, "ShowIEMI phoneType = "+PhoneType);

        // Consulted only when getPhoneType reports PHONE_TYPE_NONE, so that a device whose current
        // type is CDMA still gets the MEID panel.
        int currentPhoneType = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getCurrentPhoneType();

	    Log.d(TAG, "ShowIEMI currentPhoneType = "+currentPhoneType);
		
	    // CTC sales code: show the IMEI of the second phone if it is available

	    if(salesCode.contains("CTC"))
	    {
	    
	    	// The "phone2" service is looked up by name; when it is absent the activity is
	    	// finished, but the method carries on to the checks below.
	    	final TelephonyManager mtelephonyManager2 = (TelephonyManager)getSystemService("phone2");
                       if (mtelephonyManager2 != null) {
			       String IMEIStr = mtelephonyManager2.getDeviceId();
			       String SVStr = mtelephonyManager2.getDeviceSoftwareVersion();
		       
			       IMEIStr = IMEIStr + " / " + SVStr;		   
		       
			       new AlertDialog.Builder(this)
			               .setTitle("IMEI")
			               .setMessage(IMEIStr)
			               .setPositiveButton(android.R.string.ok,
			                new DialogInterface.OnClickListener(){
			                public void onClick(DialogInterface dialog, int which) {
			                    finish();
			                }
			              }).setCancelable(false).show();
		                // Returning here keeps the checks below from opening a second dialog.
		                return true;
                   } else {
                 	   finish();
                   }
            }
	    
        // Order matters: GSM phones, and any build whose sales code contains VZW even on a CDMA
        // phone, go straight to the IMEI panel.
        if(PhoneType != TelephonyManager.PHONE_TYPE_GSM && !salesCode.contains("VZW")) { 
            if(PhoneType == TelephonyManager.PHONE_TYPE_CDMA) { 
		    
                    showMEIDPanel();
			
            }
            else if(PhoneType == TelephonyManager.PHONE_TYPE_NONE && (currentPhoneType == TelephonyManager.PHONE_TYPE_CDMA))
            {
		    showMEIDPanel();
            }
            else if(PhoneType == TelephonyManager.PHONE_TYPE_NONE){ 
                    // With no reported phone type, the IMEI panel is shown only if
                    // ConnectivityManager reports the mobile network type as supported.
                    ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE)) {
                            showIMEIPanel();  
                    } else {
                        retValue = false; 
                    }
            } else {
                retValue = false; 
            }
        } else {
            showIMEIPanel(); 
        }
	    return retValue;
    }

    private void showIMEIPanel()
    {
            String IMEIStr = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            String SVStr = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceSoftwareVersion();
            IMEIStr = IMEIStr + " / " + SVStr;
            // VZW builds show the same ID and version string, titled MEID.
            if (salesCode.contains("VZW")) {
                new AlertDialog.Builder(this).setTitle("MEID").setMessage(IMEIStr).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).show(); 
            }else if(!model.contains("n7102")) {
                new AlertDialog.Builder(this).setTitle("IMEI").setMessage(IMEIStr).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).show();
            } else {
                // On n7102 models both IDs are shown, one per line, e.g. "id1 / sv1" above "id2 /
                // sv2".
                final TelephonyManager mtelephonyManager2 = (TelephonyManager)getSystemService("phone2");
                String IMEIStr2 = mtelephonyManager2.getDeviceId();
                String SVStr2 = mtelephonyManager2.getDeviceSoftwareVersion();
                IMEIStr2 = IMEIStr2 + " / " + SVStr2;
                String IMEISum = IMEIStr + "\n" + IMEIStr2;
                new AlertDialog.Builder(this).setTitle("IMEI").setMessage(IMEISum).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                finish();
                        }
                }).setCancelable(false).show(); 
            }
    }

    private void showMEIDPanel()
    {
        // Only the device ID is shown here, without the software version.
        String MeidStr = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(); 
        new AlertDialog.Builder(this)
                .setTitle("MEID")
                .setMessage(MeidStr)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                        }).setCancelable(false).show();
    }

}
