/*
 * Shows a text log file from /data/log in a TextView, one 7000-byte page at a time. onCreate picks
 * the ril_ or ipcdump_ file from the intent's "key" extra. A background thread then reads the
 * whole file to count pages and keeps only the lines of the first page. moveToPage reopens the
 * file on a new thread for the page chosen from the options menu. Both threads hand their text to
 * mHandler through sendParsedString, and the handler puts it in the TextView on the UI thread,
 * while the static page, totalPages and the reader in are shared between the menu code and those
 * threads.
 */
package com.sec.android.app.servicemodeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.Phone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class ViewRilLog extends Activity {
	private TextView mTextView;
	private Phone phone = null;
	private FileInputStream fis = null;
	private FileOutputStream fos = null;
	private File rilLog = null;
	private byte[] buf = new byte[1024];
	private Scroller mScroller = null;
	private String inFile;
	/**
	 * Holds the text currently shown; each 1010 message replaces it with the builder carried in
	 * the message.
	 */
	private static StringBuilder LogMessage;
	private static FileInputStream mFis = null;
	private static InputStreamReader mIsr = null;
	/**
	 * Shared reader reassigned by onCreate and by every moveToPage call; the reading thread closes
	 * it after it reaches the end of its window.
	 */
	private static RandomAccessFile in = null;

	private AlertDialog.Builder builder;

	private ProgressDialog progressDialog;
	/**
	 * Zero-based index of the page being shown; the menu moves it within 0 to totalPages - 1.
	 */
	private static int page = 0;
	/**
	 * One-based page number, used only for the position toast.
	 */
	private static int current_page = 0;
	/**
	 * Page count set by the full read in onCreate; it stays 0 until that thread has finished.
	 */
	private static int totalPages = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_ril_log);

		// The extra decides which log is opened; only the two keys checked below set inFile.
		String key = getIntent().getStringExtra("key");

		mTextView = (TextView) findViewById(R.id.ril_log);
		mTextView.setVisibility(View.VISIBLE);
		builder = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Ril Log...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// These statics outlive the activity, so the page state is reset for each new viewer.
		page = 0;
		totalPages = 0;

		try {
			if (key.equals("ViewRilLog")) {
				// The file name embeds the value returned by Sec_Ril_Dump.getRilDumpTime().
				inFile = "/data/log/ril_" + Sec_Ril_Dump.getRilDumpTime()
						+ ".log";
			} else if (key.equals("ViewIPCDumpLog")) {
				inFile = "/data/log/ipcdump_" + Sec_Ril_Dump.getRilDumpTime()
						+ ".log";
			}
			in = new RandomAccessFile(inFile, "r");
			Log.e("ViewRilLog", inFile + " : " + in.length() / 1024 + "Kb");

			// Reading runs off the UI thread; the progress dialog stays up until the thread's
			// finally block.
			new Thread(new Runnable() {
				public void run() {
					int i = 0;
					StringBuilder rilLogMessage = new StringBuilder();
					try {
						String rilLogLine = null;
						// Read the whole file to count pages, keeping only the first page's text
						while (true) {
							rilLogLine = in.readLine();
							if (rilLogLine == null) {
								break;
							} else {
								i++;
								// getFilePointer is the offset after the line just read, so a line
								// is kept only if it ends before byte 7000, the same window
								// moveToPage uses for page 0.
								if(in.getFilePointer() < 7000){
									rilLogMessage.append(rilLogLine);
									rilLogMessage.append("\n");									
								}
							}
						}
						Log.e("ViewRilLog", "Last FilePointer: " + in.getFilePointer());
						// After the loop the offset equals the file length; with integer division
						// a 20000-byte file gives 20000 / 7000 + 1 = 3 pages, indexed 0 to 2.
						totalPages = (int)in.getFilePointer()/7000+1;
						Log.e("ViewRilLog", "totalPages = " + totalPages);
						in.close();
					} catch (FileNotFoundException e) {
						DisplayMessageDialog("File open fail!");
						progressDialog.dismiss();
						e.printStackTrace();
					} catch (IOException e) {
						DisplayMessageDialog("File open fail!");
						progressDialog.dismiss();
						e.printStackTrace();
					} finally {
						progressDialog.dismiss();
						sendParsedString(rilLogMessage);
					}
				}
			}).start();
		} catch (FileNotFoundException e) {
			DisplayMessageDialog("File open fail!");
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (IOException e) {
			DisplayMessageDialog("File open fail!");
			e.printStackTrace();
			progressDialog.dismiss();
		}
		// Shown at once, while the first page is still loading.
		Toast.makeText(this, "You can move to next page by menu key.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch
	 * mTextView; only 1010 changes the screen, while 1001 and 1009 are just logged.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: // tick
				Log.i("ViewRilLog", "EVENT_TICK!");
				break;
			case 1010: // parsing done
				Log.i("ViewRilLog", "PARSING_DONE ... ");
				LogMessage = (StringBuilder) msg.obj;
				mTextView.setSingleLine(false);
				mTextView.setText(LogMessage);
				mTextView.setVisibility(View.VISIBLE);
				break;
			case 1009: // dump success
				Log.i("ViewRilLog", "Ril dump Success");
				break;
			}
		}
	};

	/**
	 * Passes a reading thread's text to mHandler as message 1010, with the builder as obj.
	 */
	private void sendParsedString(StringBuilder parsedText) {
		Message msg = mHandler.obtainMessage(1010,
				parsedText);
		msg.sendToTarget();
		Log.e("ViewRilLog", "sendParsedString...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The ids 3 to 6 are those switched on in onOptionsItemSelected; the add order places
		// First before Last in the menu.
		menu.clear();
		menu.add(0, 3, 0, R.string.prev_page);
		menu.add(0, 4, 0, R.string.next_page);
		menu.add(0, 6, 0, R.string.first_page);
		menu.add(0, 5, 0, R.string.last_page);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Prev and Next show a dialog instead of moving past either end, while First and Last jump
		// there even when already on that page.
		switch (item.getItemId()) {

		case 3: // previous page
			if(page == 0){
				DisplayMessageDialog("This page is First");
			} else{
				page--;
				moveToPage();
			}
			break;
		case 4: // next page	
			if(page == totalPages-1){
				DisplayMessageDialog("This page is Last");
			} else{
				page++;
				moveToPage();
			}
			break;
		case 5: // Last Page
			page=totalPages-1;
			moveToPage();		
			break;
		case 6: // First Page
			page=0;
			moveToPage();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}	

	/**
	 * Reopens inFile and loads the page at index page on a new thread, while the UI thread shows
	 * the progress dialog and a position toast.
	 */
	private void moveToPage() {
		builder = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Ril Log...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		try {
			in = new RandomAccessFile(inFile, "r");
			Log.e("ViewRilLog", inFile + " : " + in.length() / 1024 + "Kb");

			new Thread(new Runnable() {
				public void run() {
					int i = 0;
					StringBuilder rilLogMessage = new StringBuilder();
					try {
						String rilLogLine = null;						
						// Pages are fixed byte windows: index 2 starts at offset 14000, which may
						// fall inside a line.
						in.seek(page*7000);
						while (true) {
							rilLogLine = in.readLine();
							if (rilLogLine == null) {
								break;
							} else {
								i++;						
								Log.d("ViewRilLog", "(" + in.getFilePointer() + ") "+ i + " : " + rilLogLine);									
								rilLogMessage.append(rilLogLine);
								rilLogMessage.append("\n");		
								// Stops after the first line that ends past (page + 1) * 7000, so
								// the line crossing the window's end is included whole.
								if(in.getFilePointer()>(page+1)*7000)
									break;
							}
						}
						Log.e("ViewRilLog", "Last FilePointer: " + in.getFilePointer());
						in.close();
					} catch (FileNotFoundException e) {
						DisplayMessageDialog("File open fail!");
						progressDialog.dismiss();
						e.printStackTrace();
					} catch (IOException e) {
						DisplayMessageDialog("File open fail!");
						progressDialog.dismiss();
						e.printStackTrace();
					} finally {
						progressDialog.dismiss();
						Log.w("ViewRilLog", rilLogMessage.toString());
						sendParsedString(rilLogMessage);
					}
				}
			}).start();
		} catch (FileNotFoundException e) {
			DisplayMessageDialog("File open fail!");
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (IOException e) {
			DisplayMessageDialog("File open fail!");
			e.printStackTrace();
			progressDialog.dismiss();
		}
		// Computed as soon as the thread starts; on index 2 of 3 pages the toast reads "3/3pages".
		current_page = page +1;	
		String message = current_page + "/" + totalPages + "pages";		
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	// The reading threads call this too, so the dialog is always shown on the UI thread.
	private void DisplayMessageDialog(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				builder.setMessage(msg);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.setCancelable(true);
				builder.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is then still passed on to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
