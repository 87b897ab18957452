/*
 * Sends one GET to the attribution server named in the app's manifest metadata from a new worker
 * thread, then hands the outcome back through HttpCallback on the main looper. The connection and
 * the body read happen on the worker thread. Only the callback call is posted to the main thread,
 * so report may touch app or UI state without extra locking.
 */
package com.sollavik.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class HttpHelper
{
	public interface HttpCallback
	{
		void report(boolean success, String response);
	}

	/**
	 * Asks the manifest's attribution_server off the main thread; callback runs on the main thread with
	 * (true, body) for HTTP 200, else (false, null).
	 */
	public static void attribute(final Context context, final String network, final String packageName, final HttpCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					// Missing metadata, a missing key, a bad URL or an I/O error all end in the
					// catch below. The caller then gets (false, null) and never an exception.
					String server = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("attribution_server");
					HttpURLConnection connection = (HttpURLConnection) new URL(server + "?network=" + URLEncoder.encode(network, "UTF-8") + "&package=" + URLEncoder.encode(packageName, "UTF-8")).openConnection();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// The "\\A" delimiter makes next() return the whole stream as one token.
						// An empty 200 body becomes "", which still reports success.
						Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
						response = body.hasNext() ? body.next() : "";
					}
					connection.disconnect();
				} catch (Exception e) {
					Log.e("GUF", "attribute " + network, e);
				}
				// This is a final copy so that the posted Runnable can capture it. Any status
				// other than 200 leaves it null, and report then gets false.
				final String result = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.report(result != null, result);
					}
				});
			}
		}).start();
	}
}
