package com.prirovio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovio.ads.AppState;
import com.prirovio.ads.parser.AppListParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

// Sets the library up as a host app does, with the ad server stand-in over a fresh folder
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected AdServer server;

	@Before
	public void setUpLibrary() throws Exception {
		server = new AdServer(folder.getRoot(), 0);
		AppState.appContext = RuntimeEnvironment.getApplication();
		AppState.adDomain = server.url("/");
		AppState.reportLevel = "verylow";
		AppState.disabled = false;
		AppState.appListEnabled = true;
		AppState.appListMissing = false;
		AppState.directAdFound = false;
		AppState.statusListener = null;
		AppState.onlineApps.clear();
		AppState.offlineApps.clear();
		AppState.bannerOnline.clear();
		AppState.endSplashes.clear();
		AppState.middleSplashes.clear();
		AppState.endSplashIndex = -1;
		AppState.middleSplashIndex = -1;
		AppState.skipEndSplash = false;
		AppState.skipMiddleSplash = false;
		AppState.downloadInfos.clear();
		AppState.splashDownloads.clear();
		AppState.installListeners.clear();
	}

	@After
	public void stopServer() throws Exception {
		awaitOfflinePictures();
		server.stop();
	}

	// Waits for AppListParser's chain of offline pictures, if one was started, to reach its end
	protected void awaitOfflinePictures() throws Exception {
		Field index = AppListParser.class.getDeclaredField("currentIndex");
		index.setAccessible(true);
		await("the offline pictures", () -> {
			try {
				return index.getInt(null) == -1 || index.getInt(null) >= AppState.offlineApps.size();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	// Puts a file the server serves at path
	protected String serve(String path, byte[] content) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return server.url(path);
	}

	protected String servePicture(String path) throws Exception {
		return serve(path, Files.readAllBytes(new File("src/main/res/drawable/noti_icons_download.png").toPath()));
	}

	protected void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	// Runs the main looper until the condition holds, for at most 10 s
	protected void await(String what, BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
		}
		fail("timed out waiting for " + what + "; the server got " + server.requests());
	}

	// The requests whose path holds every part, once the first of them came
	protected List<String> awaitRequests(String... parts) throws Exception {
		await(String.join(" ", parts), () -> !requests(parts).isEmpty());
		return requests(parts);
	}

	protected List<String> requests(String... parts) {
		List<String> found = new ArrayList<String>();
		for (String path : server.requests()) {
			boolean all = true;
			for (String part : parts)
				all &= path.contains(part);
			if (all)
				found.add(path);
		}
		return found;
	}

	// Every view of the type at or below root, in layout order
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : views(root, TextView.class))
			texts.add(view.getText().toString());
		return texts;
	}

	// Waits for a marker request, sent after the calls under test, and a little longer
	protected void settle() throws Exception {
		new com.prirovio.net.ReportTask("Click_View_Exchange_Report", new ArrayList<String>(List.of(server.url("/settled"))), false, false).execute();
		awaitRequests("/settled");
		Thread.sleep(200);
	}
}
