// Stand-in for Appnext's tracking SDK: it only logs what it is given.
package com.appnext.tracking;

import android.content.Context;
import android.util.Log;

public class AppnextTrack
{
	public static void track(Context context) {
		Log.i("Appnext", "track " + context.getPackageName());
	}
}
