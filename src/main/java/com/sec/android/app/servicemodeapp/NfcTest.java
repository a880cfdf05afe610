/*
 * Activity that finishes as soon as it is created, so it shows no screen.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.os.Bundle;

public class NfcTest extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
