/*
 * Shared helpers for the SDK: signing query strings, reading app-private files, and logging that
 * is gated by two static switches which setters can flip at run time.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;

public final class SdkUtils {
	/**
	 * logEnabled gates every log helper except reportMissingKey; verbose additionally lets debug
	 * lines through.
	 */
	private static boolean logEnabled = false;
	private static boolean verbose = false;

	static void setLogEnabled(Boolean enabled) {
		logEnabled = enabled;
	}

	static void setVerbose(Boolean enabled) {
		verbose = enabled;
	}

	/**
	 * Joins entries in the map's sorted key order, URL-encoding values only (null becomes empty),
	 * then appends a SHA-256 of the query followed by the key; e.g. {a=1, b=x y} gives
	 * a=1&b=x+y&digest= plus that hash.
	 */
	public static String buildSignedQuery(SortedMap<String, String> params, String secretKey) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0)
					query.append("&");
				query.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(toSafeString(entry.getValue()), "UTF-8"));
			}
			byte[] hash = MessageDigest.getInstance("SHA-256").digest((query + secretKey).getBytes("UTF-8"));
			StringBuilder digest = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				// Masking turns each signed byte into 0–255, so every byte yields exactly two hex
				// digits (-1 becomes ff), 64 digits in all.
				digest.append(String.format("%02x", hash[i] & 0xff));
			}
			return query.append("&digest=").append(digest).toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			logException("SdkUtils", "failed to sign query", e);
		}
		// After a signing failure the caller gets the unsigned query, with no digest parameter.
		return query.toString();
	}

	public static String getBaseUrl() {
		return SdkInfo.serverUrl;
	}

	public static void logDebug(String tag, String message) {
		if (logEnabled && verbose)
			Log.d(tag, message);
	}

	public static void logInfo(String tag, String message) {
		if (logEnabled)
			Log.i(tag, message);
	}

	public static void logError(String tag, String message) {
		if (logEnabled)
			Log.e(tag, message);
	}

	public static void logException(String tag, String message, Throwable e) {
		if (logEnabled)
			Log.e(tag, message, e);
	}

	static void reportMissingKey() {
		Log.e("SdkInfo", "secret key is missing: pass the site key given for this app");
	}

	public static String toSafeString(String value) {
		return (value == null) ? "" : value;
	}

	/**
	 * Returns the whole private file as UTF-8 text, or null when opening or reading throws an
	 * IOException; appContext must already be set.
	 */
	static String readFile(String name) {
		try (FileInputStream in = SdkInfo.appContext.openFileInput(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			logException("SdkUtils", "failed to read " + name, e);
			return null;
		}
	}

	static boolean isTrackingAllowed() {
		return SdkInfo.appContext != null;
	}
}
