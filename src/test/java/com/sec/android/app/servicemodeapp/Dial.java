package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: does the host's part for one secret code and prints the screen it opens.
 * mvn -q test -Dtest=Dial -Dcode=0228 [-Daction=...] [-Dprops=ro.csc.sales_code=TMB,...]
 * Not run by the plain test command (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Dial.Device.class)
public class Dial {
    /** Sets the device properties before the app's receivers load, as the phone has them from boot. */
    public static class Device extends Application {
        public Device() {
            for (String prop : System.getProperty("props", "").split(",")) {
                if (prop.contains("=")) {
                    SystemProperties.set(prop.substring(0, prop.indexOf('=')), prop.substring(prop.indexOf('=') + 1));
                }
            }
        }
    }

    @Test
    public void dial() throws Exception {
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
