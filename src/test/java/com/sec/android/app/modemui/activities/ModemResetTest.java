/*
 * Checks that the factory-reset broadcast without the UI starts the ModemReset service, and that
 * one start command of that service ends in a master clear broadcast.
 */
package com.sec.android.app.modemui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.sec.android.app.servicemodeapp.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ModemResetTest {
    @Test
    public void factoryResetWithoutUiResetsTheModemThenMasterClears() {
        Host.start();
        Host.deliver(new Intent("com.samsung.intent.action.SEC_FACTORY_RESET_WITHOUT_FACTORY_UI"));
        Intent start = shadowOf(Host.app()).getNextStartedService();
        assertEquals(ModemReset.class.getName(), start.getComponent().getClassName());
        // The service is built from the very intent the receiver started, so whatever extras the
        // receiver put there reach startCommand.
        Robolectric.buildService(ModemReset.class, start).create().startCommand(0, 1);
        // The broadcast list is read only after the main looper idles, so work the service posts
        // to it has run.
        ShadowLooper.idleMainLooper();
        assertEquals("android.intent.action.MASTER_CLEAR", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());
    }
}
