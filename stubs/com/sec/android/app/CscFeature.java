package com.sec.android.app;

import android.os.SystemProperties;

/**
 * Stand-in for the maker's CSC (customer-specific configuration) feature store, which is part of
 * the phone's framework and not available here. A feature is enabled when the system property
 * of the same name says "true"; an unset feature is disabled.
 */
public class CscFeature {
	private static final CscFeature sInstance = new CscFeature();

	public static CscFeature getInstance() {
		return sInstance;
	}

	public boolean getEnableStatus(String name) {
		return SystemProperties.getBoolean(name, false);
	}
}
