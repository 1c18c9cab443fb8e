package com.norsanix.jalnedor;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, under Robolectric: opens the offer wall for the id given with -Did=
 * against the stand-in ad server on the manifest's port, and prints what the wall loaded.
 * Run with: mvn -q test -Dtest=AdExample -Did=12345
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

	@Test
	public void openWall() throws Exception {
		// Fixed port 18080 must match the manifest's server URL, and start fails if it is taken.
		AdServer server = AdServer.start(18080);
		try {
			Activity game = Robolectric.setupActivity(Activity.class);
			// Without -Did= the id is empty.
			new Ad(game).Open(System.getProperty("id", ""));
			Intent started = shadowOf(game).getNextStartedActivity();
			// The class is read from the intent, so this follows whatever Open starts.
			Class<? extends Activity> wallClass = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
			Activity wall = Robolectric.buildActivity(wallClass, started).setup().get();
			ViewGroup layout = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("wall loaded: " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
		} finally {
			server.stop();
		}
	}
}
