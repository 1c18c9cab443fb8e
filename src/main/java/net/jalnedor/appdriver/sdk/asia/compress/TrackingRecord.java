/*
 * Wraps one stored JSON tracking record with its file, exposing the redirect URL, expiry and
 * processed flag.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class TrackingRecord {
	final String redirectUrl;
	private File file;
	private JSONObject data;

	TrackingRecord(File file, JSONObject data) throws JSONException {
		this.file = file;
		this.data = data;
		// Throws when redirect_url is absent, so such a record is never built.
		this.redirectUrl = data.getString("redirect_url");
	}

	final boolean isExpired() {
		// A missing expires field never expires; expires holds epoch milliseconds, so 1000 is long
		// past.
		return data.optLong("expires", Long.MAX_VALUE) < System.currentTimeMillis();
	}

	final boolean isProcessed() {
		return data.optBoolean("processed");
	}

	final void process() throws JSONException {
		data.put("processed", true);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			SdkUtils.logException("TrackingRecord", "failed to write " + file.getName(), e);
		}
	}
}
