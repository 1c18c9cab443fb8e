/*
 * Always returns the promotion activity class; the context is ignored.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.content.Context;

public final class AppDriverFactory {

	public static Class getPromotionClass(Context context) {
		return AppDriverPromotionActivity.class;
	}
}
