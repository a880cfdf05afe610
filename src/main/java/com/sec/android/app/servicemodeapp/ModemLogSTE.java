/*
 * Sends a trace trigger command to a service on local port 2001, on a new thread so the caller
 * isn't blocked by the connect and write. runCPDump starts the thread, which calls DoCPDump and
 * then logs whether or not the send worked.
 */
package com.sec.android.app.servicemodeapp;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ModemLogSTE {
    public void runCPDump() {
        Thread dumpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DoCPDump();
                Log.i("ModemLogSTE", "DoCPDump()");
            }
        });

        dumpThread.start();
    }

    private void DoCPDump() {
        Socket socket = null;
        BufferedOutputStream bos = null;
        String command = "trace --trigger_report";
        Log.d("ModemLogSTE", "[ModemLog] Send Modem log Command.");

        try {
            // If nothing accepts the loopback connection, the IOException skips the write and goes
            // straight to cleanup without logging.
            socket = new Socket("127.0.0.1", 2001);

            Log.d("ModemLogSTE", "[ModemLog] Socket Created.");

            bos = new BufferedOutputStream(socket.getOutputStream());

            Log.d("ModemLogSTE", "[ModemLog] Connect In-out Stream.");

            // getBytes uses the platform default charset; flush pushes the buffered bytes to the
            // socket before anything is closed.
            bos.write(command.getBytes());
            bos.flush();

            Log.d("ModemLogSTE", "[ModemLog] Write Command complete.");
        } catch (IOException e) {
        } finally {
            // The stream is closed before the socket, each in its own try, so a failed close of
            // one doesn't stop the other.
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                }
            if (socket != null)
                try {
                    socket.close();
                } catch (IOException e) {
                }
        }
    }
}
