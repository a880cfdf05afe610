package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemProperties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part for one secret code and prints the screen it opens.
 * mvn -q test -Dtest=Dial -Dcode=0228 [-Daction=...] [-Dprops=ro.csc.sales_code=TMB,...]
 * Not run by the plain test command (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class Dial {
    @Test
    public void dial() throws Exception {
        for (String prop : System.getProperty("props", "").split(",")) {
            if (prop.contains("=")) {
                SystemProperties.set(prop.substring(0, prop.indexOf('=')), prop.substring(prop.indexOf('=') + 1));
            }
        }
        Host.start();
        Intent intent = Host.dial(System.getProperty("action", Host.SECRET_CODE), System.getProperty("code", "0228"));
        if (intent == null) {
            System.out.println("no screen started");
            return;
        }
        Activity activity = Host.launch(intent);
        System.out.println(activity.getClass().getName());
        System.out.print(Host.text(activity));
    }
}
