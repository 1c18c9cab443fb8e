/*
 * A vertical layout that hosts a WebView showing a promotion page from the SDK server. Setters
 * store media, campaign, item and cross-promotion settings. showPromotionView then either opens a
 * signed click URL in an external viewer, or attaches a PromotionWebClient and loads a signed page
 * URL chosen by mode: cross wall, interstitial or plain. URLs are built from a sorted parameter
 * map signed with SdkInfo's secret key, and static helpers let PromotionWebClient reuse the same
 * media and device parameters and close the layout. Availability comes from SdkInfo.sdkAvailable
 * when it is set, otherwise from a blocking background check.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.asia.compress.AvailabilityTask;
import net.jalnedor.appdriver.sdk.asia.compress.ConnectionCheckTask;
import net.jalnedor.appdriver.sdk.asia.compress.PromotionActivity;
import net.jalnedor.appdriver.sdk.asia.compress.PromotionWebClient;
import net.jalnedor.appdriver.sdk.asia.compress.SdkInfo;
import net.jalnedor.appdriver.sdk.asia.compress.SdkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppDriverPromotionLayout extends LinearLayout {
	private boolean crossWall = false;
	private int mediaId;
	private WebView webView;
	private Context context;
	private boolean interstitial = false;
	/**
	 * Sent as the "orientation" parameter, only in cross-promotion mode.
	 */
	private String orientationVal = null;
	/**
	 * Replaces media_id with cross_media_id in the query when cross wall or interstitial is set.
	 */
	private int crossMediaId = 0;
	/**
	 * A null or empty value makes resolveIdentifier fall back to the telephony device id.
	 */
	private String identifier = "";
	/**
	 * The four item fields are sent only when this is non-empty and itemPrice is above zero.
	 */
	private String itemIdentifier = "";
	private int itemPrice = 0;
	private String itemName = "";
	private String itemImage = "";
	/**
	 * Zero means no campaign. A non-zero id is sent for actions "i" and "c", or in cross-promotion
	 * mode.
	 */
	private int campaignId = 0;
	private boolean clickCampaign = false;

	public static Context getLayoutContext(AppDriverPromotionLayout promotionLayout) {
		return promotionLayout.context;
	}

	/**
	 * The fallback from SdkInfo.getDeviceId2() can itself be empty when no device id could be
	 * read.
	 */
	private String resolveIdentifier() {
		return (identifier == null || "".equals(identifier)) ? SdkInfo.getDeviceId2() : identifier;
	}

	/**
	 * Trace: a plain layout with campaignId 5 and action "i" adds campaign_id=5 and rewrites the
	 * action to "r", giving base + "3.1." + appId + "r?" + signed query. A cross wall with action
	 * "xi" adds campaign_id and uses the "3.0." prefix instead.
	 */
	private String buildUrl(String action) {
		String promotionUrl;

		String signature;
		// The TreeMap keeps keys sorted, so the signed query always lists parameters in the same
		// order.
		SortedMap<String, String> params = new TreeMap<>();
		addMediaParams(params);
		addDeviceParams(params);
		params.put("model", Build.MODEL);
		params.put("system", Build.VERSION.RELEASE);
		params.put("sdk", "1.0.0");
		params.put("app", SdkInfo.appVersion);
		if(this.itemIdentifier.length() != 0 && this.itemPrice > 0) {
			params.put("item_identifier", this.itemIdentifier);
			params.put("item_price", String.valueOf(this.itemPrice));
			params.put("item_name", this.itemName);
			params.put("item_image", this.itemImage);
		}
		if(this.campaignId != 0 && (action.equals("i") || action.equals("c") || isCrossPromoAdvertisement())) {
			params.put("campaign_id", String.valueOf(this.campaignId));
			if(action.equals("i")) {
				action = "r";
			}
		}
		if (SdkInfo.rooted) params.put("privileged", "1");
		if(isCrossPromoAdvertisement()){
			params.put("orientation", getISOrientationVal());
		}
		// Signing comes after every put, so any parameter added below this point would not be part
		// of the query.
		signature = SdkUtils.buildSignedQuery(params, SdkInfo.secretKey);
		
		// Click and cross-promotion URLs use the 3.0 prefix; every other action uses 3.1.
		if (action.equals("c"))
			promotionUrl = SdkUtils.getBaseUrl()+
					"3.0." + SdkInfo.appId + action + "?" + signature;
		else if (isCrossPromoAdvertisement()) {
			promotionUrl = SdkUtils.getBaseUrl()+
					"3.0." + SdkInfo.appId + action + "?" + signature;
		}
		else{
			promotionUrl = SdkUtils.getBaseUrl()+
			"3.1." + SdkInfo.appId + action + "?" + signature;
		}
		
		return promotionUrl;
	}

	/**
	 * If the check fails, a toast is shown. If the task is interrupted or throws, the error is
	 * only logged and nothing is loaded.
	 */
	private void loadPromotionPage() {
		ConnectionCheckTask connectionCheckTask = new ConnectionCheckTask(this);
		connectionCheckTask.execute();
		try {
			// get() blocks the calling thread until the background check finishes, so this check
			// effectively runs synchronously.
			if (connectionCheckTask.get()) {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setJavaScriptEnabled(true);
				String promotionUrl = null;
				// Cross wall is tested first, so a layout flagged both cross wall and interstitial
				// loads the "xi" page.
				if(this.isCrossWall()){
					promotionUrl = buildUrl("xi");
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
				}
				else if (this.isInterstitial()) {  	
					promotionUrl = this.buildUrl("si");
					// A transparent background lets the interstitial page show over whatever lies
					// beneath the layout.
					webView.setBackgroundColor(Color.TRANSPARENT);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
				}
				else{
					promotionUrl = buildUrl("i");
				}
				
				SdkUtils.logDebug("promotionUrl: ", promotionUrl);
				webView.loadUrl(promotionUrl);
				
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			} else {
				Toast.makeText(context, "connection　failed.", Toast.LENGTH_SHORT).show();
				
			}
		}
		catch (InterruptedException e) {
			SdkUtils.logError("AppDriverPromotionLayout", "connection　failed." + e);
		} catch (ExecutionException e) {
			SdkUtils.logError("AppDriverPromotionLayout", "connection　failed." + e);
		}
	}

	public AppDriverPromotionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		/*
		 * Constructor that is called when inflating a layout from XML
		 */
		setupView(context);
	}

	public AppDriverPromotionLayout(Context context) {
		super(context);
		setupView(context);
	}

	/**
	 * Creates the web view only when the SDK is available.
	 *
	 * @param context
	 */
	private void setupView(Context context) {

		// When the SDK is unavailable, no WebView is created and context stays null.
		// showPromotionView repeats the availability check before it touches either of them.
		if(isSdkAvailable()){
			setOrientation(LinearLayout.VERTICAL);
			this.context = context;
			 
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			webView = new WebView(context);
			addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
	}

	private void addMediaParams(SortedMap<String, String> params) {
		if(this.isCrossPromoAdvertisement()){
			params.put("cross_media_id", String.valueOf(this.getCrossMediaId()));
		}else{
			params.put("media_id", String.valueOf(this.mediaId));
		}
	}

	/**
	 * Finishes the hosting activity when the layout lives in one of the two promotion activities.
	 * Otherwise it only removes this layout's child views, which drops the WebView.
	 */
	public static void closeLayout(AppDriverPromotionLayout layout) {
		if (layout.context instanceof AppDriverPromotionActivity) {
			((AppDriverPromotionActivity) layout.context).finish();
		} else if (layout.context instanceof PromotionActivity) {
			((PromotionActivity) layout.context).finish();
		} else {
			layout.removeAllViews();
		}
	}

	public static void addMediaParamsTo(AppDriverPromotionLayout layout, SortedMap<String, String> params) {
		layout.addMediaParams(params);
	}

	/**
	 * Sends a GET to the base URL with 5-second connect and read timeouts. Only status 200 returns
	 * true; other statuses and exceptions are logged and return false. The connection manager is
	 * shut down in every case.
	 */
	private static boolean checkServerReachable() {
		boolean result = false;
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		String url = SdkUtils.getBaseUrl();
		HttpGet method = new HttpGet(url);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(method);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				result = true;
			} else {
				SdkUtils.logError("AppDriverPromotionLayout", "connection　failed. status: " + statusCode);
			}
		} catch (ClientProtocolException e) {
			SdkUtils.logException("AppDriverPromotionLayout", "connection　failed.", e);
		} catch (IOException e) {
			SdkUtils.logException("AppDriverPromotionLayout", "connection　failed.", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	public static boolean isServerReachable(AppDriverPromotionLayout layout) {
		return checkServerReachable();
	}

	/**
	 * Adds the identifier (the caller's or the device id), the device id again as "user", the
	 * Wi-Fi MAC and the Android ID. The last two dereference SdkInfo.appContext, so
	 * SdkInfo.initialize must have run first.
	 */
	private void addDeviceParams(SortedMap<String, String> params) {
		params.put("identifier", resolveIdentifier());
		params.put("user", SdkInfo.getDeviceId2());
		params.put("mac", SdkInfo.getMacAddress2());
		params.put("androidid", SdkInfo.getAndroidId());
	}

	public static void addDeviceParamsTo(AppDriverPromotionLayout layout, SortedMap<String, String> params) {
		layout.addDeviceParams(params);
	}

	/**
	 * Blocks until AvailabilityTask returns. Interruption or a failed task leaves the result
	 * false.
	 */
	private boolean isConnectionOk() {
		boolean result = false;
		AvailabilityTask availabilityTask = new AvailabilityTask();
		availabilityTask.execute();
		try {
			result = availabilityTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			SdkUtils.logDebug("AppDriverPromotionLayout", "InterruptedException " + e);
		} catch (ExecutionException e) {
			e.printStackTrace();
			SdkUtils.logDebug("AppDriverPromotionLayout", "ExecutionException " + e);
		}

		return result;
	}

	private boolean isSdkAvailable() {
		// A non-null cached flag skips the network check. PromotionWebClient.isUrlReachable resets
		// the flag to null after a network error, which makes the next call check again.
		return (SdkInfo.sdkAvailable != null) ? SdkInfo.sdkAvailable.booleanValue() : isConnectionOk();
	}

	/**
	 * True when some installed activity can handle ACTION_VIEW for this URI.
	 */
	public static boolean isUriAvailable(Context context, String uri) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		return info != null;
	}

	public final void setClickCampaign(boolean clickCampaign) {
		this.clickCampaign = clickCampaign;
	}

	public boolean getClickCampaign() {
		return this.clickCampaign;
	}

	public int getCrossMediaId() {
		return this.crossMediaId;
	}

	public String getISOrientationVal() {
		return this.orientationVal;
	}
	
	/**
	 * Either flag switches the URL to cross_media_id, orientation, campaign id and the 3.0 prefix.
	 */
	public boolean isCrossPromoAdvertisement(){
		return (isCrossWall() || isInterstitial());
	}
	
	public boolean isCrossWall() {
		return this.crossWall;
	}
	
	public boolean isInterstitial() {
		return this.interstitial;
	}

	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}
	
	public void setCrossMediaId(int mediaId) {
		this.crossMediaId = mediaId;
	}
	
	/**
	 * The Boolean is unboxed, so passing null throws NullPointerException; the same holds for
	 * setInterstitial.
	 */
	public void setCrossWall(Boolean crossWall) {
		this.crossWall = crossWall;
	}
	
	public void setISOrientationVal(String orientation) {
		this.orientationVal = orientation;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public void setInterstitial(Boolean interstitial) {
		this.interstitial = interstitial;
	}
 
	public void setItemIdentifier(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}
	
	public void setItemImage(String itemImage) {
		this.itemImage = itemImage;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public void setItemPrice(int itemPrice) {
		this.itemPrice = itemPrice;
	}
	
	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	/**
	 * Writes the same field as setCampaignId.
	 */
	public void setPromotionId(int promotionId) {
		this.campaignId = promotionId;
	}
	
	/**
	 * A click campaign opens the "c" URL through the layout's context and returns without touching
	 * the WebView. Otherwise the PromotionWebClient is installed before loading, so link clicks
	 * and tracking pixels on the page pass through it.
	 */
	public void showPromotionView() {
		
		if (isSdkAvailable()) {
			setVisibility(View.VISIBLE);
			if(this.clickCampaign) {
				String clickUrl = buildUrl("c");
				SdkUtils.logDebug("clickUrl: ", clickUrl);
				Intent promotionIntent = new Intent();
				promotionIntent.setAction(Intent.ACTION_VIEW);
				promotionIntent.setData(Uri.parse(clickUrl));
				context.startActivity(promotionIntent);
				return;
			}else{
				webView.setWebViewClient(new PromotionWebClient(this));
				loadPromotionPage();
			}
		}
	}
	
	public void showPromotionView(int mediaId, String identifier) {
		this.setMediaId(mediaId);
		this.setIdentifier(identifier);
		showPromotionView();
	}

	/**
	 * The animation starts even when the SDK was unavailable and nothing was shown.
	 */
	public void showPromotionView(Animation animation) {
		showPromotionView();
		this.startAnimation(animation);
	}
}
