/*
 * Calls EventReporter and OfflineViewReportStore directly and checks the request paths the server
 * records. Whether a view or click is sent or stored follows the display of the banner or the
 * status of the current splash: online ones go out at once, offline ones are counted in the store
 * until reportOfflineViews sends each count once. Logs are filtered by AppState.reportLevel, and
 * nothing is sent while disabled or without a network. The last test checks how store links are
 * matched to installed store packages.
 */
package com.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.prirovio.ads.AdConstants.AdFormat;
import com.prirovio.ads.AdConstants.LogLevel;
import com.prirovio.ads.AppState;
import com.prirovio.ads.BannerItem;
import com.prirovio.ads.SplashEntry;
import com.prirovio.install.EventReporter;
import com.prirovio.install.MarketHelper;
import com.prirovio.install.OfflineViewReportStore;

import org.junit.Test;

public class ReportTest extends AdTestBase {

	/**
	 * Adds a banner to bannerOnline; whether the banner reports below are sent or stored follows
	 * its display.
	 */
	static BannerItem banner(String display) {
		BannerItem banner = new BannerItem();
		banner.display = display;
		AppState.bannerOnline.add(banner);
		return banner;
	}

	/**
	 * Points endSplashIndex at the new entry, so end-splash reports read this entry's status.
	 */
	static SplashEntry splash(String status) {
		SplashEntry splash = new SplashEntry();
		splash.status = status;
		AppState.endSplashes.add(splash);
		AppState.endSplashIndex = AppState.endSplashes.size() - 1;
		return splash;
	}

	@Test
	public void eventsAndLogsReachTheServer() throws Exception {
		// Path segments: app id, appKey, package, format, status, then this library's package; a
		// log adds category, level and code with its argument, and ends with the message.
		AppState.appKey = "key1";
		EventReporter.reportEvent("com.some.app", "Applist", EventReporter.DownloadStatus.installed);
		EventReporter.sendLog("Banner", LogLevel.high, "1015", "ad", "a problem", false);
		awaitRequests("/evt3/sample-app-id/key1/com.some.app/Applist/installed/com.prirovio/");
		awaitRequests("/log3/sample-app-id/key1/Banner/high/1015,ad/com.prirovio/", "/android/a problem");
	}

	@Test
	public void logsObeyTheReportLevel() throws Exception {
		// "medium" sends medium and drops low; "critical" drops high; the last argument true sends
		// even a low log; "none" drops critical. settle lets any dropped log arrive before the
		// counts.
		AppState.reportLevel = "medium";
		EventReporter.sendLog("", LogLevel.low, "low-drop", "", "", false);
		EventReporter.sendLog("", LogLevel.medium, "medium-send", "", "", false);
		AppState.reportLevel = "critical";
		EventReporter.sendLog("", LogLevel.high, "high-drop", "", "", false);
		EventReporter.sendLog("", LogLevel.low, "admin-send", "", "", true);
		AppState.reportLevel = "none";
		EventReporter.sendLog("", LogLevel.critical, "none-drop", "", "", false);
		settle();
		assertEquals(1, requests("medium-send").size());
		assertEquals(1, requests("admin-send").size());
		assertEquals(0, requests("-drop").size());
	}

	@Test
	public void nothingIsSentWhileDisabledOrDisconnected() throws Exception {
		banner("online");
		AppState.disabled = true;
		EventReporter.sendEvent("disabled", AdFormat.Applist, "v");
		EventReporter.reportBannerView("disabled", 1);
		EventReporter.reportClickExchange(server.url("/disabled"));
		AppState.disabled = false;
		ConnectivityManager cm = (ConnectivityManager) AppState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		EventReporter.sendEvent("offline", AdFormat.Applist, "v");
		EventReporter.sendLog("offline", LogLevel.critical, "", "", "", true);
		EventReporter.reportView("offline", AdFormat.OnlineApplist);
		// an online banner's view is dropped, not stored
		EventReporter.reportBannerView("offline", 1);
		// -1 means the store holds no pending report.
		assertEquals(-1, new OfflineViewReportStore().findNextPending());
		settle();
		assertEquals(0, requests("disabled").size() + requests("/offline/").size());
	}

	@Test
	public void onlineAdsAreSentAndOfflineOnesStored() throws Exception {
		banner("online");
		EventReporter.reportBannerView("b1", 3);
		EventReporter.reportBannerClick("b1");
		awaitRequests("/viwb3/sample-app-id/b1/banner/3/");
		awaitRequests("/clk3/sample-app-id/b1/banner/");

		// With an online splash the view start, view and click are sent; the Applist_Direct click
		// is sent as well.
		splash("online").id = "s1";
		EventReporter.reportViewStart("s1", AdFormat.Endsplash);
		EventReporter.reportView("s1", AdFormat.Endsplash);
		EventReporter.reportSplashClick("s1", AdFormat.Endsplash);
		EventReporter.reportSplashClick("d1", AdFormat.Applist_Direct);
		awaitRequests("/viwstart3/sample-app-id/s1/Endsplash/");
		awaitRequests("/viw3/sample-app-id/s1/Endsplash/");
		awaitRequests("/clk3/sample-app-id/s1/Endsplash/");
		awaitRequests("/clk3/sample-app-id/d1/Applist_Direct/");

		EventReporter.reportClickExchange(server.url("/track/click?id=1"));
		// An empty URL sends nothing, so only the one callback path arrives.
		EventReporter.reportClickExchange("");
		awaitRequests("/track/click");

		// With an offline banner and an offline splash, these reports, like offline app-list ones,
		// are stored instead of sent.
		AppState.bannerOnline.clear();
		banner("offline");
		EventReporter.reportBannerView("b2", 1);
		EventReporter.reportBannerClick("b2");
		splash("offline");
		EventReporter.reportView("s2", AdFormat.Endsplash);
		EventReporter.reportView("a1", AdFormat.OfflineApplist);
		EventReporter.reportView("a1", AdFormat.OfflineApplist);
		EventReporter.reportSplashClick("a1", AdFormat.OfflineApplist);
		settle();
		assertTrue(requests("/b2/").isEmpty() && requests("/s2/").isEmpty() && requests("/a1/").isEmpty());

		OfflineViewReportStore store = new OfflineViewReportStore();
		assertEquals(0, store.findNextPending());
		assertEquals("b2", store.getKey(0));
		assertEquals("banner", store.getPayload(0));
		assertEquals(1, store.getClickCount(0));
		// Both a1 views and its click add up in one stored entry.
		assertEquals(2, store.getViewCount(2));
		assertEquals(1, store.getClickCount(2));
	}

	@Test
	public void storedReportsAreFlushedOnceEachTime() throws Exception {
		// Each call opens a new store, so the counts must come from what was persisted, not from
		// one instance.
		new OfflineViewReportStore().recordView("a1", "OfflineApplist");
		new OfflineViewReportStore().recordView("a1", "OfflineApplist");
		new OfflineViewReportStore().recordClick("b2", "banner");
		EventReporter.reportOfflineViews();
		awaitRequests("/viwof3/sample-app-id/a1/OfflineApplist/2/");
		awaitRequests("/clkof3/sample-app-id/b2/banner/1/");
		// The flush removed every entry it sent.
		assertEquals(-1, new OfflineViewReportStore().findNextPending());

		new OfflineViewReportStore().recordClick("c3", "OfflineApplist");
		// a key with a comma and an empty payload are read back as they were stored
		new OfflineViewReportStore().recordView("d4,x", "");
		new OfflineViewReportStore().recordView("d4,x", "");
		EventReporter.reportOfflineViews();
		awaitRequests("/clkof3/sample-app-id/c3/OfflineApplist/1/");
		awaitRequests("/viwof3/sample-app-id/d4,x/null/2/");
		settle();
		// Two of each in total shows the first batch was not sent again by the second flush.
		assertEquals(2, requests("/viwof3/").size());
		assertEquals(2, requests("/clkof3/").size());
	}

	@Test
	public void storeLinksAreTiedToInstalledStores() {
		MarketHelper helper = new MarketHelper();
		Intent[] intents = {new Intent()};
		assertEquals("market://details?id=x", helper.selectPackage(intents, "google://details?id=x"));
		assertNull(intents[0].getPackage());

		install(MarketHelper.playStorePackage, 1);
		install(MarketHelper.bazaarPackage, 1);
		assertEquals("market://details?id=x", helper.selectPackage(intents, "google://details?id=x"));
		assertEquals(MarketHelper.playStorePackage, intents[0].getPackage());
		intents[0] = new Intent();
		assertEquals("bazaar://details?id=x", helper.selectPackage(intents, "bazaar://details?id=x"));
		assertEquals(MarketHelper.bazaarPackage, intents[0].getPackage());
		intents[0] = new Intent();
		assertEquals("myket://details?id=x", helper.selectPackage(intents, "myket://details?id=x"));
		assertEquals("https://example.invalid/x", helper.selectPackage(intents, "https://example.invalid/x"));
		assertNull(intents[0].getPackage());
	}
}
