/*
 * Stand-in for the Getui push SDK's PushManager: no push service runs here; initialize() only
 * remembers the context, so a test can see that the app started push. Pushes themselves are
 * played by a test broadcasting what the push service would (see PushConsts).
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	/** The context given to initialize(); null until then. */
	public Context context;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		this.context = context;
	}
}
