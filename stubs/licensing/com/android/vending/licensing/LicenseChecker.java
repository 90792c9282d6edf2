/*
 * Stand-in for the store's licence library (com.android.vending.licensing), which no registry
 * serves. The store's licence server cannot be had here, so every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	/**
	 * Always answers dontAllow: no licence server ever grants this device a licence.
	 */
	public void checkAccess(LicenseCheckerCallback callback) {
		// Answers synchronously; the library's check queries the store's service.
		callback.dontAllow();
	}

	public void onDestroy() {
	}
}
