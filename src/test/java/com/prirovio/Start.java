/*
 * Sets up the ad state by hand, opens the screen for the chosen ad type, and prints what it shows:
 * the rows of a list, the page a splash loaded, or else the screen's texts. Registration and the
 * app list are fed to their parsers as JSON strings, and a single splash entry is shared by the
 * end and middle lists. After the screen is built, the main looper runs for about two seconds so
 * that queued work and reports can go out. Then every path the server got is printed and the
 * server stops.
 */
package com.prirovio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.ads.AppState;
import com.prirovio.ads.SplashEntry;
import com.prirovio.ads.parser.AppListParser;
import com.prirovio.ads.parser.RegistrationParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import adserver.AdServer;

/**
 * The start: does the host app's part under Robolectric and opens Pandora_Display with the ad
 * type of -DadType (Applist, Endsplash or Middlesplash), against the ad server stand-in over
 * stubs/sample. Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Defaults to Applist when -DadType is not given.
		String adType = System.getProperty("adType", "Applist");
		// Port 0 lets the system pick a free port, and url() then builds addresses with it.
		AdServer server = new AdServer(new File("stubs/sample"), 0);
		AppState.appContext = RuntimeEnvironment.getApplication();
		AppState.reportLevel = "medium";

		// Every code is "1", and Domain is the server's root URL.
		RegistrationParser.parseRegistration(new JSONObject().put("Splash_Code", "1").put("Banner_Code", "1")
				.put("Applist_Code", "1").put("Domain", server.url("/")).toString());
		String picture = server.url("/pictures/app.png");
		// Three ads: a link ad with a view callback URL, a download_install ad whose intent joins
		// the apk URL, two "1" fields and the package name with ###, and an offline ad.
		AppListParser.parseAppList(new JSONArray()
				.put(new JSONObject().put("adID", "news").put("title", "اخبار روز").put("message", "تازه‌ترین خبرها")
						.put("intent", "https://example.invalid/news").put("image_url", picture).put("icon", picture)
						.put("viewCallbackUrl", server.url("/track/view/news")))
				.put(new JSONObject().put("adID", "game").put("title", "بازی").put("message", "یک بازی ساده")
						.put("intentType", "download_install").put("intent", server.url("/apps/game.apk") + "###1###1###com.sample.game")
						.put("image_url", picture).put("icon", picture))
				.put(new JSONObject().put("adID", "saved").put("type", "offline").put("title", "ذخیره").put("message", "برای بی‌اینترنت")
						.put("intent", "https://example.invalid/saved").put("image_url", picture).put("icon", picture)).toString());
		// One entry with no mode set, added to both lists as the same object.
		SplashEntry splash = new SplashEntry();
		splash.id = "welcome";
		splash.url = server.url("/splash/welcome.html");
		AppState.endSplashes.add(splash);
		AppState.middleSplashes.add(splash);

		Intent intent = new Intent(AppState.appContext, Pandora_Display.class).putExtra("activity_extera_adType", adType);
		Pandora_Display screen = Robolectric.buildActivity(Pandora_Display.class, intent).setup().get();
		List<ListView> lists = AdTestBase.views(screen.findViewById(android.R.id.content), ListView.class);
		List<WebView> webs = AdTestBase.views(screen.findViewById(android.R.id.content), WebView.class);
		// An app list gives a ListView and a splash a WebView; for anything else, the screen's
		// texts are printed.
		if (!lists.isEmpty()) {
			ListView list = lists.get(0);
			// getView with no recycled view builds each row afresh so its texts can be printed.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				System.out.println("row " + i + ": " + AdTestBase.texts(list.getAdapter().getView(i, null, list)));
		} else if (!webs.isEmpty()) {
			WebView web = webs.get(0);
			String url = shadowOf(web).getLastLoadedUrl();
			System.out.println("splash loaded: " + url);
			// the page's part, which Robolectric's WebView does not play
			try (InputStream page = new URL(url).openStream()) {
				System.out.println("splash page: " + page.readAllBytes().length + " bytes");
			}
			// Plays the page's start and finish by hand, as the tests do, so that whatever the
			// screen does on a finished page takes place.
			shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
		} else {
			System.out.println("screen: " + AdTestBase.texts(screen.findViewById(android.R.id.content)));
		}

		// For two seconds of wall time, advances the main looper 20 ms at a time and sleeps 20 ms
		// between steps, so that work on other threads and the server's replies can land.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The paths are printed in the order they came.
		System.out.println("the ad server got:");
		for (String path : server.requests())
			System.out.println("  " + path);
		server.stop();
	}
}
