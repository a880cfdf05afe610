/*
 * Lists four fixed subsystem names. Tapping one starts Childlist with the row's zero-based
 * position in the "list1_pressed_item" extra; for example, tapping "Sps" sends 2.
 */
package com.sec.android.app.servicemodeapp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SubsystemList extends ListActivity {
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		String[] items = { "Krait", "Modem", "Sps", "Pwcn" };

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		Intent i = new Intent(getApplicationContext(), Childlist.class);
		// Only the index is sent, so reordering items changes which index Childlist receives for
		// each name.
		i.putExtra("list1_pressed_item", position);
		startActivity(i);

	}
}
