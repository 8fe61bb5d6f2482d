/*
 * Drives the app-list screen end to end. Each test feeds a JSON list to
 * AppListParser.parseAppList, opens Pandora_Display with the "Applist" extra, then reads and
 * clicks rows of the first ListView. Results are checked through freshly inflated row views, the
 * activities started on the shadow application, posted notifications, and the request paths the
 * local server records. Because AppState is static and AdConstants.retryDelays is one shared
 * array, a copy is taken when each test instance is built and written back after each test.
 * Waiting goes through await, which idles the main looper so callbacks from background tasks get
 * to run.
 */
package com.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.ads.AdConstants;
import com.prirovio.ads.AppState;
import com.prirovio.ads.PrefStore;
import com.prirovio.ads.parser.AppListParser;
import com.prirovio.install.ApkInstallTask;
import com.prirovio.install.DownloadInfo;
import com.prirovio.install.DownloadListener;
import com.prirovio.install.OfflineViewReportStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppListScreenTest extends AdTestBase {

	/**
	 * Screen texts compared verbatim against what rows and screens show, so they must match the
	 * app's strings character for character.
	 */
	static final String DOWNLOADING = "در حال دانلود ...", DOWNLOADED = "دانلود تکمیل شد.", INSTALLED = "نصب شد.";
	static final String FAILED = "دانلود با مشکل مواجه شد.", EMPTY = "در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.";
	static final String NO_CONNECTION = "ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید";
	/**
	 * JUnit builds a new instance for every test, so this copy holds the delays as they were
	 * before the test method wrote into AdConstants.retryDelays.
	 */
	final long[] delays = AdConstants.retryDelays.clone();

	@After
	public void restoreDelays() {
		// Copies back into the same array rather than assigning a new one, since other code reads
		// AdConstants.retryDelays; without this, shortened delays would carry into later tests in
		// the same JVM.
		System.arraycopy(delays, 0, AdConstants.retryDelays, 0, delays.length);
	}

	/**
	 * Builds one entry with the keys the parser reads; title and message derive from the id, so id
	 * "apk" gives "title apk" and "message apk". Each entry serves its own image under /pictures/
	 * and icon under /icons/, so the offline picture chain has real files to fetch.
	 */
	JSONObject entry(String id, String type, String intentType, String intent) throws Exception {
		return new JSONObject().put("adID", id).put("type", type).put("intentType", intentType).put("intent", intent)
				.put("title", "title " + id).put("message", "message " + id)
				.put("image_url", servePicture("/pictures/" + id + ".png")).put("icon", servePicture("/icons/" + id + ".png"));
	}

	/**
	 * setup() runs create, start and resume, so the list is built and the display reports are sent
	 * by the time this returns.
	 */
	static Activity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pandora_Display.class).putExtra("activity_extera_adType", "Applist");
		return Robolectric.buildActivity(Pandora_Display.class, intent).setup().get();
	}

	static ListView list(Activity activity) {
		// Takes the first ListView in layout order under the content view; it throws
		// IndexOutOfBoundsException on a screen that shows no list.
		return views(activity.findViewById(android.R.id.content), ListView.class).get(0);
	}

	static List<String> row(ListView list, int position) {
		// Inflates a row with no recycled view, so the texts reflect the adapter's current data.
		return texts(list.getAdapter().getView(position, null, list));
	}

	static void click(ListView list, int position) {
		// Passes the position as both the position and the id, with a freshly inflated row as the
		// clicked view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Only the disconnected case does anything: clearing the active network info makes
	 * connectivity checks report offline. Passing true leaves the shadow as it is.
	 */
	static void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) AppState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!connected)
			shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Only the two online entries become rows; the offline one goes to offlineApps. The apk row
	 * holds more texts than title and message, hence containsAll. Showing the screen sends one
	 * display event, a view report per online row, and a request to the link's viewCallbackUrl.
	 */
	@Test
	public void onlineRowsShowAndTheirViewsAreReported() throws Exception {
		// A download_install intent is split on "###"; its last part, here com.sample.app, is the
		// package name.
		AppListParser.parseAppList(new JSONArray()
				.put(entry("link", "online", "", "https://example.invalid/app").put("viewCallbackUrl", server.url("/track/view-link")))
				.put(entry("apk", "online", "download_install", "u###b###c###com.sample.app"))
				.put(entry("cached", "offline", "", "https://example.invalid/c")).toString());
		ListView list = list(open());

		assertEquals(2, list.getAdapter().getCount());
		assertEquals(List.of("title link", "message link"), row(list, 0));
		assertTrue(row(list, 1).containsAll(List.of("title apk", "message apk")));
		awaitRequests("/evt3/sample-app-id/", "/null/Applist/AppList is now on display./");
		awaitRequests("/viw3/sample-app-id/link/OnlineApplist/");
		awaitRequests("/viw3/sample-app-id/apk/OnlineApplist/");
		awaitRequests("/track/view-link");
	}

	/**
	 * With no network the screen lists the offline entry, and viewing it stores a pending offline
	 * view report keyed by its adId. With offline entries gone and the list marked missing, only
	 * the empty text shows and no log request is found.
	 */
	@Test
	public void offlineAndEmptyScreens() throws Exception {
		AppListParser.parseAppList(new JSONArray().put(entry("cached", "offline", "", "https://example.invalid/c")).toString());
		setConnected(false);
		ListView list = list(open());
		assertEquals(List.of("title cached", "message cached"), row(list, 0));
		OfflineViewReportStore store = new OfflineViewReportStore();
		assertEquals("cached", store.getKey(store.findNextPending()));

		// Lets the picture chain started by the parse finish before the list it walks is emptied,
		// since its end check compares its index with offlineApps.size().
		awaitOfflinePictures();
		AppState.offlineApps.clear();
		AppState.appListMissing = true;
		assertEquals(List.of(EMPTY), texts(open().findViewById(android.R.id.content)));
		setConnected(true);
		assertTrue(requests("/log3/").isEmpty());
	}

	/**
	 * With no online entries the connection text shows in both cases, and the log code tells them
	 * apart: 1020 after the empty parse, 1006 once appListMissing is false.
	 */
	@Test
	public void noOnlineEntriesShowTheConnectionText() throws Exception {
		AppListParser.parseAppList("[]");
		// Cleared explicitly so the screen sees no online entries whatever the parse left behind.
		AppState.onlineApps.clear();
		assertEquals(List.of(NO_CONNECTION), texts(open().findViewById(android.R.id.content)));
		awaitRequests("/log3/", "/Applist/medium/1020,PandoraDisplay/");

		AppState.appListMissing = false;
		open();
		awaitRequests("/log3/", "/Applist/medium/1006,PandoraDisplay/");
	}

	/**
	 * A plain link opens ACTION_VIEW on its intent text and reports the click both to the server
	 * and to clickCallbackUrl. A store link also gets the store's package set on the intent, which
	 * needs that store installed first.
	 */
	@Test
	public void clickingALinkOpensItAndReportsTheClick() throws Exception {
		// Without this install the store intent would get no package, as
		// storeLinksAreTiedToInstalledStores shows.
		install("com.farsitel.bazaar", 1);
		AppListParser.parseAppList(new JSONArray()
				.put(entry("link", "online", "", "https://example.invalid/app").put("clickCallbackUrl", server.url("/track/click-link")))
				.put(entry("store", "online", "", "bazaar://details?id=com.x")).toString());
		ListView list = list(open());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		click(list, 0);
		Intent opened = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.invalid/app", opened.getDataString());
		awaitRequests("/clk3/sample-app-id/link/OnlineApplist/");
		awaitRequests("/track/click-link");

		click(list, 1);
		opened = app.getNextStartedActivity();
		assertEquals("bazaar://details?id=com.x", opened.getDataString());
		assertEquals("com.farsitel.bazaar", opened.getPackage());
	}

	/**
	 * Follows one download through queue, fetch, installer, notification and install. The delays
	 * are shortened so the install checks after the download fall well inside await's 10 s limit,
	 * and the installed report is counted after settle to show it is sent only once.
	 */
	@Test
	public void aDownloadedAppIsOfferedUntilInstalledAndReportedOnce() throws Exception {
		AdConstants.retryDelays[0] = 300;
		AdConstants.retryDelays[1] = 4000;
		AdConstants.retryDelays[2] = 4050;
		// The bytes are not a real package; the test only needs something to download and a file
		// path for the installer intent.
		String apk = serve("/apps/sample.apk", "not really an apk".getBytes());
		AppListParser.parseAppList(new JSONArray().put(entry("apk", "online", "download_install", apk + "###b###c###com.sample.app")).toString());
		ListView list = list(open());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertTrue(row(list, 0).contains("message apk"));

		// held behind a download before it, the click leaves the row queued
		CountDownLatch before = new CountDownLatch(1);
		// Occupies AsyncTask's serial executor with a task that waits on the latch, so the
		// download queued by the click cannot start; the test can then read the queued state "5"
		// and see nothing under /apps/ was fetched yet.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { before.await(); } catch (InterruptedException e) { } });
		click(list, 0);
		awaitRequests("/clk3/sample-app-id/apk/OnlineApplist/");
		// Read before countDown, because once the latch opens the download runs and the state
		// changes.
		String queued = AppState.onlineApps.get(0).state;
		boolean fetched = !requests("/apps/").isEmpty();
		before.countDown();
		assertEquals("5", queued);
		assertFalse(fetched);
		await("the download", () -> row(list, 0).contains(DOWNLOADED));
		// peek leaves the installer intent queued, so getNextStartedActivity below still returns
		// it.
		await("the installer", () -> app.peekNextStartedActivity() != null);
		Intent installer = app.getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getDataString().startsWith("file://") && installer.getDataString().endsWith("/com.sample.app.apk"));

		NotificationManager manager = (NotificationManager) AppState.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		await("the install notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.layout.noti_click, notification.contentView.getLayoutId());
		assertEquals(R.drawable.noti_icons_download, notification.getSmallIcon().getResId());
		View content = notification.contentView.apply(AppState.appContext, new FrameLayout(AppState.appContext));
		assertEquals("title apk", ((TextView) content.findViewById(R.id.notification_title)).getText().toString());

		// The content intent targets PandoraService; running the service with its saved intent
		// must open the installer for the same file again.
		Intent service = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildService(PandoraService.class, service).create().startCommand(0, 1);
		assertEquals(installer.getData(), app.getNextStartedActivity().getData());

		// Installing the package is what the later checks look for; the row then shows the
		// installed text, and settle waits past a marker so a duplicate report would already be
		// recorded before the count.
		install("com.sample.app", 1);
		await("the installed row", () -> row(list, 0).contains(INSTALLED));
		awaitRequests("/com.sample.app/Applist/installed/");
		settle();
		assertEquals(1, requests("/com.sample.app/Applist/installed/").size());
	}

	/**
	 * An installed package's row offers a run button that starts its launcher activity, and a row
	 * whose package has a saved PrefStore value and an apk on disk offers an install button that
	 * opens that file. Neither /apps/ URL is ever requested.
	 */
	@Test
	public void installedAndDownloadedRowsRunOrInstallWithoutADownload() throws Exception {
		install("com.installed.app", 1);
		ComponentName main = new ComponentName("com.installed.app", "com.installed.app.Main");
		// The activity and launcher filter let the package manager resolve a launch intent for
		// com.installed.app.
		shadowOf(AppState.appContext.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(AppState.appContext.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// A saved value plus the file at resolveFilePath make the row show the downloaded text
		// with an install button, without any download.
		new PrefStore("com.kept.app").save("1");
		Files.write(new File(AppState.resolveFilePath("com.kept.app.apk")).toPath(), "kept".getBytes());
		AppListParser.parseAppList(new JSONArray()
				.put(entry("installed", "online", "download_install", server.url("/apps/installed.apk") + "###b###c###com.installed.app"))
				.put(entry("kept", "online", "download_install", server.url("/apps/kept.apk") + "###b###c###com.kept.app"))
				.put(entry("link", "online", "", "https://example.invalid/app")).toString());
		ListView list = list(open());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(row(list, 0).containsAll(List.of(INSTALLED, "اجرا")));
		assertTrue(row(list, 1).containsAll(List.of(DOWNLOADED, "نصب")));
		assertEquals(List.of("title link", "message link"), row(list, 2));

		button(list, 0).performClick();
		assertEquals(main, app.getNextStartedActivity().getComponent());
		button(list, 1).performClick();
		await("the installer", () -> app.peekNextStartedActivity() != null);
		assertTrue(app.getNextStartedActivity().getDataString().endsWith("/com.kept.app.apk"));
		settle();
		assertTrue(requests("/apps/").isEmpty());
	}

	/**
	 * Three finished downloads each start an ApkInstallTask; com.third.app is already installed,
	 * so only two notifications appear, while that install reaches the listener once and is
	 * reported once. Each notification must open its own package's file.
	 */
	@Test
	public void eachInstallNotificationOpensItsOwnAppAndAnInstallIsHeardOnce() throws Exception {
		AdConstants.retryDelays[0] = 100;
		AdConstants.retryDelays[1] = 2000;
		AdConstants.retryDelays[2] = 2050;
		int[] heard = {0};
		AppState.installListeners.add(new DownloadListener() {
			public void onDownloadStarted() { }
			public void onDownloadCompleted() { }
			public void onDownloadFailed() { }
			public void onInstalled() { heard[0]++; }
			public void onDownloadQueued() { }
		});
		install("com.third.app", 1);
		long start = System.currentTimeMillis();
		for (String name : List.of("com.first.app", "com.second.app", "com.third.app")) {
			DownloadInfo info = new DownloadInfo();
			info.packageName = name;
			info.trackingId = "Applist";
			info.notifyOnComplete = true;
			info.iconSuffix = "download";
			info.filePath = new File("src/main/res/drawable/noti_icons_download.png").getAbsolutePath();
			// The id is the entry's index in downloadInfos; getNotification(i) looks up by id, so
			// notification i is checked against downloadInfos.get(i).
			info.notificationId = AppState.downloadInfos.size();
			AppState.downloadInfos.add(info);
			// THREAD_POOL_EXECUTOR runs the three tasks side by side instead of one after another
			// on the serial executor.
			new ApkInstallTask(AppState.appContext, info.notificationId, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		NotificationManager manager = (NotificationManager) AppState.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		await("two notifications", () -> shadowOf(manager).getAllNotifications().size() == 2);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++) {
			// Cleared so getNextStartedActivity returns the activity this notification opened, not
			// an earlier one.
			app.clearNextStartedActivities();
			Intent service = shadowOf(shadowOf(manager).getNotification(i).contentIntent).getSavedIntent();
			Robolectric.buildService(PandoraService.class, service).create().startCommand(0, 1);
			assertTrue(app.getNextStartedActivity().getDataString().endsWith("/" + AppState.downloadInfos.get(i).packageName + ".apk"));
		}

		// Waits past the last shortened delay of 2050 ms so every scheduled check has run; a
		// repeated install notice would then show as a count of 2.
		await("every check", () -> System.currentTimeMillis() - start > 2500);
		assertEquals(1, heard[0]);
		assertEquals(1, requests("/com.third.app/Applist/installed/").size());
	}

	/**
	 * The first Button of the row in layout order; throws if the row has none.
	 */
	static Button button(ListView list, int position) {
		return views(list.getAdapter().getView(position, null, list), Button.class).get(0);
	}

	/**
	 * The server has no missing.apk, so the download fails; the row shows the failed text and no
	 * entry is left in downloadInfos.
	 */
	@Test
	public void aFailedDownloadShowsItsState() throws Exception {
		AppListParser.parseAppList(new JSONArray().put(entry("apk", "online", "download_install", server.url("/apps/missing.apk") + "###b###c###com.sample.app")).toString());
		ListView list = list(open());
		click(list, 0);
		await("the failed row", () -> row(list, 0).contains(FAILED));
		assertTrue(AppState.downloadInfos.isEmpty());
	}
}
