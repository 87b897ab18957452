/*
 * Robolectric tests drive the install referrer broadcast through PlayStore.install against a local
 * AttributionServer. They then check what ReferralReceiver stored and what the stub SDKs logged.
 * Each test that starts a server relies on stop() to free port 8089 before the next test binds it
 * again.
 */
package com.sollavik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.AttributionServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * Entries take the form package.network=answer. The kochava answer, key1, is the value later
	 * expected as the stored Kochava key.
	 */
	static final String[] ALL = {"com.sollavik.core.ayt=ok", "com.sollavik.core.nxt=ok", "com.sollavik.core.kochava=key1"};
	Context context = RuntimeEnvironment.getApplication();
	HttpServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void startConfiguresKochavaOnlyWithAStoredKey() {
		App app = (App) context;
		// This holds only because Robolectric builds the manifest's application class, App, before
		// the test runs.
		assertSame(app, App.instance);
		assertTrue(ShadowLog.getLogsForTag("Kochava").isEmpty());

		// apply() stores the key before onCreate is called again. Because of that, the first
		// Kochava log line is the configure call with that key.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KochavaKey", "key1").apply();
		app.onCreate();
		assertEquals("configure key1", ShadowLog.getLogsForTag("Kochava").get(0).msg);
	}

	@Test
	public void installIsAttributed() throws Exception {
		server = AttributionServer.start(8089, ALL);
		// The server approves all three networks here, so ayeT, Appnext and Kochava each end up
		// enabled.
		assertTrue(PlayStore.install("utm_source=appnext1&utm_campaign=spring"));

		assertTrue(ReferralReceiver.shouldReportAyet(context));
		assertTrue(ReferralReceiver.shouldReportAppnext(context));
		assertEquals("key1", ReferralReceiver.getKochavaKey(context));
		// Each stub SDK logs two lines under its tag during this install.
		assertEquals(2, ShadowLog.getLogsForTag("ayeT").size());
		assertEquals(2, ShadowLog.getLogsForTag("Appnext").size());
		assertEquals("configure key1", ShadowLog.getLogsForTag("Kochava").get(0).msg);
		assertEquals(2, ShadowLog.getLogsForTag("Kochava").size());
	}

	@Test
	public void refusedNetworksAndOtherSourceStoreNothingButFinish() throws Exception {
		// Only nxt is answered, so the other network queries get 404. Together with a utm_source
		// of google, nothing is stored, yet the broadcast must still complete.
		server = AttributionServer.start(8089, "com.sollavik.core.nxt=ok");
		assertTrue(PlayStore.install("utm_source=google&utm_content=appnext"));

		assertFalse(ReferralReceiver.shouldReportAyet(context));
		assertFalse(ReferralReceiver.shouldReportAppnext(context));
		assertNull(ReferralReceiver.getKochavaKey(context));
	}

	@Test
	public void emptyReferrerDoesNothing() throws Exception {
		server = AttributionServer.start(8089, ALL);
		assertTrue(PlayStore.install(""));

		assertFalse(ReferralReceiver.shouldReportAyet(context));
		assertNull(ReferralReceiver.getKochavaKey(context));
	}
}
