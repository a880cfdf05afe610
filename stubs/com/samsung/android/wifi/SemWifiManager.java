// Stand-in for the maker's Wi-Fi manager, the system service "sem_wifi". It keeps the Wi-Fi
// firmware upload-mode switch in memory, as the device would keep it in its driver.
package com.samsung.android.wifi;

public class SemWifiManager {
    private boolean mUploadMode;

    public boolean isUploadModeEnabled() {
        return mUploadMode;
    }

    public boolean setUploadModeEnabled(boolean enable) {
        mUploadMode = enable;
        return true;
    }
}
