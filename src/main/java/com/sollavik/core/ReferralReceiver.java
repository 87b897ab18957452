/*
 * Handles the install-referrer broadcast: it reads utm fields from the referrer extra, asks
 * HttpHelper.attribute about three networks and, on each success, hands the same intent to that
 * network's receiver and saves a flag or key in default shared preferences. Each callback sets its
 * own finished flag and calls checkAndShutdown, which ends the goAsync result after the last one,
 * in whatever order they arrive. Google and Facebook receivers also get the intent when their
 * classes load. The static getters read the saved values back, as App.onCreate does for the key.
 */
package com.sollavik.core;

import act.TrackingReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.kochava.base.Tracker;

public class ReferralReceiver extends BroadcastReceiver
{
	public static final String KEY_UTM_SOURCE = "utm_source";
	public static final String KEY_UTM_CONTENT = "utm_content";
	public static final String KEY_UTM_CAMPAIGN = "utm_campaign";

	/**
	 * True when the app was built debuggable; used only to decide whether forwarding failures are
	 * shown as toasts.
	 */
	public static boolean isDebuggable(Context ctx)
	{
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * One receiver object per broadcast; all three flags must be true before the callbacks finish the
	 * async result.
	 */
	BroadcastReceiver.PendingResult pendingResult;
	boolean aytfinished = false;
	boolean nextfinished = false;
	boolean kochavafinished = false;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try
		{
			// finished once all three attribution callbacks have reported; at once without a referrer or on error
			pendingResult = goAsync();

			final boolean debug = isDebuggable(context);

			String referrer = intent.getStringExtra("referrer");
			if (referrer != null && !referrer.equals("")) {
				// The referrer is an &-separated list of key=value pairs, split here and searched
				// by getData.
				String[] components = referrer.split("&");
				String utm_source = getData(KEY_UTM_SOURCE, components);
				String utm_content = getData(KEY_UTM_CONTENT, components);
				String utm_campaign = getData(KEY_UTM_CAMPAIGN, components);

				reportAyetStudio(context, intent);

				// Appnext is queried only when utm_source contains "appnext"; otherwise its flag
				// is set here so checkAndShutdown is not left waiting for a callback that is never
				// made. getData returns "" rather than null, so the null test never fails.
				if (utm_source != null && utm_source.contains("appnext")) {
					reportAppnext(context, intent);
				} else {
					nextfinished = true;
					checkAndShutdown();
				}

				callKochavaReferralReceiver(context, intent);

				String google = "com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver";
				// Loaded by name so this works whether or not the library is packaged; isClass
				// checks first, and any failure in creating or running the receiver is swallowed.
				if (isClass(google)) {
					try {
						Class<?> c = Class.forName(google);
						BroadcastReceiver receiver = (BroadcastReceiver) c.newInstance();
						receiver.onReceive(context, intent);
					} catch (Exception e) {
						if (debug)
							Toast.makeText(context, "Failed while trying to instantiate google receiver", Toast.LENGTH_LONG).show();
					}
				}
				String facebook = "com.facebook.CampaignTrackingReceiver";
				if (isClass(facebook)) {
					try {
						Class<?> c = Class.forName(facebook);
						BroadcastReceiver receiver = (BroadcastReceiver) c.newInstance();
						receiver.onReceive(context, intent);
					} catch (Exception e) {
						if (debug)
							Toast.makeText(context, "Failed while trying to instantiate facebook receiver", Toast.LENGTH_LONG).show();
					}
				}
			} else if (pendingResult != null)
				pendingResult.finish();
        }
		catch(Exception e)
		{
			Log.e("GUF", "err", e);
			if (pendingResult != null)
				pendingResult.finish();
			// Clearing the field makes checkAndShutdown a no-op for callbacks that still arrive,
			// so the result is finished only once.
			pendingResult = null;
		}
	}

	public boolean isClass(String className)
	{
		try
		{
			Class.forName(className);
			return true;
		} catch(ClassNotFoundException e)
		{
			return false;
		}
	}

	private void checkAndShutdown()
	{
		if (pendingResult != null && aytfinished && nextfinished && kochavafinished) {
			pendingResult.finish();
		}
	}

	private void reportAyetStudio(final Context context, final Intent intent) {
		HttpHelper.attribute(context, "ayt", context.getPackageName(), new HttpHelper.HttpCallback() {
			@Override
			public void report(boolean success, String response) {
				if (success) {
					TrackingReceiver receiver = new TrackingReceiver();
					receiver.onReceive(context, intent);

					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("reportAyet", true).apply();
					App.initAyet();
				}
				// Set even when the request failed, so a failed lookup still lets the broadcast
				// finish.
				aytfinished = true;
				checkAndShutdown();
			}
		});
	}

	private void callKochavaReferralReceiver(final Context context, final Intent intent) {
		HttpHelper.attribute(context, "kochava", context.getPackageName(), new HttpHelper.HttpCallback() {
			@Override
			public void report(boolean success, String response) {
				if (success && response != null) {
					// Saved so App.onCreate can configure Kochava with the same key on later
					// launches.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString("KochavaKey", response).apply();
					//official kochava
					Tracker.configure(new Tracker.Configuration(context.getApplicationContext()).setAppGuid(response));

					//forward to the Kochava receiver after a short delay
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							com.kochava.base.ReferralReceiver receiver = new com.kochava.base.ReferralReceiver();
							receiver.onReceive(context, intent);
							// Set only after the delayed forward, so the broadcast stays alive
							// through the 800 ms wait and Kochava's receiver still sees it.
							kochavafinished = true;
							checkAndShutdown();
						}
					}, 800);
				} else {
					// A failed request or a null response counts as finished, with nothing
					// forwarded.
					kochavafinished = true;
					checkAndShutdown();
				}
			}
		});
	}

	private void reportAppnext(final Context context, final Intent intent) {
		HttpHelper.attribute(context, "nxt", context.getPackageName(), new HttpHelper.HttpCallback() {
			@Override
			public void report(boolean success, String response) {
				if (success) {
					com.appnext.tracking.ReferralReceiver receiver = new com.appnext.tracking.ReferralReceiver();
					receiver.onReceive(context, intent);
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("reportAppnext", true).apply();
					App.initAppnext();
				}
				nextfinished = true;
				checkAndShutdown();
			}
		});
	}

	public static boolean shouldReportAppnext(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("reportAppnext", false);
	}

	public static String getKochavaKey(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("KochavaKey", null);
	}

	public static boolean shouldReportAyet(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("reportAyet", false);
	}

	/**
	 * Returns the value after the first '=' of the first component whose text contains key
	 * anywhere, else "". For example, with components utm_source=appnext_x and utm_content=y, key
	 * utm_source gives appnext_x; a matching component without '=' gives "".
	 */
	private String getData(String key, String[] components)
    {
        for(String str : components)
            if(str.contains(key)) {
                String[] pair = str.split("=", 2);
                return pair.length > 1 ? pair[1] : "";
            }
        return "";
    }
}
