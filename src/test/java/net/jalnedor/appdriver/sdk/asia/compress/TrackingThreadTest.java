/*
 * Tests the startup tracking pass, starting it as AppDriverTracker does. Each test writes
 * tracking_ JSON files with chosen modification times into the activity's files directory. Each
 * test then checks which redirect URL, if any, is opened in a browser intent. sdkAvailable
 * defaults to true here, and reset clears it, appContext and the server override.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import net.jalnedor.appdriver.sdk.asia.AppDriverTracker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingThreadTest {
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(Activity.class);
		SdkInfo.sdkAvailable = true;
	}

	@After
	public void reset() {
		SdkInfo.sdkAvailable = null;
		SdkInfo.appContext = null;
		SdkInfo.setServerConfig(0, null);
	}

	/**
	 * Sets the modification time after writing, so the file order follows the given times.
	 */
	private File track(String name, String json, long modified) throws Exception {
		File file = new File(activity.getFilesDir(), name);
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		file.setLastModified(modified);
		return file;
	}

	private static String record(String url, String more) {
		return "{\"tracking_mode\":1,\"advertisement\":\"15\",\"advertisement_type\":1,\"redirect_url\":\"" + url + "\"" + more + "}";
	}

	/** Runs the tracking as the app starts it, and returns the browser intent it started, if any. */
	private Intent runTracking() throws Exception {
		// Joins every live TrackingThread, then idles the main looper so a posted launch runs
		// before the check.
		AppDriverTracker.requestAppDriver(activity, 174, "key");
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof TrackingThread)
				thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensNewestRecordOnce() throws Exception {
		File old = track("tracking_1.json", record("http://localhost:18080/old", ""), 1000000);
		track("tracking_2.json", record("http://localhost:18080/new", ""), 2000000);
		// Of the files at 1000000 and 2000000, only the newer one opens, yet the older one is
		// still marked processed.
		Intent browser = runTracking();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:18080/new", browser.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, browser.getFlags());
		assertTrue(new String(Files.readAllBytes(old.toPath()), "UTF-8").contains("\"processed\":true"));
		// With both files processed, a second pass opens nothing.
		assertNull(runTracking());
	}

	@Test
	public void skipsWhatItMayNotOpen() throws Exception {
		track("tracking_1.json", record("http://localhost:18080/kept", ""), 1000000);
		// These four newer files are expired, already processed, not JSON, and missing
		// redirect_url, so only the oldest file qualifies.
		track("tracking_2.json", record("http://localhost:18080/expired", ",\"expires\":1000"), 2000000);
		track("tracking_3.json", record("http://localhost:18080/processed", ",\"processed\":true"), 3000000);
		track("tracking_4.json", "not json", 4000000);
		track("tracking_5.json", "{\"tracking_mode\":1,\"advertisement\":\"15\",\"advertisement_type\":1}", 5000000);
		// Run directly before any initialize, with appContext null, nothing starts.
		new TrackingThread(activity, new Handler(), 1, null).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("before initialize", shadowOf(activity).getNextStartedActivity());
		SdkInfo.sdkAvailable = null;
		// An unknown availability blocks opening even after initialize, and the kept file stays
		// unprocessed for the next pass.
		assertNull("availability unknown", runTracking());
		SdkInfo.sdkAvailable = true;
		assertEquals("http://localhost:18080/kept", runTracking().getDataString());
	}
}
