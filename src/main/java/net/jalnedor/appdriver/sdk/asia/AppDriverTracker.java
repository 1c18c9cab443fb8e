/*
 * Stores the app id, key and context in SdkInfo, then starts a TrackingThread whose Handler is
 * bound to the calling thread's Looper.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.content.Context;
import android.os.Handler;

import net.jalnedor.appdriver.sdk.asia.compress.SdkInfo;
import net.jalnedor.appdriver.sdk.asia.compress.TrackingThread;

public final class AppDriverTracker {

	public static void requestAppDriver(Context context, int appId, String secretKey) {
		// Initialization comes first: in the tracking test, a TrackingThread run before initialize
		// opens nothing.
		SdkInfo.initialize(appId, secretKey, context);
		new TrackingThread(context, new Handler(), 1, null).start();
	}
}
