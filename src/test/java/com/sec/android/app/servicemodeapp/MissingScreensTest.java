/*
 * Checks screens reached by secret codes or by the boot broadcast. It covers the test-bed codes
 * that rewrite the APN table and what the APN viewer then shows, the version screen, the flash
 * header screen, the call-time code routing on a CSC feature property, and the FTM dialog at boot.
 * Host.start runs before each test, so the telephony provider, the modem binding and the default
 * phone exist when receivers and screens run. Assertions are substring checks on the visible text
 * that Host.text flattens, one item per line.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemProperties;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens that existing codes open but the first commit lacked, and the handlers that ended in nothing. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {
    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * If the code starts no activity, dial returns null and launch throws on the null intent.
     */
    private static String dialText(String code) throws Exception {
        return Host.text(Host.launch(Host.dial(Host.SECRET_CODE, code)));
    }

    /**
     * Reaches the APN list by dialing 745 and clicking view_apn, then building the activity that
     * click started. Each call therefore shows the provider's current rows.
     */
    private static String apnList() throws Exception {
        Activity ril = Host.launch(Host.dial(Host.SECRET_CODE, "745"));
        ril.findViewById(R.id.view_apn).performClick();
        return Host.text(Host.launch(shadowOf(ril).getNextStartedActivity()));
    }

    @Test
    public void testBedCodesChangeTheApnTableThatViewApnShows() throws Exception {
        // The steps must run in this order, because each code acts on the table left by the one
        // before. The default table holds "internet". Deleting reports 2 entries and leaves "No
        // APN". Each test-bed code then adds its own row. The restore code brings back the
        // defaults with no test-bed rows.
        assertTrue(apnList().contains("apn : internet"));
        assertTrue(dialText("3698741").contains("APN DB deleted (2 entries)"));
        assertTrue(apnList().contains("No APN"));
        assertTrue(dialText("147852").contains("Suwon test bed APN set"));
        assertTrue(dialText("369852").contains("Gumi test bed APN set"));
        String both = apnList();
        // Each APN row prints as "name :", "apn :", "type :" and "protocol :" lines in that order.
        assertTrue(both, both.contains("name : Suwon test bed\napn : suwon.testbed\ntype : default,mms,supl\nprotocol : IP"));
        assertTrue(both, both.contains("apn : gumi.testbed") && !both.contains("apn : internet"));
        assertTrue(dialText("1478963").contains("Default APNs restored"));
        String restored = apnList();
        assertTrue(restored, restored.contains("apn : internet") && !restored.contains("testbed"));
    }

    @Test
    public void verInfoShowsTheVersionProperties() throws Exception {
        SystemProperties.set("ro.build.PDA", "N7100XXALJ3");
        SystemProperties.set("gsm.version.baseband", "N7100XXALJ1");
        // verInfo is opened directly with keyString "0000". Its text must begin with the PDA and
        // PHONE lines taken from the two properties set above, followed by the CSC line.
        Intent intent = new Intent(Host.app(), verInfo.class).putExtra("keyString", "0000");
        String text = Host.text(Host.launch(intent));
        assertTrue(text, text.startsWith("PDA : N7100XXALJ3\nPHONE : N7100XXALJ1\nCSC : "));
    }

    @Test
    public void code03ShowsTheFlashHeaderOrThatNoneIsFound() throws Exception {
        // The expected text is built by reading the same two paths the screen reads: the first
        // line if the file is readable, or "not found" if not. The check therefore holds whether
        // or not the machine running it has those files.
        String text = dialText("03");
        for (String path : new String[] { "/proc/mtd", "/sys/block/mmcblk0/device/name" }) {
            File file = new File(path);
            String shown = "not found";
            if (file.canRead()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    shown = String.valueOf(reader.readLine());
                }
            }
            assertTrue(text, text.contains(path + " :\n" + shown));
        }
        // The samsung SECRET_CODE action routes 03 to the same screen as the platform action.
        assertEquals(NandFlashHeaderRead.class.getName(),
                Host.dial("com.samsung.android.action.SECRET_CODE", "03").getComponent().getClassName());
    }

    @Test
    public void totalCallTimeCodeFollowsTheCscFeature() {
        // Code 22558463 routes on this property: "true" starts TotalCallTime, and "false" starts
        // ResetTotalCallTime.
        SystemProperties.set("CscFeature_RIL_EnableTotalCallTime", "true");
        assertEquals(TotalCallTime.class.getName(), Host.dial(Host.SECRET_CODE, "22558463").getComponent().getClassName());
        SystemProperties.set("CscFeature_RIL_EnableTotalCallTime", "false");
        assertEquals(ResetTotalCallTime.class.getName(), Host.dial(Host.SECRET_CODE, "22558463").getComponent().getClassName());
    }

    @Test
    public void bootShowsFtmDialogOnlyInFtmMode() {
        // deliver returns null when no activity is started. Boot starts FTMDialog only once
        // ril.FTM_MODE is "1".
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertNull(Host.deliver(boot));
        SystemProperties.set("ril.FTM_MODE", "1");
        assertEquals(FTMDialog.class.getName(), Host.deliver(boot).getComponent().getClassName());
    }
}
