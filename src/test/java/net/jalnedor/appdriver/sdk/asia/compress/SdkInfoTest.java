/*
 * Tests SdkInfo initialization and the SdkUtils logging switches and query signing. The tests call
 * the setters directly and read Robolectric's captured log. Because every setting is static, reset
 * clears the server override, both log switches and appContext after each test.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkInfoTest {

	@After
	public void reset() {
		SdkInfo.setServerConfig(0, null);
		SdkInfo.setLogEnabled(false);
		SdkInfo.setVerbose(false);
		SdkInfo.appContext = null;
	}

	@Test
	public void initializeReadsVersionAndServerFromManifest() {
		Context app = RuntimeEnvironment.getApplication();
		// The version and the base URL come from the app manifest when no override is set.
		SdkInfo.initialize(174, "key", app);
		assertEquals("1.0-1", SdkInfo.appVersion);
		assertEquals("http://localhost:18080/", SdkUtils.getBaseUrl());
		// An override set before initialize survives it and replaces the manifest URL.
		SdkInfo.setServerConfig(0, "http://localhost:1/");
		SdkInfo.initialize(174, "key", app);
		assertEquals("http://localhost:1/", SdkUtils.getBaseUrl());
	}

	@Test
	public void logsFollowTheSwitches() {
		// The missing-key error is logged even while logging is off, unlike the SdkUtils helpers.
		SdkInfo.assertNotNull(null);
		List<ShadowLog.LogItem> missingKey = ShadowLog.getLogsForTag("SdkInfo");
		assertEquals(1, missingKey.size());
		assertEquals(Log.ERROR, missingKey.get(0).type);
		SdkUtils.logError("sdk", "error");
		assertTrue(ShadowLog.getLogsForTag("sdk").isEmpty());
		SdkInfo.setLogEnabled(true);
		SdkUtils.logInfo("sdk", "info");
		SdkUtils.logDebug("sdk", "debug");
		// With logging on but verbose off, the info line is kept and the debug line is dropped:
		// one entry.
		assertEquals(1, ShadowLog.getLogsForTag("sdk").size());
		SdkInfo.setVerbose(true);
		SdkUtils.logDebug("sdk", "debug");
		assertEquals("debug", ShadowLog.getLogsForTag("sdk").get(1).msg);
	}

	private static String digest(SortedMap params, String key) {
		String signed = SdkUtils.buildSignedQuery(params, key);
		// Adding 8 skips past "&digest=" to leave just the hex digest.
		return signed.substring(signed.indexOf("&digest=") + 8);
	}

	@Test
	public void digestChangesWithKeyAndValues() {
		// TreeMap sorts a before b whatever the insertion order, and the space becomes + once
		// encoded.
		SortedMap params = new TreeMap();
		params.put("b", "x y");
		params.put("a", "1");
		assertTrue(SdkUtils.buildSignedQuery(params, "key").matches("a=1&b=x\\+y&digest=[0-9a-f]{64}"));
		String signed = digest(params, "key");
		assertNotEquals(signed, digest(params, "other"));
		params.put("b", "x z");
		assertNotEquals(signed, digest(params, "key"));
	}
}
