// Stand-in for Kochava's tracker SDK: it only logs the app key it is configured with.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public class Tracker
{
	public static void configure(Configuration configuration) {
		Log.i("Kochava", "configure " + configuration.appGuid);
	}

	public static class Configuration
	{
		String appGuid;

		public Configuration(Context context) {
		}

		public Configuration setAppGuid(String appGuid) {
			this.appGuid = appGuid;
			return this;
		}
	}
}
