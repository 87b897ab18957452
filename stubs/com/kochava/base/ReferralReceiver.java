// Stand-in for Kochava's referral receiver: it only logs what it is given.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Kochava", "referrer " + intent.getStringExtra("referrer"));
	}
}
