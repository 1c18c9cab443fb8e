/*
 * A background thread that, in mode 1, lists the tracking files in the app's files directory and
 * sorts them with FileTimeComparator. It processes each file as a TrackingRecord and opens the
 * last redirect URL produced with ACTION_VIEW. The launch is posted to the handler, so the
 * activity starts on the handler's thread. Nothing happens when SdkUtils.isTrackingAllowed() is
 * false or the mode is anything other than 1.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingThread extends Thread {
	private String action;
	Context context;
	private Handler handler;
	private int mode;


	public TrackingThread(Context context, Handler handler, int mode, String action) {
		this.context = context;
		this.handler = handler;
		this.action = action;
		this.mode = mode;
	}

	/**
	 * Files that fail to read or parse give no redirect. In sorted order, each later non-null
	 * redirect overwrites url, so only the last one is launched.
	 */
	private void launchBrowserFromFiles(List<File> trackingFiles) {
		String url = null;
		for (File file : trackingFiles) {
			JSONObject jdata = null;
			String filestring = SdkUtils.readFile(file.getName());
			if (filestring != null) {
				String redirectUrl;
				try {
					jdata = new JSONObject(filestring);
					// These reads discard their values but throw JSONException when a required key
					// is missing or has the wrong type. That sends the file to the catch block
					// with no redirect.
					jdata.getInt("tracking_mode");
					jdata.getString("advertisement");
					if (jdata.has("requirement"))
						jdata.getString("requirement");
					jdata.getInt("advertisement_type");
					// While availability is unknown, the file is skipped and process() is never
					// called on it.
					if (SdkInfo.sdkAvailable == null) {
						continue;
					}
					TrackingRecord record = new TrackingRecord(file, jdata);
					// Expired or already processed records give no redirect. Only a fresh record
					// is processed and contributes its redirectUrl.
					if(record.isExpired()) {
						redirectUrl = null;
					} else if(record.isProcessed()){
						redirectUrl = null;
					} else {
						record.process();
						redirectUrl = record.redirectUrl;
					}
				} catch (JSONException e) {
					SdkUtils.logException("AppDriverTrackerThread", "falied to parse json", e);
					redirectUrl = null;
				}
				if (redirectUrl != null) {
					url = redirectUrl;
				}
			}
		}

		if (url != null && context != null) {
			SdkUtils.logInfo("AppDriverTrackerThread", "launch browser:" + url);
			Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// From an Activity, the opened page is kept out of history. Other contexts need
			// FLAG_ACTIVITY_NEW_TASK to start an activity.
			if (context instanceof Activity) {
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			} else {
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			handler.post(new IntentLauncher(this, activityIntent));
		}
	}

	public final void run() {
		if (!SdkUtils.isTrackingAllowed()) {
			return;
		}
		List<File> trackingFiles;
		File[] files;
		switch (mode) {
		case 1:
			if (action == null)
				action = "install";
			files = SdkInfo.appContext.getFilesDir().listFiles(new TrackingFileFilter());
			trackingFiles = Arrays.asList(files);
			Collections.sort(trackingFiles, new FileTimeComparator());
			launchBrowserFromFiles(trackingFiles);
			break;
		}
	}
}
