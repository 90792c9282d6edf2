/*
 * Stand-in for the store's licence library (com.android.vending.licensing), which no registry
 * serves. Only the constructor that pelnono.GooglePelnoNo calls is here.
 */
package com.android.vending.licensing;

public class AESObfuscator {

	/**
	 * Ignores every argument; the library's constructor builds AES ciphers from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
