// Stand-in for the maker's engineering-mode client, which asks a device service whether a mode
// (such as MODE_ALLOW_RDX_DUMP) is allowed. No such service runs here, so it is never connected.
package com.samsung.android.service.EngineeringMode;

import android.content.Context;

public class EngineeringModeManager {
    public EngineeringModeManager(Context context) {
    }

    public boolean isConnected() {
        return false;
    }

    public int getStatus(int mode) {
        return -1;
    }
}
