/*
 * Handles two broadcasts: a dialer secret-code action and a factory-reset action. For the secret
 * code, the host of the intent's data URI selects a service-mode screen, and most codes start a
 * fixed activity in a new task kept out of recents. Code "7284" first checks chipset, baseband and
 * modem-board system properties to choose one of several port or utility activities. The helper
 * checks read properties fresh on each call, except isBcom, which uses the board platform that the
 * constructor caches in PLATFORM. The factory-reset action starts a modem reset service with a
 * FACTORY flag.
 */
package com.sec.android.app.servicemodeapp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.modemui.activities.AutoAnswer;
import com.sec.android.app.modemui.activities.ShowIMEI;
import com.sec.android.app.modemui.util.LtUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ServiceModeAppBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Trimmed, lowercased ro.board.platform, set once per receiver instance; when the property is
     * unset it becomes "unknown".
     */
    private String PLATFORM;
    private static final String FILE_NAME = "/data/misc/radio/ramdumpmode.txt";
    private static final String LOG_TAG = "ServiceMode";

    static {
        SystemProperties.get("ro.csc.sales_code", "NONE").trim().toUpperCase();
    }
    
    public ServiceModeAppBroadcastReceiver()
    {
        String CPBoardID = "ro.product.model";
        String cpboardName = "Unknown";
        cpboardName = SystemProperties.get(CPBoardID, "Unknown").trim().toLowerCase();
        // Lowercasing here is what lets isBcom compare against lowercase names with plain equals.
        PLATFORM = SystemProperties.get("ro.board.platform", "Unknown").trim().toLowerCase();
    }        

    /**
     * Case-insensitive match against one second-modem board name, so "sc6500" also returns true.
     */
    private boolean isCP2SPRD(String nType) {
        if ("SC6500".equalsIgnoreCase(nType))
            return true;
        else
            return false;
    }
    
    /**
     * True only when ro.baseband equals "sglte2" ignoring case; an unset property yields "NONE"
     * and false.
     */
    private boolean isSGLTEModel() {
        String sModemCPType = "NONE";
        String [] CP = { "sglte2" };   //enumerated modem type
        int i = 0;
        sModemCPType = SystemProperties.get("ro.baseband", "NONE");
        
        for (i = 0; i < CP.length; i++) {
            if (CP[i].equalsIgnoreCase(sModemCPType)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Takes the chip name from ro.chipname and falls back to ro.product.board when it is unset or
     * literally "NONE". It then tests membership ignoring case, so "msm8974" matches "MSM8974".
     */
    private boolean isMSM8960() {
        String sModemCPType = "NONE";
        String [] CP = { 
            "MSM8960", "MSM8260A", "MSM8930", "apq8064", 
            "MSM8974", "MSM8674", "MSM8230AB", "MSM8274" ,
            "APQ8074", "MSM8930AB", "MSM8230VV", "MSM8226", 
            "MSM8228", "MSM8626", "MSM8210", "MSM8610", "MSM8916", 
            "MSM8926", "MSM8939", "MSM8974PRO", "MSM8674PRO", 
            "MSM8110", "APQ8084" };   //enumerated modem type
        int i = 0;
        sModemCPType = SystemProperties.get("ro.chipname", "NONE");
        
        if("NONE".equalsIgnoreCase(sModemCPType)) {
            sModemCPType = SystemProperties.get("ro.product.board", "NONE");
        }
        
        for (i = 0; i < CP.length; i++) {
            if (CP[i].equalsIgnoreCase(sModemCPType)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Uses the same chip-name lookup with fallback as isMSM8960, but matches only the single name
     * "7x27".
     */
    private boolean isMSM7x27() {
        String sModemCPType = "NONE";
        sModemCPType = SystemProperties.get("ro.chipname", "NONE");
        
        if("NONE".equalsIgnoreCase(sModemCPType)) {
            sModemCPType = SystemProperties.get("ro.product.board", "NONE");
        }
        
        if ("7x27".equalsIgnoreCase(sModemCPType)){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Both conditions must hold: a chip or board name among the three listed, and baseband "mdm".
     * For example, chip "exynos5410" with baseband "qsc" returns false.
     */
    private boolean isMDMBaseband() {
        String sModemCPType = "NONE";
        String sModemBaseband = "NONE";
        sModemCPType = SystemProperties.get("ro.chipname", "NONE");
        
        if("NONE".equalsIgnoreCase(sModemCPType)) {
            sModemCPType = SystemProperties.get("ro.product.board", "NONE");
        }
        sModemBaseband = SystemProperties.get("ro.baseband", "NONE");
        
        if ((sModemCPType.equalsIgnoreCase("smdk4x12") || 
            sModemCPType.equalsIgnoreCase("universal5410") ||
            sModemCPType.equalsIgnoreCase("exynos5410")) &&
            sModemBaseband.equalsIgnoreCase("mdm")){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Exact, case-sensitive comparisons, which work because the constructor lowercased PLATFORM.
     */
    private boolean isBcom(){
        if(PLATFORM.equals("u2") || PLATFORM.equals("hawaii")){
            return true;
        } else {
            return false;
        }
    }    

    private void showResetCount(Context context) {
        // An empty or unset property shows "0" instead of a blank count.
        String resetCount = SystemProperties.get("persist.radio.silent-reset");
        String message = "Silent R Count = " + (TextUtils.isEmpty(resetCount) ? "0" : resetCount);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * A null intent or null action is ignored. A secret-code host that matches no branch falls
     * through, and nothing is started.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (intent == null || intent.getAction() == null) {
            return;
        } else if (intent.getAction().equals("com.samsung.android.action.SECRET_CODE")) {
            Intent gotoIntent = new Intent("android.intent.action.MAIN");
            // NEW_TASK is needed because the activity is started from a receiver's context rather
            // than from an activity.
            gotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            gotoIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            
            Uri secretUri = intent.getData();
            // The host carries the dialed code; for example, code 7284 arrives as host "7284".
            String host = secretUri.getHost();
            
            Log.i("ServiceMode", "host is " + host);

            if ("06".equals(host)) {
                LtUtil.log_i(ServiceModeAppBroadcastReceiver.class.getName(),
                        "onReceive", "Show IMEI / MEID from SM ");
                gotoIntent.setClass(context, ShowIMEI.class);
                context.startActivity(gotoIntent);
            } else if ("7284".equals(host)) {
                String sModemCPType = "NONE";
                String sModemCPType2 = "NONE";
                // The two modem-board properties drive the MSM8960 sub-branches and the ESC6270
                // checks below.
                sModemCPType = SystemProperties.get("ril.modem.board", "NONE");
                sModemCPType2 = SystemProperties.get("ril.modem.board2", "NONE");
                LtUtil.log_i("CLASS_NAME","onReceive", "7284 Handled from ServiceMode from SM ");
                // The first matching check wins, so the order decides the screen. A device that
                // passes both isMSM8960 and isMDMBaseband only ever reaches the MSM8960 branch.
                if (isSGLTEModel()) {
                    LtUtil.log_i("CLASS_NAME","onReceive", "SGLTEModel");
                    gotoIntent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.modemui.activities.PhoneUtil_SGLTE");
                    gotoIntent.putExtra("keyString", host);
                } else if(isMSM8960()) {
                    // With no second modem, or with both boards equal, the same UART/USB activity
                    // opens. An SC6500 second board opens the CTC activity, and any other second
                    // board opens the ESC utility.
                    if ("NONE".equalsIgnoreCase(sModemCPType2)) {
                        gotoIntent.setClassName("com.sec.android.app.servicemodeapp", 
                            "com.sec.android.app.modemui.activities.SetPortUartUsbMSM8960");
                        gotoIntent.putExtra("keyString", host);
                    } else if(sModemCPType.equalsIgnoreCase(sModemCPType2)) {
                        gotoIntent.setClassName("com.sec.android.app.servicemodeapp", 
                            "com.sec.android.app.modemui.activities.SetPortUartUsbMSM8960");
                        gotoIntent.putExtra("keyString", host);
                    } else if (isCP2SPRD(sModemCPType2)) {
                        LtUtil.log_i("CLASS_NAME","onReceive", "isCTCSPRDModel");
                        gotoIntent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.modemui.activities.SetPortUartUSBCTCModel");
                        gotoIntent.putExtra("keyString", host);               
                    } else {
                        LtUtil.log_i("CLASS_NAME","onReceive", "ESCmodem");
                        gotoIntent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.modemui.activities.PhoneUtil_ESC");
                        gotoIntent.putExtra("keyString", host);
                    }
                } else if (isMDMBaseband()) { 
                    gotoIntent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.modemui.activities.PhoneUtil_MDM9x15");
                    gotoIntent.putExtra("keyString", host);
                } else if (isMSM7x27()) {
                    gotoIntent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.servicemodeapp.ServiceModeApp");
                    // This branch passes "9090" as keyString instead of the host, so
                    // ServiceModeApp receives a different code than the one dialed.
                    gotoIntent.putExtra("keyString", "9090");
                } else if ("ESC6270".equalsIgnoreCase(sModemCPType) && "MDM6600".equalsIgnoreCase(sModemCPType2)) {
                    LtUtil.log_i("CLASS_NAME","onReceive", "ESCmodem");
                    gotoIntent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.modemui.activities.PhoneUtil_ESC");
                    gotoIntent.putExtra("keyString", host);
                } else if ("ESC6270".equalsIgnoreCase(sModemCPType2)) {
                    LtUtil.log_i("CLASS_NAME","onReceive", "ESCmodem");
                    gotoIntent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.modemui.activities.PhoneUtil_ESC");
                    gotoIntent.putExtra("keyString", host);
                } else if (isBcom()){
                        gotoIntent.setClassName("com.sec.android.app.servicemodeapp",
                                "com.sec.android.app.modemui.activities.PhoneUtil_Bcom");
                        gotoIntent.putExtra("keyString", host);
                } else {
                    // Fallback for any device that matched none of the chipset checks above.
                    gotoIntent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.modemui.activities.PhoneUtil");
                    gotoIntent.putExtra("keyString", host);
                }
                context.startActivity(gotoIntent);
                
            } else if ("272886".equals(host)) {
                gotoIntent.setClass(context, AutoAnswer.class);
                context.startActivity(gotoIntent);
            } else if ("773738".equals(host)) {
                LtUtil.log_i(ServiceModeAppBroadcastReceiver.class.getName(),
                        "onReceive", "display silent_reset_count");
                showResetCount(context);
            } else if ("22558463".equals(host)) {//Total Call Time Reset
                // Devices in the listed regions get TotalCallTime, others get the reset screen;
                // both receive the dialed code as keyString.
                if (isModelLTN()) {
                    gotoIntent.setClass(context, TotalCallTime.class);
                } else {
                    gotoIntent.setClass(context, ResetTotalCallTime.class);
                }
                gotoIntent.putExtra("keyString", host);
                context.startActivity(gotoIntent);
                
            } else if ("3214789650".equals(host)) {                 
                // A separate intent with an explicit component in another package; it sets only
                // NEW_TASK, so unlike gotoIntent it is not excluded from recents.
                Intent angrygpsIntent = new Intent("android.intent.action.MAIN");
                angrygpsIntent.setComponent(new ComponentName("com.android.angryGps", 
                        "com.android.angryGps.AngryGPS"));
                angrygpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(angrygpsIntent);            
            } else if ("9900".equals(host)) {
                gotoIntent.setClass(context, SysDump.class);
                context.startActivity(gotoIntent);                
            } else if ("03".equals(host)) {
                gotoIntent.setClass(context, NandFlashHeaderRead.class);
                context.startActivity(gotoIntent);
            } else if ("0514".equals(host)) {
                gotoIntent.setClass(context, SysDump.class); 
                // The same SysDump screen as "9900", but with mode set to true. "9900" passes no
                // extras, and "638732" passes keyString.
                gotoIntent.putExtra("mode", true);
                context.startActivity(gotoIntent);
            } else if (("66336".equals(host)) || ("66336324".equals(host))) {
                // When the ramdump file holds "1", nothing is started here. The debug-level screen
                // opens only when the file is missing, empty or holds another value.
                if(DoRamdumpScreenUsingDebugScreen()==false)
                {
                    Log.i(LOG_TAG,"Show CP dump menu using CPDebugLevel app by FactoryApp TG");
                    gotoIntent.setClass(context, CPDebugLevel.class); 
                    context.startActivity(gotoIntent);
                }
            } else if ("638732".equals(host)) {
                gotoIntent.setClass(context, SysDump.class);
                gotoIntent.putExtra("keyString", host);
                context.startActivity(gotoIntent);
            } 
        } else if(intent.getAction().equals("com.samsung.intent.action.SEC_FACTORY_RESET_WITHOUT_FACTORY_UI")) {
            Log.i(LOG_TAG,"received = SEC_FACTORY_RESET_WITHOUT_FACTORY_UI");
            DoCPReset(context);
        }
    }

    /**
     * Starts the component as a service rather than an activity, with FACTORY set to true.
     */
    private void DoCPReset(Context context)
    {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.sec.android.app.servicemodeapp", "com.sec.android.app.modemui.activities.ModemReset");
            intent.putExtra("FACTORY", true);
            context.startService(intent);
    }

    /**
     * Returns the first line, trimmed. It returns "" for an empty file, a missing file or a read
     * error, because exceptions are printed and not rethrown. The reader uses an 8096-character
     * buffer.
     */
    public String readOneLine(String fname) {
        BufferedReader br;
        String line = null;

        try {
            br = new BufferedReader(new FileReader(fname), 8096);
            try {
                line = br.readLine();
                
                if (line == null)
                    line = "";
                else
                    line = line.trim();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the reader even if readLine fails. An IOException
                // from close goes to the outer handler, and line keeps whatever was already read.
                br.close();
                br = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // line stays null only when opening failed or an exception came before the assignment;
        // that case maps to "".
        return (line != null)?line:"";
    }
    
    /**
     * True only if the file exists and its trimmed first line is exactly "1". For example, " 1 "
     * trims to "1" and gives true, while "01" gives false. A missing file skips the read entirely.
     */
    public boolean DoRamdumpScreenUsingDebugScreen()
    {
        if (new File(FILE_NAME).exists() == true) {
            String ramdump_cur_status=readOneLine(FILE_NAME);
            Log.i(LOG_TAG , "ramdump mode is " + ramdump_cur_status);
            if (ramdump_cur_status.equals("1")) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Compares ro.csc.countryiso_code, case-sensitively, against a fixed list of two-letter codes.
     * An unset or unlisted value returns false, and a listed value such as "BR" returns true.
     */
    private boolean isModelLTN(){
        String region = SystemProperties.get("ro.csc.countryiso_code");
        if (!("AR".equals(region) || "BO".equals(region) || "BR".equals(region)
                || "BS".equals(region) || "CL".equals(region)
                || "CO".equals(region) || "CR".equals(region)
                || "DM".equals(region) || "DO".equals(region)
                || "EC".equals(region) || "GT".equals(region)
                || "HN".equals(region) || "JM".equals(region)
                || "MX".equals(region) || "NI".equals(region)
                || "PA".equals(region) || "PE".equals(region)
                || "PR".equals(region) || "PY".equals(region)
                || "SV".equals(region) || "TT".equals(region)
                || "UY".equals(region) || "VE".equals(region) 
                || "CU".equals(region) || "M4".equals(region) || "MX".equals(region))) {
            return false;
        }
        return true;
    }
}
