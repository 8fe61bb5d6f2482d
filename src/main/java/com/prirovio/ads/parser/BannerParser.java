/*
 * Parses a banner-list JSON string into AppState.bannerOnline and a local list of offline banners.
 * When the string is empty or "[]", it reloads banners instead from the copy saved in
 * OfflineStore. Missing fields get defaults, and only banners that AppUtils.canShowBanner accepts
 * are kept. After a fresh parse the caches are cleared, and the offline banners go through
 * prepareBanners, which downloads them and removes the ones whose HTML file is absent; the rest
 * are then saved. prepareBanners is public and also writes download paths into bannerOnline when
 * its first banner is online.
 */
package com.prirovio.ads.parser;

import android.util.Pair;

import com.prirovio.ads.AppState;
import com.prirovio.ads.BannerItem;
import com.prirovio.ads.OfflineStore;
import com.prirovio.ads.AdConstants.AdFormat;
import com.prirovio.ads.AdConstants.LogLevel;
import com.prirovio.download.BannerDownloader;
import com.prirovio.install.AppUtils;
import com.prirovio.install.EventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerParser {

    /**
     * These keys are used to read the server JSON and also to write and read the saved copy, so
     * renaming one changes all three.
     */
    public static final String AdId = "AdId";
    public static final String URL = "URL";
    public static final String DisplayDuration = "displayDuration";
    public static final String Display = "Display";
    public static final String MustNotAPP = "MustNotAPP";
    public static final String MustAPP = "MustAPP";

    /**
     * The argument must not be null. bannersLoading stays false while the list is rebuilt and is
     * set to true at the end on every path.
     */
    public static void parseBannerList(String list) {

        AppState.bannersLoading = false;
        AppState.bannerOnline.clear();

        AppState.networkState = AppUtils.getNetworkState();

        if (!list.equals("") && !list.equals("[]")) {
            try {

                ArrayList<BannerItem> offlineBanners = new ArrayList<>();

                JSONArray jsonBannerList = new JSONArray(list);
                JSONArray newBannersJson = new JSONArray();

                //Parse bannerList json
                BannerItem banner;
                for (int i = 0; i < jsonBannerList.length(); i++) {
                    banner = new BannerItem();
                    JSONObject jsonObject = jsonBannerList.getJSONObject(i);

                    try {
                        banner.adId = jsonObject.getString(AdId);
                    } catch (Exception e) {
                        banner.adId = "";
                    }
                    try {
                        banner.url = jsonObject.getString(URL);
                    } catch (Exception e) {
                        banner.url = "";
                    }
                    try {
                        // Read as text and parsed, so a missing or non-numeric value gives 15.
                        banner.displayDuration = Integer.parseInt(jsonObject.getString(DisplayDuration));

                    } catch (Exception e) {
                        banner.displayDuration = 15;
                    }
                    try {
                        banner.display = jsonObject.getString(Display).toLowerCase();

                    } catch (Exception e) {
                        banner.display = "online";
                    }
                    try {
                        banner.mustNotApp = jsonObject.getString(MustNotAPP);
                    } catch (Exception e) {
                        banner.mustNotApp = "";
                    }
                    try {
                        banner.mustApp = jsonObject.getString(MustAPP);
                    } catch (Exception e) {
                        banner.mustApp = "";
                    }
                    try {
                        // For example, an online banner with reqtime "30" keeps 30. An offline
                        // banner, or a missing or non-numeric reqtime, gives -1, which marks it
                        // for download in prepareBanners.
                        banner.reqTime = Integer.parseInt(jsonObject.getString("reqtime"));
                        if (banner.display.equals("offline"))
                            banner.reqTime = -1;
                    } catch (Exception e) {
                        banner.reqTime = -1;
                    }
                    try {
                        banner.oneClickPerSession = jsonObject.getString("OneClickPerSession").toLowerCase().equals("true");
                    } catch (Exception e) {
                        banner.oneClickPerSession = false;
                    }

                    // With preload off, every reqTime becomes 0, replacing -1. prepareBanners then
                    // downloads only offline banners, picked by their display value.
                    if (!AppState.bannerPreload) banner.reqTime = 0;

                    try {
                        banner.uuid = UUID.randomUUID().toString();
                    } catch (Exception e) {
                        banner.uuid = i + "";
                    }

                    // Banners rejected by canShowBanner, or with a display that is neither online
                    // nor offline, are dropped.
                    if (AppUtils.canShowBanner(banner)) {
                        if (banner.display.equals("offline")) {
                            offlineBanners.add(banner);
                        } else if (banner.display.equals("online")) {
                            AppState.bannerOnline.add(banner);
                        }
                    }
                }


                //Preloading Banners
                try {

                    // Both caches are cleared before the new downloads are written.
                    AppUtils.clearCache();

                    clearBannerCache();

                    AppState.bannerPriority = 1;
                    AppState.bannersLoading = true;

                    // Set before the downloads, and stays true even if some fail.
                    AppState.bannersOfflineReady = true;
                    // Covers the whole offline list. Because its first banner is offline, nothing
                    // is written back into bannerOnline, and failed offline banners are removed
                    // from the list before it is saved below.
                    prepareBanners(offlineBanners, 0, offlineBanners.size());

                    for (int i = 0; i < offlineBanners.size(); i++) {
                        JSONObject jo = new JSONObject();
                        BannerItem offlineBanner = offlineBanners.get(i);

                        jo.put(AdId, offlineBanner.adId);
                        jo.put(URL, offlineBanner.url);
                        jo.put(DisplayDuration, offlineBanner.displayDuration + "");
                        jo.put(Display, offlineBanner.display);
                        jo.put(MustNotAPP, offlineBanner.mustNotApp);
                        jo.put(MustAPP, offlineBanner.mustApp);
                        // reqtime is stored as a number, and failure and OneClickPerSession as
                        // booleans.
                        jo.put("reqtime", offlineBanner.reqTime);
                        jo.put("uuid", offlineBanner.uuid);
                        jo.put("failure", offlineBanner.failure);
                        jo.put("OneClickPerSession", offlineBanner.oneClickPerSession);
                        newBannersJson.put(jo);
                    }

                    new OfflineStore("bannerOfflineJson").save(newBannersJson.toString());
                } catch (Exception e) {
                    AppUtils.logError(" ", e);
                }
            } catch (Exception e) {

                AppUtils.logError(" ", e);
                // Reached for invalid JSON or a bad array element; banners already added to
                // bannerOnline stay.
                EventReporter.sendLog("Banner", LogLevel.critical, "1011", "BannerJsonParser", "Banner json is not valid", true);
            }
        } else {
            //Get offline bannerList
            try {
                // Every key except OneClickPerSession is read strictly, so a missing key or
                // invalid stored JSON ends the loop, keeping earlier banners, and only logs. Saved
                // offline banners are put into bannerOnline, and nothing is downloaded on this
                // path.
                String bannerListOffline = new OfflineStore("bannerOfflineJson").load();
                JSONArray jsonBannerList = new JSONArray(bannerListOffline);
                BannerItem banner;
                for (int i = 0; i < jsonBannerList.length(); i++) {
                    banner = new BannerItem();
                    JSONObject jsonObject = jsonBannerList.getJSONObject(i);

                    banner.adId = jsonObject.getString(AdId);
                    banner.url = jsonObject.getString(URL);
                    banner.displayDuration = Integer.parseInt(jsonObject.getString(DisplayDuration));
                    banner.display = jsonObject.getString(Display);
                    banner.mustNotApp = jsonObject.getString(MustNotAPP);
                    banner.mustApp = jsonObject.getString(MustAPP);
                    banner.reqTime = Integer.parseInt(jsonObject.getString("reqtime"));
                    banner.uuid = jsonObject.getString("uuid");
                    // True only for the exact text "true".
                    banner.failure = jsonObject.getString("failure").equals("true");
                    // optString, so a cache written before this key was saved still loads
                    banner.oneClickPerSession = jsonObject.optString("OneClickPerSession").equals("true");


                    if (AppUtils.canShowBanner(banner)) {
                        AppState.bannerOnline.add(banner);
                    }
                }
                AppState.bannersOfflineReady = true;
            } catch (Exception e1) {
                AppUtils.logError(" ", e1);
            }
        }
        AppState.bannersLoading = true;
    }

    /**
     * Deletes the file at bannerCacheFile when it exists; any error is only logged.
     */
    private static void clearBannerCache() {

        try {
            String bannerCacheFile = AppState.bannerCacheFile();

            if (new File(bannerCacheFile).exists()) {
                AppUtils.deleteFile(bannerCacheFile);
            }
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }

    /**
     * Works on the window from startPosition, of bannersPreparationAmount banners, clipped to the
     * list size. For example, a size of 5, a start of 3 and an amount of 4 give an end of 5. It
     * returns the end position after any removals.
     */
    public static int prepareBanners(ArrayList<BannerItem> banners, int startPosition, int bannersPreparationAmount) {

        int endPosition = Math.min(startPosition + bannersPreparationAmount, banners.size());
        ArrayList<Pair<String, String>> urls = new ArrayList<>();
        ArrayList<Integer> bannerPositions = new ArrayList<>();

        for (int i = startPosition; i < endPosition; i++) {
            // Picks banners marked -1 or offline. The banner at index 0 is also picked when its
            // reqTime is positive.
            if (banners.get(i).reqTime == -1 || banners.get(i).display.equals("offline")) {
                urls.add(new Pair<String, String>(banners.get(i).url, banners.get(i).uuid));
                bannerPositions.add(i);
            }
            if (i == 0 && banners.get(i).reqTime > 0) {
                urls.add(new Pair<String, String>(banners.get(i).url, banners.get(i).uuid));
                bannerPositions.add(i);
            }
        }

        // Results come back in the order of urls, and bannerPositions maps result i back to its
        // banner position.
        ArrayList<BannerDownloader.DownloadResult> downloadingResults = new BannerDownloader(AdFormat.banner).download(urls);

        try {
            // Paths are written by position into AppState.bannerOnline, so this matches only when
            // the list given follows bannerOnline's order. A failed download sets reqTime to 0.
            // Any exception, such as one from an empty list, is ignored.
            if (banners.get(0).display.equals("online")) {
                for (int i = 0; i < bannerPositions.size(); i++) {
                    AppState.bannerOnline.get(bannerPositions.get(i)).localPath = downloadingResults.get(i).path;
                    if (downloadingResults.get(i).failed)
                        AppState.bannerOnline.get(bannerPositions.get(i)).reqTime = 0;
                }
            }
        } catch (Exception e) {
        }


        // For each -1 banner, the file at bannerPath(uuid) is checked, with ".html" appended when
        // it is not already there. If the file is absent, the failure is logged as 1015 and
        // failure is set. An offline banner is also deleted and removed, and i, endPosition and
        // the amount all drop by one. For example, if position 2 of 4 is removed, the former
        // position 3 is checked next at position 2, and the loop bound stays past it.
        for (int i = startPosition; i < startPosition + bannersPreparationAmount && i < banners.size(); i++) {
            //Delete html failed banners
            if (banners.get(i).reqTime == -1) {
                String path = AppState.bannerPath(banners.get(i).uuid);
                if (!path.toLowerCase().endsWith(".html"))
                    path += ".html";
                if (!(new File(path).exists())) {

                    EventReporter.sendLog(AdFormat.banner.toString(), LogLevel.high, "1015", "ad", "banner (" + banners.get(i).url + ") has a problem downloading", false);
                    banners.get(i).failure = true;
                    if (banners.get(i).display.equals("offline")) {
                        deleteBannerFile(banners.get(i).uuid);
                        banners.remove(i);
                        i -= 1;
                        endPosition -= 1;
                        bannersPreparationAmount -= 1;
                    }
                }
            }
        }

        return endPosition;
    }

    /**
     * Recursively deletes the banner's path when it exists; any error is only logged.
     */
    private static void deleteBannerFile(String uuid) {
        try {
            File targetLocation = new File(AppState.bannerPath(uuid));
            if (targetLocation.exists()) {
                AppUtils.deleteRecursively(targetLocation);
            }

        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }


}
