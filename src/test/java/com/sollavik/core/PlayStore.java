/*
 * Acts as the Play Store for tests. It sends the INSTALL_REFERRER ordered broadcast with a final
 * result receiver and pumps the main looper until that receiver runs. The install test can be run
 * by hand with a referrer and prints what ReferralReceiver stored.
 */
package com.sollavik.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Plays the Play Store, sending the install referrer broadcast; see README. */
@RunWith(RobolectricTestRunner.class)
public class PlayStore
{
	/** Runs the main looper until the broadcast finishes, or for 3 s; true if it finished. */
	static boolean install(String referrer) throws InterruptedException {
		// This is an array so that the anonymous receiver can set a value the enclosing method
		// reads.
		final boolean[] finished = {false};
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
		// An ordered broadcast delivers to this result receiver last, after the app's receivers
		// have finished. Its call therefore marks the end of the referral handling.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished[0] = true;
			}
		}, null, 0, null, null);
		// The loop runs at most 60 rounds, and each round sleeps 50 ms of real time, about 3 s in
		// all. The sleep gives HttpHelper's worker thread real time to finish. idleFor then runs
		// any callbacks it posted to the main looper.
		for (int i = 0; i < 60 && !finished[0]; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return finished[0];
	}

	@Test
	public void install() throws InterruptedException {
		ShadowLog.stream = System.out;
		// The referrer is passed with -Dreferrer=...; without it the referrer is empty.
		boolean finished = install(System.getProperty("referrer", ""));
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("shouldReportAyet=" + ReferralReceiver.shouldReportAyet(context)
				+ " shouldReportAppnext=" + ReferralReceiver.shouldReportAppnext(context)
				+ " KochavaKey=" + ReferralReceiver.getKochavaKey(context) + " broadcast finished=" + finished);
	}
}
