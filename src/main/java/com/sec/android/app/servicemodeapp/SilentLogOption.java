package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.View;

/**
 * Started for a result by SysDump's silent log button. The chosen kind of silent log is started
 * through the modem's silent log service, and its name ("default" or "volte") goes back to SysDump
 * as the result's action.
 */
public class SilentLogOption extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.silent_log_option);
        findViewById(R.id.silent_log_default).setOnClickListener(this);
        findViewById(R.id.silent_log_volte).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String kind = v.getId() == R.id.silent_log_volte ? "volte" : "default";
        // The same service SysDump asks to save and stop the log (action 2) starts it (action 1).
        Intent service = new Intent();
        service.setClassName("com.sec.modem.settings", "com.sec.modem.settings.cplogging.SilentLogService");
        service.putExtra("action", 1);
        startService(service);
        SystemProperties.set("dev.silentlog.on", "On");
        setResult(RESULT_OK, new Intent(kind));
        finish();
    }
}
