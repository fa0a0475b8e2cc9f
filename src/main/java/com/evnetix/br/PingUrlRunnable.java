/*
 * Sends one HTTP GET with Apache HttpClient to a ping URL carrying the device's ANDROID_ID, the
 * app package name and the default locale. Failures are only printed, and the connection manager
 * is shut down in every case. ColorBookView starts it on a new thread when an ad is tapped,
 * keeping the request off the UI thread.
 */
package com.evnetix.br;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PingUrlRunnable implements Runnable {

    /**
     * The host comes from the br.ad_host system property with a fallback; run fills the three %s
     * slots for id, pkg and lc in that order.
     */
    private String ping_urlConfig = "http://" + System.getProperty("br.ad_host", "ping.example") + "/ping.php?id=%s&pkg=%s&lc=%s";	
	private Context context;
	
	public PingUrlRunnable(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		try 
		{
			String url = String.format(ping_urlConfig, getDeviceId(), context.getPackageName(), Locale.getDefault().toString());
			HttpGet httpGet = new HttpGet(url);			
			httpClient.execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
