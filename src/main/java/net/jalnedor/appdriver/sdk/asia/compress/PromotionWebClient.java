package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class PromotionWebClient extends WebViewClient {
	private AppDriverPromotionLayout layout;

	public PromotionWebClient(AppDriverPromotionLayout layout) {
		this.layout = layout;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;

		SdkUtils.logDebug("exitUrl", url);
		// Returning true tells the WebView the URL was handled here; false lets it load normally.
		if (!url.equals("command://exit")) {
			Uri uri = Uri.parse(url);
			String handlerName = uri.getQueryParameter("handler");
			// detect_uri handlers and appdriver schemes are opened outside the web view
			boolean openExternally = false;
			if (handlerName != null && handlerName.equals("internal:detect_uri")) {
				openExternally = true;
			} else if (url.startsWith("appdriver://") || url.startsWith("appdrivers://")) {
				openExternally = true;
			}

			if (openExternally) {
				Intent promotionIntent = new Intent();
				promotionIntent.setAction(Intent.ACTION_VIEW);
				promotionIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				promotionIntent.setComponent(null);

				String str = null;
				if (url.startsWith("appdriver://")) {
					str = url.replace("appdriver://", "http://");
					url = str;
				} else if (url.startsWith("appdrivers://")) {
					str = url.replace("appdrivers://", "https://");
					url = str;
				} else {
					handlerName = Uri.parse(url).getQueryParameter("handler");
					if (handlerName == null || !handlerName.equals("internal:detect_uri")) {
						SdkUtils.logError("Invalid URL: ", url);
						url = str;
					}
				}
				promotionIntent.setData(Uri.parse(url));
				AppDriverPromotionLayout.getLayoutContext(layout).startActivity(promotionIntent);
				result = true;
			}
		} else {
			AppDriverPromotionLayout.closeLayout(layout);
			result = true;
		}
		return result;
	}

	/**
	 * Any response other than 401 counts as reachable. A protocol or I/O error resets
	 * SdkInfo.sdkAvailable to null, so the next availability check runs again, and then returns
	 * false.
	 */
	static Boolean isUrlReachable(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet method = new HttpGet(url);
		SdkUtils.logDebug("schemeNameUrl: ", url);
		try {
			if (httpClient.execute(method).getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				return false;
			}
		} catch (ClientProtocolException e) {
			SdkInfo.sdkAvailable = null;
			SdkUtils.logException("AppDriverPromotionLayout", "ClientProtocolException", e);
			return false;
		} catch (IOException e) {
			SdkInfo.sdkAvailable = null;
			SdkUtils.logException("AppDriverPromotionLayout", "IOException", e);
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return true;
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		// This is a substring match, so "track.gif" anywhere in the URL, including the query,
		// triggers it.
		if (url.indexOf("track.gif") != -1) {
			Uri promotionUrl = Uri.parse(url);
			String campaignId = promotionUrl.getQueryParameter("campaign_id");
			String mediaId = promotionUrl.getQueryParameter("media_id");
			String callbackUrl = promotionUrl.getQueryParameter("uri");
			if (callbackUrl != null && campaignId != null && mediaId != null) {
				// Tracking is sent only if the callback uri resolves to an installed activity.
				boolean canOpenUrl = AppDriverPromotionLayout.isUriAvailable(AppDriverPromotionLayout.getLayoutContext(layout), callbackUrl);
				Log.i("canOpenUrl", callbackUrl + ":" + canOpenUrl);
				if (canOpenUrl) {
					// The pixel's media_id only gates this branch; the media parameters actually
					// sent come from the layout.
					SortedMap<String, String> params = new TreeMap<>();
					params.put("advertisement", "track");
					AppDriverPromotionLayout.addMediaParamsTo(layout, params);
					AppDriverPromotionLayout.addDeviceParamsTo(layout, params);
					params.put("campaign_id", campaignId);
					params.put("sdk", "1.0.0");
					params.put("app", SdkInfo.appVersion);
					String query = SdkUtils.buildSignedQuery(params, SdkInfo.secretKey);
					// The tracking path always uses the 3.1 prefix and action "n".
					StringBuilder trackUrl = new StringBuilder(SdkUtils.getBaseUrl() + "3.1." + SdkInfo.appId + "n?" + query);
					new TrackingTask(this).execute(trackUrl);
				}
			}
		}
	}
}
