/*
 * Application class that, at start, configures the Kochava tracker with the key ReferralReceiver
 * saved, if any, and keeps itself in a static field for the static init methods.
 */
package com.sollavik.core;

import act.TrackingReceiver;

import androidx.multidex.MultiDexApplication;

import com.appnext.tracking.AppnextTrack;
import com.kochava.base.Tracker;

public class App extends MultiDexApplication
{
	static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		//official kochava
		String key = ReferralReceiver.getKochavaKey(this);
		if (key != null)
			Tracker.configure(new Tracker.Configuration(getApplicationContext()).setAppGuid(key));
	}

	/**
	 * Needs onCreate to have run first, since instance is null before that.
	 */
	public static void initAyet() {
		TrackingReceiver.init(instance.getApplicationContext());
	}

	public static void initAppnext() {
		AppnextTrack.track(instance.getApplicationContext());
	}
}
