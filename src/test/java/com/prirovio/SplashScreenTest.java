/*
 * Drives Pandora_Display under Robolectric for its end and middle splash screens. splash() puts
 * entries in the AppState lists, and open() builds the screen. Robolectric's WebView plays no
 * page, so each test calls the WebViewClient callbacks by hand. It then checks what the screen
 * loaded, whether it finished, and which paths reached the server, using the inherited
 * awaitRequests and requests. The retry delays are shared static state: one test shortens them,
 * and restoreDelays puts them back after every test.
 */
package com.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.ads.AdConstants;
import com.prirovio.ads.AdConstants.SplashMode;
import com.prirovio.ads.AppState;
import com.prirovio.ads.SplashEntry;
import com.prirovio.ads.parser.SplashController;
import com.prirovio.install.ApkInstallWaitTask;
import com.prirovio.install.DownloadInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SplashScreenTest extends AdTestBase {

	/**
	 * JUnit makes a new instance for each test, so this copy holds the values from before any test
	 * in this class changes them.
	 */
	final long[] delays = AdConstants.retryDelays.clone();

	@After
	public void restoreDelays() {
		// Copies back into the same array rather than assigning a new one, so code that reads
		// AdConstants.retryDelays sees the old values again.
		System.arraycopy(delays, 0, AdConstants.retryDelays, 0, delays.length);
	}

	/**
	 * Builds an entry whose page is /splash/<id>.html on the server, appends it to the given list
	 * and returns it, so a caller can set one more field in the same statement.
	 */
	SplashEntry splash(List<SplashEntry> list, String id, SplashMode mode) {
		SplashEntry splash = new SplashEntry();
		splash.id = id;
		splash.url = server.url("/splash/" + id + ".html");
		splash.mode = mode;
		list.add(splash);
		return splash;
	}

	static Pandora_Display open(String adType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pandora_Display.class).putExtra("activity_extera_adType", adType);
		// setup() runs the activity through create, start and resume, so the splash URL is already
		// loaded into the WebView when this returns.
		return Robolectric.buildActivity(Pandora_Display.class, intent).setup().get();
	}

	static WebView web(Pandora_Display activity) {
		// Takes the first WebView under the content view; get(0) throws if the screen made none.
		return views(activity.findViewById(android.R.id.content), WebView.class).get(0);
	}

	@Test
	public void anImageSplashLoadsAndReportsItsViewOnce() throws Exception {
		splash(AppState.endSplashes, "e1", SplashMode.image).viewTrackUrl = server.url("/track/splash-view");
		Pandora_Display activity = open("Endsplash");
		WebView web = web(activity);
		// Opening loads the entry's URL and reports only the start of the view; the view itself is
		// reported after the page finishes.
		assertEquals(server.url("/splash/e1.html"), shadowOf(web).getLastLoadedUrl());
		awaitRequests("/viwstart3/sample-app-id/e1/Endsplash/");

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, server.url("/splash/e1.html"), null);
		client.onPageFinished(web, server.url("/splash/e1.html"));
		// A second finish of the same page must not report the view again; the counts after settle
		// check that.
		client.onPageFinished(web, server.url("/splash/e1.html"));
		awaitRequests("/viw3/sample-app-id/e1/Endsplash/");
		awaitRequests("/track/splash-view");

		// Once the page has finished, back leaves the screen open.
		activity.onBackPressed();
		settle();
		assertFalse(activity.isFinishing());
		assertEquals(1, requests("/viw3/").size());
		assertEquals(1, requests("/track/splash-view").size());
	}

	@Test
	public void entriesComeInTurnReportTheirViewAndADownloadedOneLoadsItsFile() throws Exception {
		splash(AppState.middleSplashes, "m1", SplashMode.image).viewTrackUrl = server.url("/track/middle-view");
		splash(AppState.middleSplashes, "m2", SplashMode.html_stay_in).fileName = "m2";
		// m3 gets downloadState -1 here and a file name on the next line; the chained assignment
		// can set only one field, so the second is set through get(2).
		splash(AppState.middleSplashes, "m3", SplashMode.html_stay_in).downloadState = -1;
		AppState.middleSplashes.get(2).fileName = "splash-m3";
		// no end splash is chosen, and the first middle splash reports its view once its page finishes
		WebView web = web(open("Middlesplash"));
		assertEquals(server.url("/splash/m1.html"), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageStarted(web, server.url("/splash/m1.html"), null);
		shadowOf(web).getWebViewClient().onPageFinished(web, server.url("/splash/m1.html"));
		awaitRequests("/viw3/sample-app-id/m1/Middlesplash/");
		awaitRequests("/track/middle-view");
		assertTrue(AppState.middleSplashes.get(0).viewReported);
		// Each open takes the next entry in turn, so the second open shows m2, which loads from
		// its URL even though it has a file name.
		web = web(open("Middlesplash"));
		assertEquals(server.url("/splash/m2.html"), shadowOf(web).getLastLoadedUrl());
		// a link in a stay-in splash opens there, and the page it opens gets no bridge
		assertNotNull(shadowOf(web).getJavascriptInterface("pandora"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.invalid/offer");
		assertEquals("https://example.invalid/offer", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(web).getJavascriptInterface("pandora"));

		SplashController.loadMiddleSplash(true);
		String file = "file://" + AppState.resolveFilePath("splash-m3") + ".html";
		assertEquals(file, shadowOf(web(open("Middlesplash"))).getLastLoadedUrl());
		awaitRequests("/viwstart3/sample-app-id/m3/Middlesplash/");
	}

	@Test
	public void backClosesASlowSplashAndAnErrorClosesIt() throws Exception {
		splash(AppState.endSplashes, "e1", SplashMode.image);
		Pandora_Display activity = open("Endsplash");
		WebView web = web(activity);
		shadowOf(web).getWebViewClient().onPageStarted(web, server.url("/splash/e1.html"), null);
		// Three seconds pass with the page started but not finished; unlike after a finished page,
		// back now closes the screen and logs code 1004.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		awaitRequests("/log3/", "/Endsplash/medium/1004,PandoraDisplay/");

		activity = open("Endsplash");
		web = web(activity);
		// A load error closes the screen at once and logs 1005.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", server.url("/splash/e1.html"));
		assertTrue(activity.isFinishing());
		awaitRequests("/log3/", "/Endsplash/medium/1005,PandoraDisplay/");
	}

	@Test
	public void aGoOutSplashOpensItsLinksOutside() throws Exception {
		splash(AppState.endSplashes, "e1", SplashMode.html_go_out);
		Pandora_Display activity = open("Endsplash");
		WebView web = web(activity);
		// In go-out mode the link is not loaded in the WebView: the call returns true, an activity
		// is started with the link as its data, and the screen closes.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.invalid/offer"));
		assertEquals("https://example.invalid/offer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noEntryOrNoChosenEntryClosesTheScreen() throws Exception {
		AppState.splashMissing = true;
		assertTrue(open("Endsplash").isFinishing());
		awaitRequests("/log3/", "/Endsplash/medium/1021,PandoraDisplay/", "/Splash does not exist");
		// Reset so that the next case closes the screen only because of skipEndSplash.
		AppState.splashMissing = false;

		splash(AppState.endSplashes, "e1", SplashMode.image);
		// With an entry present, skipEndSplash alone still closes the screen, with code 1007
		// instead of 1021.
		AppState.skipEndSplash = true;
		assertTrue(open("Endsplash").isFinishing());
		awaitRequests("/log3/", "/Endsplash/medium/1007,PandoraDisplay/");
	}

	@Test
	public void theDownloadOverlayShowsProgressAndCanBeCancelled() throws Exception {
		splash(AppState.endSplashes, "e1", SplashMode.image);
		Pandora_Display activity = open("Endsplash");
		List<String> cancelled = new ArrayList<String>();
		// State 1 shows the overlay. State 2 sets progress to 40 and the byte counts, which are
		// shown divided by 1000, so 40000 of 100000 reads "40 KB/ 100 KB".
		activity.Download_install_splash(1, 0, 0, () -> cancelled.add("cancel"), 0, 0);
		activity.Download_install_splash(2, 40, 0, () -> cancelled.add("cancel"), 40000, 100000);
		List<String> texts = texts(activity.findViewById(android.R.id.content));
		assertTrue(texts.containsAll(List.of("در حال دانلود ...", "40%", "40 KB/ 100 KB", "X")));
		// The overlay's ProgressBar is found by view id 1.
		assertEquals(40, ((ProgressBar) activity.findViewById(1)).getProgress());

		// Confirming the cancel dialog runs the callback once and leaves the screen open.
		answerCancelDialog(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("cancel"), cancelled);
		assertFalse(activity.isFinishing());

		// After a cancel, the first back press does not close the screen; the second does.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = open("Endsplash");
		activity.Download_install_splash(1, 0, 0, () -> cancelled.add("cancel"), 0, 0);
		// Declining the dialog runs no callback and closes the screen.
		answerCancelDialog(activity, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, cancelled.size());
		assertTrue(activity.isFinishing());

		activity = open("Endsplash");
		// State 4 closes the screen, and no callback is needed.
		activity.Download_install_splash(4, 0, 0, null, 0, 0);
		assertTrue(activity.isFinishing());
	}

	// Presses the overlay's X, then the dialog's button
	static void answerCancelDialog(Pandora_Display activity, int button) {
		// Every button labelled X is clicked; the latest dialog is then taken to be the one this
		// click opened.
		for (Button x : views(activity.findViewById(android.R.id.content), Button.class))
			if (x.getText().toString().equals("X"))
				x.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Lets work posted by the clicks run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSplashInstallPromptRepeatsUntilInstalled() throws Exception {
		// Shortened so both prompts come soon; restoreDelays undoes this after the test.
		AdConstants.retryDelays[0] = 300;
		AdConstants.retryDelays[1] = 4000;
		AdConstants.retryDelays[2] = 4050;
		DownloadInfo info = new DownloadInfo();
		info.packageName = "com.splash.app";
		info.trackingId = "Endsplash";
		AppState.splashDownloads.add(info);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// The task runs on a pool thread, so the test polls with await instead of reading results
		// at once.
		new ApkInstallWaitTask(AppState.appContext, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// peek leaves the started activity in place; getNextStartedActivity then removes it, so
		// the next await waits for a second prompt.
		await("the installer", () -> app.peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", app.getNextStartedActivity().getType());
		assertEquals("لطفا برنامه را نصب کنید", ShadowToast.getTextOfLatestToast());
		await("the second prompt", () -> app.peekNextStartedActivity() != null);
		// The repeated prompt points at a file named after the package plus .apk.
		assertTrue(app.getNextStartedActivity().getDataString().endsWith("/com.splash.app.apk"));

		// Once the package is installed, exactly one installed report is sent, counted after
		// settle.
		install("com.splash.app", 1);
		awaitRequests("/com.splash.app/Endsplash/installed/");
		settle();
		assertEquals(1, requests("/com.splash.app/Endsplash/installed/").size());
	}
}
