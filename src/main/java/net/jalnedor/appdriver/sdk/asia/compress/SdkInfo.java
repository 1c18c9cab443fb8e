/*
 * Process-wide static SDK state: app id, secret key, context, app version, operator names, root
 * flag, server URL and a cached availability flag. initialize must run before getMacAddress2,
 * getAndroidId and the URL builders, because those dereference appContext. initialize also fills
 * the server URL from the manifest's data tags when it is still null. getDeviceId2 caches the
 * telephony device id after its first non-empty read.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SdkInfo {
	public static String appVersion = "";
	public static Context appContext;
	public static int appId = 0;
	public static String secretKey = "";
	static String networkOperator = "";
	static String simOperator = "";
	static int environment = 0;
	static String serverUrl = null;
	public static boolean rooted = false;
	/**
	 * Null means unknown. Callers then run a live check, and network errors in isUrlReachable
	 * reset the flag to null.
	 */
	public static Boolean sdkAvailable = null;
	private static Boolean debugEnabled = false;
	private static String deviceId = "";


	/**
	 * The telephony id is read only while the cache is empty and a context exists. An empty result
	 * is not cached, so the lookup repeats on the next call.
	 */
	public static String getDeviceId2() {
		if (deviceId == null || "".equals(deviceId)) {
			if (appContext != null) {
				String imei = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				String value = SdkUtils.toSafeString(imei);		
				if (!value.equals(""))
				{
					deviceId = value;				
				}
			}
		}
		return deviceId;
	}

	private static void loadServerUrlFromManifest() {
		String scheme = null;
		String host = null;
		try (XmlResourceParser xpp = appContext.createPackageContext(appContext.getPackageName(), 0).getAssets()
					.openXmlResourceParser("AndroidManifest.xml")) {
			xpp.getEventType();
			for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("data".equals(xpp.getName())) {
						for (int j = 0; j < xpp.getAttributeCount(); j++) {
							if (xpp.getAttributeName(j).equals("scheme")) {
								scheme = xpp.getAttributeValue(j);
							} else if (xpp.getAttributeName(j).equals("host")) {
								host = xpp.getAttributeValue(j);
							}
							SdkUtils.logDebug("attr", xpp.getAttributeName(j));
							SdkUtils.logDebug("attr", xpp.getAttributeValue(j));
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// manifest not readable: keep what was found so far
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		if (scheme != null) {
			if (host == null) {
				host = "undefined";
			}
			serverUrl = scheme + "://" + host + "/";
		}
	}

	/**
	 * A non-null url set before initialize makes it skip the manifest lookup. Calling this
	 * afterwards simply replaces the value.
	 */
	public static void setServerConfig(int environment, String url) {
		SdkInfo.environment = environment;
		SdkInfo.serverUrl = url;
	}

	public static void initialize(int appId, String secretKey, Context context) {
		SdkInfo.appId = appId;
		SdkInfo.secretKey = secretKey;
		SdkInfo.appContext = context;
		PackageInfo packInfo;
		try {
			packInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			// Example: versionName "2.1" with versionCode 7 gives "2.1-7".
			if(packInfo.versionName != null)
				appVersion = packInfo.versionName + "-" + packInfo.versionCode;
			else
				appVersion = "not defined";
		} catch (NullPointerException e) {
			// version stays unset
		} catch (PackageManager.NameNotFoundException e) {
		}
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		networkOperator = SdkUtils.toSafeString(tm.getNetworkOperatorName());
		simOperator = SdkUtils.toSafeString(tm.getSimOperatorName());
		// Root is judged only by whether /system/bin/su exists. Once set, the flag is never
		// cleared here.
		if ((new File("/system/bin/su")).exists()) {
			rooted = true;
		}
		if (serverUrl == null) {
			loadServerUrlFromManifest();
		}
	}

	public static void setLogEnabled(Boolean enabled) {
		SdkUtils.setLogEnabled(enabled);
	}

	public static void assertNotNull(String secretKey) {
		if (secretKey == null) {
			SdkUtils.reportMissingKey();
		}
	}

	static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static String getMacAddress2() {
		WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public static void setVerbose(Boolean verbose) {
		SdkUtils.setVerbose(verbose);
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Passing null makes isDebugEnabled throw NullPointerException when it unboxes the value.
	 */
	public static void setDebugEnabled(Boolean enabled) {
		debugEnabled = enabled;
	}
}
