// Stand-in for Appnext's referral receiver: it only logs what it is given.
package com.appnext.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Appnext", "referrer " + intent.getStringExtra("referrer"));
	}
}
