/*
 * Fetches one ad description from a server and hands it to a listener. run calls fetchConfig,
 * which builds a GET URL from the Android ID, package name and default locale, reads the body as
 * text and parses it as JSON. The parser also downloads the image picked for the screen density,
 * so all network work runs on whichever thread runs this object. The listener is read once a
 * parsed ad is ready, so set it before run.
 */
package com.evnetix.br;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsRunnable implements Runnable {

	Context context;
	OnShowAdsListener mListener;
	/**
	 * Template with three %s slots, filled in order by fetchConfig with the device id, package
	 * name and locale; the host comes from the br.ad_host system property, with a default.
	 */
	public String ad_urlConfig = "http://" + System.getProperty("br.ad_host", "adserver.example") + "/get.php?id=%s&pkg=%s&lc=%s";
	/**
	 * When true, image download failures are logged; otherwise they are dropped silently.
	 */
	boolean testMode = true;

	public AdsRunnable(Context cxt) {
		this.context = cxt;

	}

	public void run() {
		fetchConfig();
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public void fetchConfig() {
		HttpClient client = new DefaultHttpClient();
		try {

			// query parameters: device id, package name, locale
			String ad_urlResponsed = String.format(ad_urlConfig,
					getDeviceId(), context.getPackageName(), Locale
							.getDefault().toString());
			HttpGet get = new HttpGet(ad_urlResponsed);
			// Any exception from the request, reading or parsing is caught below and only printed,
			// so the caller gets neither a result nor an error.
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream stream = entity.getContent();
				String data = convertStreamToString(stream);
				Custom customData = parseCustomJsonString(data);
				if (customData != null) {
					// Runs on the thread executing run, not necessarily the UI thread.
					mListener.onShowAds(customData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections whether or not the request succeeded.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns null when img_url, redirect_url or ad_text is missing or the text is not JSON; the
	 * two density variants are optional and become null when absent.
	 */
	private Custom parseCustomJsonString(String json) {
		Custom custom = null;		
		try {
			custom = new Custom();		
			JSONObject info = new JSONObject(json);
			custom.imageLink = info.getString("img_url");
			custom.link = info.getString("redirect_url");
			custom.description = info.getString("ad_text");
			try {
				custom.imageLink15 = info.getString("img_url_15");
			} catch (JSONException e) {
				custom.imageLink15 = null;
			}
			try {
				custom.imageLink20 = info.getString("img_url_20");
			} catch (JSONException e) {
				custom.imageLink20 = null;
			}
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			// pick the image variant matching the screen density, falling back to the default one
			if(dm.density>=2.0f && custom.imageLink20!=null && custom.imageLink20.length()!=0){
				custom.image = fetchImage(custom.imageLink20);				
			}else if(dm.density>=1.5 && custom.imageLink15!=null && custom.imageLink15.length()!=0){
				custom.image = fetchImage(custom.imageLink15);
			}else{
				custom.image = fetchImage(custom.imageLink);
			}
		} catch (JSONException jsonException) {
			custom = null;
		}
		return custom;
	}

	private Bitmap fetchImage(String imageUrl) {
		Bitmap img = null;
		try {
			URL aURL = new URL(imageUrl);
			// Any failure leaves img null, so custom.image can be null even for a valid ad.
			InputStream is = (InputStream) aURL.getContent();
			img = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			if (testMode) {
				Log.e("FETCH image", "Unable to fetchImage(): ", e);
			}
		}
		return img;
	}

	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so each line gets a newline back.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read or close failure yields null instead of partial text.
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				return null;
			}
		}
		return sb.toString();
	}
	public void setOnShowAdsListener(OnShowAdsListener l){
		this.mListener = l;
	}
}
