package com.prirovio.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.prirovio.ads.AdConstants.ConnectionState;
import com.prirovio.ads.AppEntry;
import com.prirovio.ads.AppState;
import com.prirovio.ads.BannerItem;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the parsers, the reporter and the install tasks. They read
 * AppState.appContext, which the host app sets first.
 */
public class AppUtils {

    static final String TAG = "Prirovio";

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static ConnectionState getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) AppState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected())
            return ConnectionState.connect;
        return ConnectionState.disconnect;
    }

    /**
     * Whether the package is installed; with strict, also whether its version code is at least
     * minVersion.
     */
    public static Boolean isPackageAvailable(String packageName, int minVersion, boolean strict, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return !strict || info.versionCode >= minVersion;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canInstallApp(AppEntry entry) {
        return meetsAppRules(entry.mustApp, entry.mustNotApp);
    }

    public static boolean canShowBanner(BannerItem banner) {
        return meetsAppRules(banner.mustApp, banner.mustNotApp);
    }

    // An ad asks for a package to be installed (mustApp) or not installed (mustNotApp); "" asks nothing
    private static boolean meetsAppRules(String mustApp, String mustNotApp) {
        return (mustApp.equals("") || isPackageAvailable(mustApp, 0, false, AppState.appContext))
                && (mustNotApp.equals("") || !isPackageAvailable(mustNotApp, 0, false, AppState.appContext));
    }

    // Makes the text one URL path segment
    public static String encodeForFileName(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static String sanitizeForUrl(String text) {
        return encodeForFileName(text.trim());
    }

    // The app's manifest meta-data of that name, or "" when it has none
    public static String getAppId(String key) {
        try {
            ApplicationInfo info = AppState.appContext.getPackageManager().getApplicationInfo(AppState.appContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            logError(" ", e);
            return "";
        }
    }

    // Removes the banner files of an earlier list
    public static void clearCache() {
        deleteRecursively(new File(AppState.resolveFilePath("banners")));
    }

    public static void clearTempDir() {
        File[] files = AppState.appContext.getCacheDir().listFiles();
        if (files != null)
            for (File file : files)
                deleteRecursively(file);
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }

    // Opens the installer for the APK of AppState.downloadInfos[itemIndex]
    public static void openInstallIntent(Context context, int itemIndex) {
        startInstaller(context, AppState.downloadInfos.get(itemIndex));
    }

    // Asks the user to install the APK of AppState.splashDownloads[itemIndex]; callable off the main thread
    public static void openInstallWithToast(final Context context, int itemIndex) {
        final DownloadInfo info = AppState.splashDownloads.get(itemIndex);
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "لطفا برنامه را نصب کنید", Toast.LENGTH_LONG).show();
                startInstaller(context, info);
            }
        });
    }

    private static void startInstaller(Context context, DownloadInfo info) {
        File apk = new File(AppState.resolveFilePath(info.packageName + ".apk"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
