/*
 * Opens the promotion screen for a given identifier. On the UI thread it first calls the tracker's
 * request with a fixed numeric id and key. It then starts the activity class returned by the
 * factory, passing a fixed media id and the identifier as extras.
 */
package com.norsanix.jalnedor;

import android.app.Activity;
import android.content.Intent;

import net.jalnedor.appdriver.sdk.asia.AppDriverFactory;
import net.jalnedor.appdriver.sdk.asia.AppDriverTracker;

public class Ad {

	private Activity mActivity = null;

	public Ad(Activity in_Activity) {

		mActivity = in_Activity;

	}


	public void Open (final String s_FB_ID) {

		mActivity.runOnUiThread(new Runnable() {
			public void run() {

				AppDriverTracker.requestAppDriver( mActivity , 174 , "YOUR_APPDRIVER_SITE_KEY" );

				Intent intent = new Intent( mActivity,
						AppDriverFactory.getPromotionClass( mActivity ) );
				intent.putExtra( "MEDIA_ID", 83 );
				intent.putExtra( "IDENTIFIER" , s_FB_ID );
				mActivity.startActivity( intent );

			}
		});

	}

}
