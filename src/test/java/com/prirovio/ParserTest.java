/*
 * Feeds raw server responses to the parsers and checks the AppState fields, saved preferences and
 * log requests they produce. Registration is plain JSON, config is a key prefix, a Base64 JSON
 * body and a digit suffix, and banners and the app list are JSON arrays filtered by installed
 * packages. An empty config or banner response falls back to what an earlier parse saved. Error
 * paths are checked by the log codes that reach the server.
 */
package com.prirovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovio.ads.AdConstants;
import com.prirovio.ads.AdStatus;
import com.prirovio.ads.AppState;
import com.prirovio.ads.PrefStore;
import com.prirovio.ads.parser.AppListParser;
import com.prirovio.ads.parser.BannerParser;
import com.prirovio.ads.parser.ConfigParser;
import com.prirovio.ads.parser.JsonFieldReader;
import com.prirovio.ads.parser.RegistrationParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class ParserTest extends AdTestBase {

	/**
	 * 49 characters, the length configResponse puts before the Base64 body and that the parser
	 * reads back into configKey.
	 */
	static final String KEY = "k".repeat(49);

	@Test
	public void registrationTurnsAdsOnAndOffAndSetsTheServer() throws Exception {
		// Emptied so the asserted domain can only come from the response's "Domain".
		AppState.adDomain = "";
		String message = RegistrationParser.parseRegistration(new JSONObject()
				.put("ErrorMessage", "update the app").put("Splash_Code", "2").put("Banner_Code", "0")
				.put("Applist_Code", "1").put("Domain", server.url("/")).put("RegistrationFlag", "True")
				.put("RegistrationMode", "Full").put("ShareAppLink", "share-link").toString());

		assertEquals("update the app", message);
		assertEquals("update the app", new PrefStore(AdConstants.PREF_ERROR_MESSAGE).load(""));
		// Splash_Code "2" turns splash on and is kept as 2, Banner_Code "0" turns banners off,
		// Applist_Code "1" keeps the list on; RegistrationMode is stored lower-cased, and only the
		// share link, which is present, is marked available.
		assertTrue(AppState.splashEnabled);
		assertEquals(2, AppState.adSettings.Splash_Code);
		assertFalse(AppState.bannerEnabled);
		assertTrue(AppState.appListEnabled);
		assertEquals(server.url("/"), AppState.adDomain);
		assertTrue(AppState.registrationFlag);
		assertEquals("full", AppState.registrationMode);
		assertTrue(AppState.shareLinkAvailable);
		assertFalse(AppState.rateLinkAvailable);

		// a second registration keeps one domain
		RegistrationParser.parseRegistration(new JSONObject().put("Domain", server.url("/")).toString());
		assertEquals(server.url("/"), AppState.adDomain);
	}

	@Test
	public void registrationErrors() throws Exception {
		// A non-numeric code returns an empty message, leaves splash off and sets both codes to
		// -1, the banner code too although it was absent.
		assertEquals("", RegistrationParser.parseRegistration(new JSONObject().put("Splash_Code", "x").toString()));
		assertFalse(AppState.splashEnabled);
		assertEquals(-1, AppState.adSettings.Splash_Code);
		assertEquals(-1, AppState.adSettings.Banner_Code);

		// Unparseable JSON also returns an empty message and sends a critical log with code 1010.
		assertEquals("", RegistrationParser.parseRegistration("{not json"));
		awaitRequests("/log3/", "critical", "1010");
	}

	/**
	 * Key, then Base64 of the UTF-8 JSON, then 16 digits that become configKeyBytes one digit per
	 * byte, so "0123456789012345" gives {0,1,…,9,0,…,5}.
	 */
	static String configResponse(JSONObject body, String digits) {
		return KEY + Base64.getEncoder().encodeToString(body.toString().getBytes(StandardCharsets.UTF_8)) + digits;
	}

	/**
	 * A full parse sets and saves each field, splitting lists on ";", and notifies the listener
	 * with adSettings. After the fields are zeroed, parseConfig("") restores them from the saved
	 * copies and notifies again.
	 */
	@Test
	public void configSetsSavesAndRestoresEveryField() throws Exception {
		List<AdStatus> heard = new ArrayList<AdStatus>();
		AppState.statusListener = heard::add;
		ConfigParser.parseConfig(configResponse(new JSONObject().put("FirstNumber", "7").put("EighthNumber", "8")
				.put("FirstText", "سلام").put("ConfigFlag", "TRUE").put("SavedList", "a;b").put("SessionList", "s1;s2")
				.put("FourthText", ""), "0123456789012345"));

		assertEquals(KEY, AppState.configKey);
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5}, AppState.configKeyBytes);
		assertEquals(7, AppState.firstConfigNumber);
		assertEquals(8, AppState.eighthConfigNumber);
		assertEquals("سلام", AppState.firstConfigText);
		assertTrue(AppState.configFlag);
		assertEquals(List.of("a", "b"), AppState.savedConfigList);
		assertEquals(List.of("s1", "s2"), AppState.sessionConfigList);
		assertTrue(AppState.configLoaded);
		assertEquals(1, heard.size());
		assertSame(AppState.adSettings, heard.get(0));

		// Zeroed in memory only, so the values asserted after parseConfig("") can come only from
		// what was saved.
		AppState.configKey = "";
		AppState.configKeyBytes = new byte[16];
		AppState.firstConfigNumber = 0;
		AppState.firstConfigText = "";
		AppState.configFlag = false;
		AppState.savedConfigList.clear();
		ConfigParser.parseConfig("");
		assertEquals(KEY, AppState.configKey);
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5}, AppState.configKeyBytes);
		assertEquals(7, AppState.firstConfigNumber);
		assertEquals("سلام", AppState.firstConfigText);
		assertTrue(AppState.configFlag);
		assertEquals(List.of("a", "b"), AppState.savedConfigList);
		// the session list is saved as ""
		assertTrue(AppState.sessionConfigList.isEmpty());
		// One listener call per parse, the restoring one included.
		assertEquals(2, heard.size());
	}

	@Test
	public void configErrorsSendTheKeyLog() throws Exception {
		// Zeroed first so a 7 here would show the rejected second response had been applied.
		AppState.firstConfigNumber = 0;
		// Too short for key and suffix; the next response fails on the x in its digits, and each
		// sends a 1000 log.
		ConfigParser.parseConfig("too short");
		ConfigParser.parseConfig(configResponse(new JSONObject().put("FirstNumber", "7"), "01234567890123x5"));
		await("two 1000 logs", () -> requests("/log3/", "1000").size() == 2);
		assertEquals(0, AppState.firstConfigNumber);

		// a body that is not Base64 stops before anything is set
		AppState.configLoaded = false;
		// configLoaded is reset first so false here shows this parse stopped before reaching it.
		ConfigParser.parseConfig(KEY + "%%%%" + "0123456789012345");
		assertFalse(AppState.configLoaded);
	}

	static JSONObject banner(String id, String url, String display) throws Exception {
		return new JSONObject().put("AdId", id).put("URL", url).put("Display", display);
	}

	/**
	 * Online banners are kept in list order only when their MustAPP is installed and their
	 * MustNotAPP is not; offline pages are downloaded, and a missing page sends a 1015 log. An
	 * empty response then yields only the cached offline banner, with its page on disk under
	 * bannerPath of its uuid.
	 */
	@Test
	public void bannersAreSortedDownloadedAndCached() throws Exception {
		install("com.installed.app", 1);
		String page = serve("/banners/offline.html", "<html>offline banner</html>".getBytes());
		BannerParser.parseBannerList(new JSONArray()
				.put(banner("online1", server.url("/banners/online.html"), "Online"))
				.put(banner("offline1", page, "offline").put("OneClickPerSession", "True"))
				.put(banner("broken", server.url("/banners/missing.html"), "offline"))
				.put(banner("needsApp", page, "online").put("MustAPP", "com.absent.app"))
				.put(banner("hasApp", page, "online").put("MustAPP", "com.installed.app"))
				.put(banner("notWithApp", page, "online").put("MustNotAPP", "com.installed.app")).toString());

		// Two of the four online entries stay: "Online" counts despite its case, needsApp lacks
		// its app, and notWithApp has the app it must not have.
		assertEquals(2, AppState.bannerOnline.size());
		assertEquals("online1", AppState.bannerOnline.get(0).adId);
		assertEquals("hasApp", AppState.bannerOnline.get(1).adId);
		assertTrue(AppState.bannersLoading);
		awaitRequests("/log3/", "1015");

		// The empty response replaces the online list with the offline banner saved by the earlier
		// parse.
		BannerParser.parseBannerList("");
		assertEquals(1, AppState.bannerOnline.size());
		assertEquals("offline1", AppState.bannerOnline.get(0).adId);
		assertEquals("offline", AppState.bannerOnline.get(0).display);
		assertTrue(AppState.bannerOnline.get(0).oneClickPerSession);
		File file = new File(AppState.bannerPath(AppState.bannerOnline.get(0).uuid) + ".html");
		assertEquals("<html>offline banner</html>", new String(java.nio.file.Files.readAllBytes(file.toPath())));
	}

	@Test
	public void invalidBannerListSendsItsLog() throws Exception {
		// "[{]" is invalid JSON: it is logged with 1011 and bannerOnline stays empty.
		BannerParser.parseBannerList("[{]");
		awaitRequests("/log3/", "1011");
		assertTrue(AppState.bannerOnline.isEmpty());
	}

	/**
	 * No picture URLs here; only the offline entry in the test below adds image_url and icon.
	 */
	static JSONObject app(String id, String type, String intentType, String intent) throws Exception {
		return new JSONObject().put("adID", id).put("type", type).put("intentType", intentType).put("intent", intent)
				.put("title", "title " + id).put("message", "message " + id);
	}

	/**
	 * Each online entry gets a state: installed packages "3", a link "0", a package with a saved
	 * PrefStore value but not installed "2". For update_install, com.new.app at version 42 counts
	 * as installed while com.old.app at 41 with "42" saved gives "2". needsApp is dropped because
	 * its mustAPP is absent.
	 */
	@Test
	public void appListSortsEntriesCachesAndReportsTheStatus() throws Exception {
		String image = servePicture("/pictures/image.png");
		String icon = servePicture("/pictures/icon.png");
		new PrefStore("com.downloaded.app").save("1");
		new PrefStore("com.old.app").save("42");
		install("com.old.app", 41);
		install("com.installed.app", 1);
		install("com.new.app", 42);
		List<AdStatus> heard = new ArrayList<AdStatus>();
		AppState.statusListener = heard::add;
		AppListParser.parseAppList(new JSONArray()
				.put(app("installed", "online", "download_install", "u###b###c###com.installed.app"))
				.put(app("link", "Online", "", "https://example.invalid/app"))
				.put(app("cached", "offline", "", "bazaar://details?id=x").put("image_url", image).put("icon", icon).put("dialog", "True"))
				.put(app("downloaded", "online", "download_install", "u###b###c###com.downloaded.app"))
				.put(app("needsApp", "online", "", "x").put("mustAPP", "com.absent.app"))
				.put(app("updated", "online", "update_install", "u###b###c###com.new.app###42"))
				.put(app("update", "online", "update_install", "u###b###c###com.old.app###42")).toString());

		// installed entries are listed with state "3", and the entries after them are kept
		assertEquals(5, AppState.onlineApps.size());
		assertEquals("3", AppState.onlineApps.get(0).state);
		assertEquals("link", AppState.onlineApps.get(1).adId);
		assertEquals("0", AppState.onlineApps.get(1).state);
		assertEquals("com.downloaded.app", AppState.onlineApps.get(2).uuid);
		assertEquals("2", AppState.onlineApps.get(2).state);
		assertEquals("3", AppState.onlineApps.get(3).state);
		assertEquals("2", AppState.onlineApps.get(4).state);
		assertEquals(1, AppState.offlineApps.size());
		assertTrue(AppState.adSettings.Active_APPList);
		assertSame(AppState.adSettings, heard.get(0));
		// the offline pictures load while nothing else holds the views they load into
		shadowOf(Looper.getMainLooper()).idle();
		System.gc();
		awaitOfflinePictures();
		assertTrue(AppState.offlineAppsReady);
		// One request each for the offline entry's image and icon.
		assertEquals(2, requests("/pictures/").size());

		// With the list disabled, "[]" marks it missing, leaves one online entry and the cached
		// offline entry with its dialog flag, and reports Active_APPList false.
		AppState.appListEnabled = false;
		AppListParser.parseAppList("[]");
		assertTrue(AppState.appListMissing);
		assertEquals(1, AppState.onlineApps.size());
		assertEquals("cached", AppState.offlineApps.get(0).adId);
		assertTrue(AppState.offlineApps.get(0).dialog);
		assertTrue(AppState.offlineAppsReady);
		assertFalse(heard.get(1).Active_APPList);
	}

	/**
	 * A direct entry sets directAdFound, its id and its intent type in lower case, and onlineApps
	 * ends empty, the entries before and after it included.
	 */
	@Test
	public void aDirectAdEndsTheListAndInvalidJsonSendsItsLog() throws Exception {
		AppListParser.parseAppList(new JSONArray().put(app("first", "online", "", "x"))
				.put(new JSONObject().put("applistType", "direct").put("adID", "d1").put("intent", "https://example.invalid/d")
						.put("intentType", "Link")).put(app("after", "online", "", "y")).toString());
		assertTrue(AppState.directAdFound);
		assertEquals("d1", AppState.directAdId);
		assertEquals("link", AppState.directIntentType);
		assertTrue(AppState.onlineApps.isEmpty());

		// Truncated JSON is logged with code 1013.
		AppListParser.parseAppList("[{\"adID\":");
		awaitRequests("/log3/", "1013");
	}

	@Test
	public void jsonFieldReader() {
		assertEquals("a", JsonFieldReader.readPrimary("{\"Primary\":\"a\",\"Secondary\":\"b\"}"));
		assertEquals("b", JsonFieldReader.readSecondary("{\"Primary\":\"a\",\"Secondary\":\"b\"}"));
		// Empty input, an array, broken JSON and a missing key all give "".
		for (String json : new String[] {"", "[]", "{x", "{\"Other\":1}"}) {
			assertEquals("", JsonFieldReader.readPrimary(json));
			assertEquals("", JsonFieldReader.readSecondary(json));
		}
	}
}
