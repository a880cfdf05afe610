/*
 * Drives the service-mode screen under Robolectric. Each test dials a secret code through Host and
 * launches the resulting activity, then works its list, options menu, keys or dialogs and checks
 * the text Host.text reads back. Menu items are found by numeric id on a menu rebuilt for each
 * lookup. The main looper is idled after any action whose effect on the screen text comes later.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServiceModeAppTest {
    @Before
    public void start() {
        Host.start();
    }

    /**
     * The activity fills a new RoboMenu with its own items, so a lookup by id finds the same item
     * the real menu would hold. In these tests id 1 ends the screen, 2 goes back, 3 is Key Input,
     * 4 is Select, 5 is Help and 6 opens the Wi-Fi info screen.
     */
    private static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void codeShowsModePageRowOpensSubPageMenuBackReturnsEndFinishes() throws Exception {
        Activity sm = Host.launch(Host.dial(Host.SECRET_CODE, "0011"));
        // Code 0011 shows mode 04, sub 00, starting at PAGE TOP. The full screen text is the
        // assertion message, so a failure shows what was on screen.
        assertTrue(Host.text(sm), Host.text(sm).startsWith("MODE 04 SUB 00\nPAGE TOP\n[1] PAGE 1\n"));
        ListView list = sm.findViewById(R.id.list);
        // Clicks the row at position 3 with id 3. The screen only changes after the looper is
        // idled, which then shows sub-page PAGE 2.
        list.performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        assertTrue(Host.text(sm), Host.text(sm).contains("PAGE 2\n[1] PAGE 21\n"));
        // Back returns one level, from PAGE 2 to PAGE TOP. The End item then finishes the activity
        // outright.
        sm.onMenuItemSelected(0, menu(sm).findItem(2));
        ShadowLooper.idleMainLooper();
        assertTrue(Host.text(sm), Host.text(sm).contains("PAGE TOP\n"));
        sm.onMenuItemSelected(0, menu(sm).findItem(1));
        assertTrue(sm.isFinishing());
    }

    @Test
    public void subTypeOfTheCodeIsSentAndBackKeyEnds() throws Exception {
        Activity sm = Host.launch(Host.dial(Host.SECRET_CODE, "32489"));
        // Code 32489 opens mode 01 sub 06, which shows that the dialled code picks the sub type as
        // well as the mode.
        assertTrue(Host.text(sm), Host.text(sm).startsWith("MODE 01 SUB 06\n"));
        // The back key alone finishes the screen, with no menu item.
        sm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(sm.isFinishing());
    }

    @Test
    public void code2684OpensChildlistAndWifiMenuOpensWifiInfo() throws Exception {
        Activity sm = Host.launch(Host.dial(Host.SECRET_CODE, "2684"));
        // Launching for 2684 starts Childlist at once. Menu item 6 then starts WifiInfoActivity.
        assertEquals(Childlist.class.getName(), shadowOf(sm).getNextStartedActivity().getComponent().getClassName());
        sm.onMenuItemSelected(0, menu(sm).findItem(6));
        assertEquals(WifiInfoActivity.class.getName(), shadowOf(sm).getNextStartedActivity().getComponent().getClassName());
    }
    /** Key Input sends each typed key (letters as capitals, '-' as '*'), Select sends the row. */
    @Test
    public void keyInputAndSelectSendToTheModemHelpShowsItsDialog() throws Exception {
        Activity sm = Host.launch(Host.dial(Host.SECRET_CODE, "0011"));
        // Each pair holds a menu item id and the text typed into that dialog's field, matched by
        // index to the field ids below. Item 3 with "a-1" sends A, *, 1, and item 4 with "2"
        // selects row 2, which together give "PAGE A*12".
        String[][] entries = { { "3", "a-1" }, { "4", "2" } };
        int[] fields = { R.id.key_values, R.id.select_row };
        for (int i = 0; i < 2; i++) {
            sm.onMenuItemSelected(0, menu(sm).findItem(Integer.parseInt(entries[i][0])));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(fields[i])).setText(entries[i][1]);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Host.text(sm), Host.text(sm).contains("PAGE A*12\n"));
        sm.onMenuItemSelected(0, menu(sm).findItem(5));
        assertEquals("Help", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }
}
