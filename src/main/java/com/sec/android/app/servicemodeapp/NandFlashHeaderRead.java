package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Shows the flash header: the partition table and the name and id that the flash device
 * reports, or that a file is not found.
 */
public class NandFlashHeaderRead extends Activity {
	private static final String[] HEADER_FILES = { "/proc/mtd",
			"/sys/block/mmcblk0/device/name", "/sys/block/mmcblk0/device/cid" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder();
		for (String path : HEADER_FILES) {
			text.append(path).append(" :\n");
			try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
				for (String line; (line = reader.readLine()) != null;) {
					text.append(line).append('\n');
				}
			} catch (IOException e) {
				Log.i("NandFlashHeaderRead", path + " : " + e);
				text.append("not found\n");
			}
		}
		TextView header = new TextView(this);
		header.setText(text);
		setContentView(header);
	}
}
