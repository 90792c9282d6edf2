/*
 * Stand-in for the store's licence library (com.android.vending.licensing), which no registry
 * serves. Only the constructor that pelnono.GooglePelnoNo calls is here.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
