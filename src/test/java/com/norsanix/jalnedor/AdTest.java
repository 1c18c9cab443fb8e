/*
 * Robolectric tests that drive the wall as a game would. Each test calls Ad.Open from a plain
 * activity, launches the activity that was started, and inspects the WebView inside it. A local
 * AdServer on a free port backs each test; SdkInfo's server URL points at it and is cleared
 * afterwards.
 */
package com.norsanix.jalnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionActivity;
import net.jalnedor.appdriver.sdk.asia.compress.SdkInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private AdServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port, so tests never collide with a fixed one.
		server = AdServer.start(0);
		base = "http://localhost:" + server.port() + "/";
		SdkInfo.setServerConfig(0, base);
	}

	@After
	public void reset() {
		server.stop();
		SdkInfo.setServerConfig(0, null);
		// Clearing the static SdkInfo state keeps one test's server and availability from leaking
		// into the next.
		SdkInfo.sdkAvailable = null;
	}

	/** Opens the wall from a game activity and launches the activity that Open started. */
	private WebView openWall(String id) {
		Activity game = Robolectric.setupActivity(Activity.class);
		new Ad(game).Open(id);
		Intent started = shadowOf(game).getNextStartedActivity();
		// The launched activity's content holds the layout, whose first child is the WebView.
		Activity wall = Robolectric.buildActivity(AppDriverPromotionActivity.class, started).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) layout.getChildAt(0);
	}

	@Test
	public void openLoadsSignedWallForTheGivenId() {
		String url = shadowOf(openWall("12345")).getLastLoadedUrl();
		assertTrue(url, url.startsWith(base + "3.1.174i?"));
		// Ampersands on both sides match whole parameters, so identifier=123456 would fail.
		assertTrue(url, url.contains("&identifier=12345&"));
		assertTrue(url, url.contains("&media_id=83&"));
		assertTrue(url, url.matches(".*&digest=[0-9a-f]{64}$"));
	}

	@Test
	public void wallShowsToastWhenServerStopsAnswering() {
		openWall("12345");
		// The first wall opens while the server answers; the second, after stop, must load nothing
		// and show the failure toast.
		server.stop();
		assertNull(shadowOf(openWall("12345")).getLastLoadedUrl());
		assertEquals("connection　failed.", ShadowToast.getTextOfLatestToast());
	}
}
