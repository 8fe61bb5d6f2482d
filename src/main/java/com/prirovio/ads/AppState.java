package com.prirovio.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.prirovio.Interfaces.Pandora_Display;
import com.prirovio.ads.AdConstants.ConnectionState;
import com.prirovio.install.DownloadInfo;
import com.prirovio.install.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

// The library's shared state. The host app sets appContext before it calls anything else.
public class AppState {

	public static Context appContext;
	public static Activity activity;
	public static Pandora_Display splashActivity;
	public static StatusListener statusListener;
	public static AdStatus adSettings = new AdStatus();

	// the host app and its user
	public static String appKey = "";
	public static String appVersion = "";
	public static String appBuild = "";
	public static String appLabel = "";
	public static String userId = "";
	public static String identity = "";

	// the device, as the platform reports it
	public static String sdkVersion = "";
	public static String osVersion = Build.VERSION.RELEASE;
	public static String deviceModel = Build.MODEL;
	public static String deviceBrand = Build.BRAND;
	public static String carrier = "";
	public static String networkType = "";
	public static String screenSize = "";
	public static String language = Locale.getDefault().getLanguage();
	public static String country = Locale.getDefault().getCountry();
	public static String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	public static String locale = Locale.getDefault().toString();
	public static String sessionId = UUID.randomUUID().toString();

	// reporting
	public static String adDomain = "";
	public static String reportLevel = "none";
	public static boolean disabled = false;
	public static ConnectionState networkState = ConnectionState.disconnect;

	// registration
	public static boolean registrationParsed = false;
	public static int registrationNumber = 0;
	public static boolean registrationFlag = false;
	public static String registrationMode = "none";
	public static boolean shareLinkAvailable = false;
	public static boolean rateLinkAvailable = false;
	public static int splashCode = 0;
	public static boolean splashEnabled = false;
	public static boolean splashParsed = false;
	public static int bannerCode = 0;
	public static boolean bannerEnabled = false;
	public static boolean bannerParsed = false;
	public static int appListCode = 0;
	public static boolean appListEnabled = false;
	public static boolean appListParsed = false;

	// config
	public static String configKey = "";
	public static byte[] configKeyBytes = new byte[16];
	public static boolean configLoaded = false;
	public static boolean configFlag = false;
	public static int firstConfigNumber = 0;
	public static int secondConfigNumber = 0;
	public static int thirdConfigNumber = 0;
	public static int fourthConfigNumber = 0;
	public static int fifthConfigNumber = 0;
	public static int sixthConfigNumber = 0;
	public static int seventhConfigNumber = 0;
	public static int eighthConfigNumber = 0;
	public static String firstConfigText = "";
	public static String secondConfigText = "";
	public static String thirdConfigText = "";
	public static String fourthConfigText = "";
	public static ArrayList<String> savedConfigList = new ArrayList<String>();
	public static ArrayList<String> sessionConfigList = new ArrayList<String>();

	// banners
	public static ArrayList<BannerItem> bannerOnline = new ArrayList<BannerItem>();
	public static int bannerIndex = 0;
	public static int bannerPriority = 0;
	public static boolean bannerPreload = true;
	public static boolean bannersLoading = false;
	public static boolean bannersOfflineReady = false;

	// app list
	public static ArrayList<AppEntry> onlineApps = new ArrayList<AppEntry>();
	public static ArrayList<AppEntry> offlineApps = new ArrayList<AppEntry>();
	public static boolean appListLoading = false;
	public static boolean appListMissing = false;
	public static boolean appListUpdated = false;
	public static boolean offlineAppsReady = false;
	public static boolean directAdFound = false;
	public static String directAdId = "";
	public static String directIntent = "";
	public static String directIntentType = "";

	// splashes
	public static ArrayList<SplashEntry> endSplashes = new ArrayList<SplashEntry>();
	public static ArrayList<SplashEntry> middleSplashes = new ArrayList<SplashEntry>();
	public static int endSplashIndex = -1;
	public static int middleSplashIndex = -1;
	public static boolean skipEndSplash = false;
	public static boolean skipMiddleSplash = false;
	public static boolean splashMissing = false;
	public static boolean endSplashNotReady = false;
	public static boolean middleSplashNotReady = false;
	public static String currentSplash = "";

	// downloads and installs
	public static ArrayList<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
	public static ArrayList<DownloadInfo> splashDownloads = new ArrayList<DownloadInfo>();
	public static ArrayList<DownloadListener> installListeners = new ArrayList<DownloadListener>();
	public static int retryCount = AdConstants.retryDelays.length;
	public static boolean useNotificationDefaults = false;
	public static String itemIndexExtra = "itemIndex";

	// the file of a downloaded banner, without its ".html"
	public static String bannerPath(String uuid) {
		return resolveFilePath("banners" + File.separator + uuid);
	}

	// the file that OfflineStore("bannerOfflineJson") writes
	public static String bannerCacheFile() {
		return resolveFilePath("bannerOfflineJson");
	}

	public static String resolveFilePath(String name) {
		return new File(appContext.getFilesDir(), name).getPath();
	}

	public static boolean hasStoredFlag(String key, String value) {
		return new PrefStore(key).load("").equals(value);
	}
}
