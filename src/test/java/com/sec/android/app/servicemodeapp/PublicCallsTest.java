/*
 * Checks calls that work without any screen. ModemLogSTE.runCPDump must send a trace command over
 * a local socket. LtUtil must format its info and error lines under one log tag. The dummy
 * TelephonyManager must log each use through GedDummyMonitor and return "ERROR", or throw when the
 * monitor's static flag is set.
 */
package com.sec.android.app.servicemodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Log;
import com.sec.android.app.dummy.GedDummyMonitor;
import com.sec.android.app.dummy.TelephonyManager;
import com.sec.android.app.modemui.util.LtUtil;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /** runCPDump asks the local log daemon on 127.0.0.1:2001 for a trace report. */
    @Test
    public void cpDumpCommandReachesTheLogDaemon() throws Exception {
        // The listener is bound before runCPDump, so its connection has somewhere to arrive.
        // Address reuse lets port 2001 be bound again soon after a previous run, and accept gives
        // up after 10 s instead of hanging.
        try (ServerSocket daemon = new ServerSocket()) {
            daemon.setReuseAddress(true);
            daemon.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 2001));
            daemon.setSoTimeout(10000);
            new ModemLogSTE().runCPDump();
            try (Socket client = daemon.accept(); InputStream in = client.getInputStream()) {
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                // transferTo reads until the client closes the connection, so the whole command is
                // compared, not just its first chunk.
                in.transferTo(got);
                assertEquals("trace --trigger_report", got.toString());
            }
        }
    }

    /** LtUtil writes the parts it is given under one tag; errors go out as errors. */
    @Test
    public void ltUtilLogsItsParts() {
        // The info line includes a [Method] part. The error line passes an empty method, and its
        // message has no [Method] part: "[Class]A, [Message]m".
        LtUtil.log_i("PhoneUtil", "onCreate", "UART_STATUS1 : MODEM");
        LtUtil.log_e("A", "", "m");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LcdtestApp");
        // The last two entries are taken, because other code may already have logged under the
        // same tag.
        ShadowLog.LogItem first = logs.get(logs.size() - 2);
        ShadowLog.LogItem last = logs.get(logs.size() - 1);
        assertEquals(Log.INFO, first.type);
        assertEquals("[Class]PhoneUtil, [Method]onCreate, [Message]UART_STATUS1 : MODEM", first.msg);
        assertEquals(Log.ERROR, last.type);
        assertEquals("[Class]A, [Message]m", last.msg);
    }

    /** The dummy telephony call logs its use, answers "ERROR", and fails loudly when the monitor says so. */
    @Test
    public void dummyTelephonyIsMonitored() {
        assertEquals("ERROR", TelephonyManager.getImeiInCDMAGSMPhone());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LcdtestApp");
        // The monitor's message can end in ", ". That ending is stripped before the comparison.
        assertEquals("[Class]GedDummyMonitor, [Method]TelephonyManager$getImeiInCDMAGSMPhone",
                logs.get(logs.size() - 1).msg.replaceAll(", $", ""));
        // The flag is static, so it is reset in finally to keep later tests on the logging path.
        // While it is set, the call throws IllegalStateException, and its message is the call name
        // followed by a space.
        GedDummyMonitor.mOccursFatalIfUseDummy = true;
        try {
            TelephonyManager.getImeiInCDMAGSMPhone();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("TelephonyManager$getImeiInCDMAGSMPhone ", e.getMessage());
        } finally {
            GedDummyMonitor.mOccursFatalIfUseDummy = false;
        }
    }
}
