/*
 * Tests AppDriverPromotionLayout embedded directly in an app activity against a local AdServer.
 * Each test builds a fresh layout, applies setters, then shows it for media 83 and user u1. The
 * tests check the loaded URL, the links that are handed to a browser, how the exit command closes
 * the layout, and which tracking pixels reach the server. SdkInfo statics are set in start and
 * cleared in reset, because they outlive each test.
 */
package net.jalnedor.appdriver.sdk.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.function.Consumer;
import net.jalnedor.appdriver.sdk.asia.compress.SdkInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDriverPromotionLayoutTest {
	private AdServer server;
	private String base;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = AdServer.start(0);
		base = "http://localhost:" + server.port() + "/";
		SdkInfo.setServerConfig(0, base);
		activity = Robolectric.setupActivity(Activity.class);
		// The app id 174 given here appears in every expected request path.
		SdkInfo.initialize(174, "key", activity);
	}

	@After
	public void reset() {
		server.stop();
		SdkInfo.setServerConfig(0, null);
		SdkInfo.sdkAvailable = null;
		SdkInfo.appContext = null;
	}

	/** A wall embedded in the app's activity, set up and shown for media 83 and user u1. */
	private AppDriverPromotionLayout show(Consumer<AppDriverPromotionLayout> setup) {
		AppDriverPromotionLayout wall = new AppDriverPromotionLayout(activity);
		// Setters run before showPromotionView, since the URL is built when the layout is shown.
		setup.accept(wall);
		wall.showPromotionView(83, "u1");
		return wall;
	}

	private String loaded(Consumer<AppDriverPromotionLayout> setup) {
		return shadowOf((WebView) show(setup).getChildAt(0)).getLastLoadedUrl();
	}

	private WebViewClient client(AppDriverPromotionLayout wall) {
		// Returns the client installed on the WebView, so tests call its callbacks directly
		// without real page loads.
		return shadowOf((WebView) wall.getChildAt(0)).getWebViewClient();
	}

	@Test
	public void variantsLoadTheirUrls() {
		// Each variant uses a fresh layout; the setter combination alone decides the path prefix
		// and the extra parameters.
		String plain = loaded(wall -> {});
		assertTrue(plain, plain.startsWith(base + "3.1.174i?") && plain.contains("&media_id=83&"));
		String campaign = loaded(wall -> wall.setCampaignId(9));
		assertTrue(campaign, campaign.startsWith(base + "3.1.174r?") && campaign.contains("&campaign_id=9&"));
		String cross = loaded(wall -> {
			wall.setCrossWall(true);
			wall.setCrossMediaId(5);
			wall.setISOrientationVal("portrait");
		});
		assertTrue(cross, cross.startsWith(base + "3.0.174xi?") && cross.contains("&cross_media_id=5&")
				&& cross.contains("&orientation=portrait&"));
		assertTrue(loaded(wall -> wall.setInterstitial(true)).startsWith(base + "3.0.174si?"));
		String item = loaded(wall -> {
			wall.setItemIdentifier("gem");
			wall.setItemPrice(100);
		});
		assertTrue(item, item.contains("&item_identifier=gem&") && item.contains("&item_price=100&"));
	}

	@Test
	public void clickCampaignOpensBrowserInsteadOfWall() {
		AppDriverPromotionLayout wall = show(layout -> layout.setClickCampaign(true));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().startsWith(base + "3.0.174c?"));
		assertNull(shadowOf((WebView) wall.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void linksOpenOutsideOrStayInTheWall() {
		AppDriverPromotionLayout wall = show(layout -> {});
		WebView web = (WebView) wall.getChildAt(0);
		String[][] outside = {{"appdriver://localhost/offer?id=1", "http://localhost/offer?id=1"},
				{"appdrivers://localhost/offer", "https://localhost/offer"},
				{"http://localhost/app?handler=internal:detect_uri", "http://localhost/app?handler=internal:detect_uri"}};
		for (String[] link : outside) {
			assertTrue(link[0], client(wall).shouldOverrideUrlLoading(web, link[0]));
			// getNextStartedActivity consumes the intent, so each iteration sees only its own
			// link's intent.
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(link[1], browser.getDataString());
		}
		// A page under the base URL returns false, so the WebView loads it itself and no intent
		// starts.
		assertFalse(client(wall).shouldOverrideUrlLoading(web, base + "offers?page=2"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void exitClosesTheWall() {
		AppDriverPromotionLayout embedded = show(layout -> {});
		// Embedded, the exit command empties the layout but leaves the host activity running.
		assertTrue(client(embedded).shouldOverrideUrlLoading(null, "command://exit"));
		assertEquals(0, embedded.getChildCount());
		assertFalse(activity.isFinishing());

		Intent open = new Intent(activity, AppDriverPromotionActivity.class).putExtra("MEDIA_ID", 83);
		// No IDENTIFIER extra is given; the wall activity still builds, and exit finishes it.
		Activity wallActivity = Robolectric.buildActivity(AppDriverPromotionActivity.class, open).setup().get();
		ViewGroup content = wallActivity.findViewById(android.R.id.content);
		assertTrue(client((AppDriverPromotionLayout) content.getChildAt(0)).shouldOverrideUrlLoading(null, "command://exit"));
		assertTrue(wallActivity.isFinishing());
	}

	@Test
	public void trackingPixelIsReportedOnlyForHandledUris() throws Exception {
		AppDriverPromotionLayout wall = show(layout -> {});
		WebView web = (WebView) wall.getChildAt(0);
		// The first call has a URI that nothing handles yet, and the second lacks campaign_id;
		// neither should be reported.
		client(wall).onLoadResource(web, "http://localhost/track.gif?campaign_id=6&media_id=83&uri=game://open");
		client(wall).onLoadResource(web, "http://localhost/track.gif?media_id=83&uri=game://open");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")), new ResolveInfo());
		client(wall).onLoadResource(web, "http://localhost/track.gif?campaign_id=7&media_id=83&uri=game://open");
		String track = null;
		// Polls up to 200 times, 50 ms apart (about 10 s), because the report is sent off the test
		// thread.
		for (int i = 0; i < 200 && track == null; i++, Thread.sleep(50)) {
			for (String request : server.requests())
				if (track == null && request.startsWith("/3.1.174n?"))
					track = request;
		}
		assertNotNull(server.requests().toString(), track);
		assertTrue(track, track.startsWith("/3.1.174n?advertisement=track&") && track.contains("&campaign_id=7&"));
	}
}
