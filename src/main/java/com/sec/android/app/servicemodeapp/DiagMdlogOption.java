package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Started for a result by SysDump's mdlog button. Returns the diag_mdlog log size in MB
 * ("diag_mb") and the mask file ("mask_file"; the default-mask text means no -f option).
 */
public class DiagMdlogOption extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diag_mdlog_option);
        findViewById(R.id.mdlog_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("diag_mb", ((EditText) findViewById(R.id.diag_mb)).getText().toString().trim());
                result.putExtra("mask_file", ((EditText) findViewById(R.id.mask_file)).getText().toString().trim());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
