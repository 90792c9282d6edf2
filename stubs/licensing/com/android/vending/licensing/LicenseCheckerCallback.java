/*
 * Stand-in for the store's licence library (com.android.vending.licensing), which no registry
 * serves. Only what pelnono.GooglePelnoNo calls is here.
 */
package com.android.vending.licensing;

/**
 * Receives the outcome of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	/**
	 * This ApplicationErrorCode has no constants, unlike the library's.
	 */
	void applicationError(ApplicationErrorCode errorCode);

	/**
	 * Why a check could not be made.
	 */
	enum ApplicationErrorCode {
	}
}
