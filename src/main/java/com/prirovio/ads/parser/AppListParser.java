/*
 * Turns an app-list JSON string into the shared AppState lists of online and offline entries. When
 * the string is empty or "[]", it rebuilds them instead from the copy saved in OfflineStore. Each
 * "classic" item gets defaults for missing fields, a uuid and an install state, and is kept only
 * if AppUtils.canInstallApp accepts it; a "direct" item instead fills the direct-ad fields and
 * ends the loop. After a fresh parse, online images are prefetched, offline images load one by one
 * through a main-looper chain that drops failing items, and the offline entries are saved. It ends
 * by setting Active_APPList and notifying statusListener.
 */
package com.prirovio.ads.parser;

import android.os.Handler;
import android.widget.ImageView;

import com.prirovio.ads.AdCallback;
import com.prirovio.ads.AppEntry;
import com.prirovio.ads.AppState;
import com.prirovio.ads.OfflineStore;
import com.prirovio.ads.AdConstants.AdFormat;
import com.prirovio.ads.AdConstants.AppKind;
import com.prirovio.ads.AdConstants.LogLevel;
import com.prirovio.install.AppUtils;
import com.prirovio.install.EventReporter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListParser {

    /**
     * The argument must not be null, since equals is called on it. Both "" and "[]" mean no list
     * came, and both take the offline branch. appListLoading stays false while the lists are
     * rebuilt and is set to true only at the end, after either branch.
     */
    public static void parseAppList(String list) {

        // This method sets the missing flag here but never clears it.
        if (list.equals("") || list.equals("[]")) {
            AppState.appListMissing = true;
        }

        AppState.appListLoading = false;
        // Both lists are cleared before either branch, so entries from an earlier call never mix
        // with the new ones.
        AppState.onlineApps.clear();
        AppState.offlineApps.clear();
        AppState.networkState = AppUtils.getNetworkState();

        if (!list.equals("") && !list.equals("[]")) {

            try {

                // An invalid string throws here and jumps to the outer catch, which reports code
                // 1013. A later getJSONObject failure jumps there too, and entries already added
                // stay in the lists.
                JSONArray jsonAppList = new JSONArray(list);
                JSONArray newAppList = new JSONArray();

                //Parse appList json
                AppEntry entry;
                for (int i = 0; i < jsonAppList.length(); i++) {
                    entry = new AppEntry();
                    JSONObject jsonObject = jsonAppList.getJSONObject(i);

                    String applistType;
                    try {
                        applistType = jsonObject.getString("applistType");
                    } catch (Exception e) {
                        // An item without applistType is treated as classic; any value other than
                        // "classic" or "direct" is skipped without a log.
                        applistType = "classic";
                    }

                    if (applistType.equals("classic")) {
                        try {
                            entry.adId = jsonObject.getString("adID");
                        } catch (Exception e) {
                            entry.adId = "";
                        }

                        try {
                            entry.imageUrl = jsonObject.getString("image_url");
                        } catch (Exception e) {
                            entry.imageUrl = "";
                        }

                        try {
                            // Lowercased so that, for example, "Offline" matches the "offline"
                            // test when the entry is sorted; a type that is neither value keeps
                            // the entry out of both lists.
                            entry.type = jsonObject.getString("type").toLowerCase();
                        } catch (Exception e) {
                            entry.type = "online";
                        }

                        try {
                            entry.mustNotApp = jsonObject.getString("mustNotAPP");
                        } catch (Exception e) {
                            entry.mustNotApp = "";
                        }

                        try {
                            entry.mustApp = jsonObject.getString("mustAPP");
                        } catch (Exception e) {
                            entry.mustApp = "";
                        }

                        try {
                            entry.intent = jsonObject.getString("intent");
                        } catch (Exception e) {
                            entry.intent = "";
                        }

                        try {
                            entry.intentType = jsonObject.getString("intentType").toLowerCase();
                        } catch (Exception e) {
                            entry.intentType = "";
                        }

                        try {
                            entry.extraIntent = jsonObject.getString("extraintent");
                        } catch (Exception e) {
                            entry.extraIntent = "";
                        }

                        // For download_install and update_install entries the uuid is the fourth
                        // "###"-separated field of intent, so "a###b###c###pkg" gives "pkg". With
                        // fewer fields the random UUID is kept. This uuid is the value
                        // isPackageAvailable and hasStoredFlag look up.
                        try {
                            entry.uuid = UUID.randomUUID().toString();
                            if (entry.intentType.equals(AppKind.download_install.toString()) || entry.intentType.equals(AppKind.update_install.toString())) {
                                try {
                                    entry.uuid = entry.intent.split("###")[3];
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                            // Fallback uuid is the item's index as text, e.g. "4" for the fifth
                            // item.
                            entry.uuid = i + "";
                        }

                        // Install state: "3" when the package is present, "2" when it is absent
                        // but a stored flag "1" is recorded for the uuid; otherwise state is left
                        // unchanged.
                        if (entry.intentType.equals(AppKind.download_install.toString())) {
                            try {
                                if (AppUtils.isPackageAvailable(entry.uuid, 0, false, AppState.appContext)) {
                                    entry.state = "3";
                                } else {
                                    if (AppState.hasStoredFlag(entry.uuid, "1")) {
                                        entry.state = "2";
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (entry.intentType.equals(AppKind.update_install.toString())) {

                            try {
                                // The fifth "###" field of intent is read as an integer version,
                                // so "a###b###c###d###42" gives 42. Fewer than five fields, or a
                                // non-numeric value, ends in the empty catch and leaves
                                // state unset.
                                String[] parts = entry.intent.split("###");

                                // For updates, the version is passed along with true, and the
                                // stored flag is compared with the version text instead of "1".
                                if (AppUtils.isPackageAvailable(entry.uuid, Integer.parseInt(parts[4]), true, AppState.appContext)) {
                                    entry.state = "3";
                                } else {
                                    if (AppState.hasStoredFlag(entry.uuid, parts[4])) {
                                        entry.state = "2";
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        try {
                            entry.title = jsonObject.getString("title");
                        } catch (Exception e) {
                            entry.title = "";
                        }

                        try {
                            entry.message = jsonObject.getString("message");
                        } catch (Exception e) {
                            entry.message = "";
                        }

                        try {
                            entry.icon = jsonObject.getString("icon");
                        } catch (Exception e) {
                            entry.icon = "";
                        }

                        try {
                            entry.viewCallbackUrl = jsonObject.getString("viewCallbackUrl");
                        } catch (Exception e) {
                            entry.viewCallbackUrl = "";
                        }

                        try {
                            entry.clickCallbackUrl = jsonObject.getString("clickCallbackUrl");
                        } catch (Exception e) {
                            entry.clickCallbackUrl = "";
                        }

                        try {
                            // True only when the text is "true" in any letter case; anything else,
                            // or a missing key, gives false.
                            entry.dialog = jsonObject.getString("dialog").toLowerCase().equals("true");
                        } catch (Exception e) {
                            entry.dialog = false;
                        }

                        entry.dialogConfig = new AdCallback();
                        try {
                            entry.dialogConfig.message = jsonObject.getString("dialog_message");
                        } catch (Exception e) {
                            entry.dialogConfig.message = "";
                        }
                        try {
                            entry.dialogConfig.yesButton = jsonObject.getString("dialog_yes_btn");
                        } catch (Exception e) {
                            entry.dialogConfig.yesButton = "";
                        }
                        try {
                            entry.dialogConfig.noButton = jsonObject.getString("dialog_no_btn");
                        } catch (Exception e) {
                            entry.dialogConfig.noButton = "";
                        }
                        try {
                            entry.dialogConfig.backColor = jsonObject.getString("dialog_back_color");
                        } catch (Exception e) {
                            entry.dialogConfig.backColor = "";
                        }
                        try {
                            entry.dialogConfig.color1 = jsonObject.getString("dialog_color1");
                        } catch (Exception e) {
                            entry.dialogConfig.color1 = "";
                        }
                        try {
                            entry.dialogConfig.color2 = jsonObject.getString("dialog_color2");
                        } catch (Exception e) {
                            entry.dialogConfig.color2 = "";
                        }

                        // Only entries that canInstallApp accepts are kept, and type alone picks
                        // the list.
                        if (AppUtils.canInstallApp(entry)) {
                            if (entry.type.equals("offline")) {
                                AppState.offlineApps.add(entry);
                            } else if (entry.type.equals("online")) {
                                AppState.onlineApps.add(entry);
                            }
                        }
                    } else if (applistType.equals("direct")) {
                        // Each direct field is reset before it is read, so a missing key leaves ""
                        // and never a value from an earlier call.
                        AppState.directAdId = "";
                        try {
                            AppState.directAdId = jsonObject.getString("adID");
                        } catch (Exception e) {
                            AppState.directAdId = "";
                        }
                        AppState.directIntent = "";
                        try {
                            AppState.directIntent = jsonObject.getString("intent");
                        } catch (Exception e) {
                            AppState.directIntent = "";
                        }
                        AppState.directIntentType = "";
                        try {
                            AppState.directIntentType = jsonObject.getString("intentType").toLowerCase();
                        } catch (Exception e) {
                            AppState.directIntentType = "";
                        }
                        AppState.directAdFound = true;
                        // onlineApps is cleared and the loop stops, so items after the direct one
                        // are never parsed. Classic entries already in offlineApps stay. The block
                        // below is skipped, so no preloading is done and the saved offline copy is
                        // not rewritten.
                        AppState.onlineApps.clear();
                        break;
                    }
                }

                if (!AppState.directAdFound) {

                    //Preload images
                    try {
                        // The temp directory is cleared before any image loading starts.
                        AppUtils.clearTempDir();

                        // Held false until the image chain reaches its end.
                        AppState.offlineAppsReady = false;
                        preloadImages(AppState.onlineApps);
                        // Starts the one-at-a-time offline image chain. It runs on the main looper
                        // and continues after this method has returned, from the first item.
                        currentIndex = -1;
                        advanceOfflineImage(false);

                        // Saved with the same keys the offline branch reads, plus the computed
                        // uuid and dialog as a boolean. state is not saved, so entries rebuilt
                        // from this copy carry no install state.
                        for (int i = 0; i < AppState.offlineApps.size(); i++) {
                            JSONObject jo = new JSONObject();
                            jo.put("adID", AppState.offlineApps.get(i).adId);
                            jo.put("image_url", AppState.offlineApps.get(i).imageUrl);
                            jo.put("type", AppState.offlineApps.get(i).type);
                            jo.put("mustNotAPP", AppState.offlineApps.get(i).mustNotApp);
                            jo.put("mustAPP", AppState.offlineApps.get(i).mustApp);
                            jo.put("uuid", AppState.offlineApps.get(i).uuid);
                            jo.put("intentType", AppState.offlineApps.get(i).intentType);
                            jo.put("intent", AppState.offlineApps.get(i).intent);
                            jo.put("extraintent", AppState.offlineApps.get(i).extraIntent);
                            jo.put("title", AppState.offlineApps.get(i).title);
                            jo.put("message", AppState.offlineApps.get(i).message);
                            jo.put("icon", AppState.offlineApps.get(i).icon);
                            jo.put("dialog", AppState.offlineApps.get(i).dialog);
                            jo.put("dialog_message", AppState.offlineApps.get(i).dialogConfig.message);
                            jo.put("dialog_yes_btn", AppState.offlineApps.get(i).dialogConfig.yesButton);
                            jo.put("dialog_no_btn", AppState.offlineApps.get(i).dialogConfig.noButton);
                            jo.put("dialog_back_color", AppState.offlineApps.get(i).dialogConfig.backColor);
                            jo.put("dialog_color1", AppState.offlineApps.get(i).dialogConfig.color1);
                            jo.put("dialog_color2", AppState.offlineApps.get(i).dialogConfig.color2);
                            newAppList.put(jo);
                        }

                        // The offline branch reads every key with strict getters, so a key written
                        // here that is renamed or dropped makes that branch throw at the first
                        // item.
                        new OfflineStore("appListOfflineJson").save(newAppList.toString());
                    } catch (Exception e) {
                        // A failure here is only logged; entries already sorted into the lists
                        // stay.
                        AppUtils.logError(" ", e);
                    }

                }
            } catch (Exception e) {

                // Reached for invalid JSON or a bad array element, with the lists left as filled
                // so far.
                EventReporter.sendLog("AppList", LogLevel.critical, "1013", "AppListJsonParser", "AppList json is not valid", true);
            }
        } else {

            //Get offline AppList
            try {

                // Every key is read strictly, so a missing key or invalid stored JSON throws and
                // ends the loop, keeping earlier entries, and only logs. Each accepted entry goes
                // into both lists, so the cached offline entries are also what the online list
                // shows. No images are loaded on this path.
                String appListOffline = new OfflineStore("appListOfflineJson").load();
                JSONArray jsonAppList = new JSONArray(appListOffline);
                AppEntry entry;
                for (int i = 0; i < jsonAppList.length(); i++) {
                    entry = new AppEntry();
                    JSONObject jsonObject = jsonAppList.getJSONObject(i);
                    entry.adId = jsonObject.getString("adID");
                    entry.imageUrl = jsonObject.getString("image_url");
                    entry.type = jsonObject.getString("type");
                    entry.mustNotApp = jsonObject.getString("mustNotAPP");
                    entry.mustApp = jsonObject.getString("mustAPP");
                    entry.uuid = jsonObject.getString("uuid");
                    entry.intentType = jsonObject.getString("intentType");
                    entry.intent = jsonObject.getString("intent");
                    entry.extraIntent = jsonObject.getString("extraintent");
                    entry.title = jsonObject.getString("title");
                    entry.message = jsonObject.getString("message");
                    entry.icon = jsonObject.getString("icon");
                    entry.dialog = jsonObject.getBoolean("dialog");
                    entry.dialogConfig = new AdCallback();
                    entry.dialogConfig.message = jsonObject.getString("dialog_message");
                    entry.dialogConfig.yesButton = jsonObject.getString("dialog_yes_btn");
                    entry.dialogConfig.noButton = jsonObject.getString("dialog_no_btn");
                    entry.dialogConfig.backColor = jsonObject.getString("dialog_back_color");
                    entry.dialogConfig.color1 = jsonObject.getString("dialog_color1");
                    entry.dialogConfig.color2 = jsonObject.getString("dialog_color2");
                    if (AppUtils.canInstallApp(entry)) {
                        AppState.offlineApps.add(entry);
                        AppState.onlineApps.add(entry);
                    }
                }

                // Set directly because no image chain runs on this path.
                AppState.offlineAppsReady = true;
            } catch (Exception e) {
                AppUtils.logError(" ", e);
            }
        }

        // Set on both branches, including after a parse error.
        AppState.appListLoading = true;
        try {
            // Active only when at least one online entry survived and the list is enabled; after a
            // direct item onlineApps is empty, so it is false.
            if (AppState.onlineApps.size() > 0 && AppState.appListEnabled)
                AppState.adSettings.Active_APPList = true;
            else
                AppState.adSettings.Active_APPList = false;
            // The listener gets adSettings after the flag is set; any exception here is swallowed.
            AppState.appListUpdated = true;
            if (AppState.statusListener != null) {
                AppState.statusListener.get_Status(AppState.adSettings);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Position in offlineApps of the item the chain is loading, shared by every chain step. It
     * starts at -1 so the first advance makes it 0, and it is not moved after a failure because
     * the removal shifts the next item into the same position.
     */
    static int currentIndex = -1;

    // Picasso holds its target view weakly, so the view that the chain loads into is held here
    // until its callback comes; else the view can be collected and the chain stops.
    static ImageView loadTarget;

    /**
     * Fetches each entry's image and icon into Picasso's cache without a target view; an exception
     * stops the fetches still left and is only logged.
     */
    private static void preloadImages(ArrayList<AppEntry> images) {
        try {
            for (int i = 0; i < images.size(); i++) {
                Picasso.with(AppState.appContext).load(images.get(i).imageUrl).fetch();
                Picasso.with(AppState.appContext).load(images.get(i).icon).fetch();
            }
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }

    // Loads the offline items' images one after another; an item whose image fails is dropped
    private static void advanceOfflineImage(Boolean failed) {
        try {
            // After a failure the current entry is removed and currentIndex stays. For example,
            // with three items, if item 1 fails it is removed, the size becomes 2, and index 1 now
            // holds the former item 2.
            if (failed) {

                String failedAdId = AppState.offlineApps.get(currentIndex).adId;
                AppState.offlineApps.remove(currentIndex);

                EventReporter.sendLog(AdFormat.Applist.toString(), LogLevel.high, "1017", "AppListJsonParser", "Offline Applist item (" + failedAdId + ") has a problem downloading", false);
            } else {
                currentIndex++;
            }

            // With an empty offline list, the first call makes currentIndex 0, which is not below
            // size 0, so offlineAppsReady is set at once.
            if (currentIndex < AppState.offlineApps.size()) {
                // Posted to the main looper because Picasso's into must be called on the main
                // thread.
                new Handler(AppState.appContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageView imageView = new ImageView(AppState.appContext);
                            loadTarget = imageView;
                            // The image loads first, then the icon; an error on either drops the
                            // item, and only two successes advance to the next item.
                            Picasso.with(AppState.appContext)
                                    .load(AppState.offlineApps.get(currentIndex).imageUrl)
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // A fresh view is used for the icon, and loadTarget
                                            // now holds it so that it lives until the icon's
                                            // callback.
                                            ImageView imageView = new ImageView(AppState.appContext);
                                            loadTarget = imageView;
                                            Picasso.with(AppState.appContext)
                                                    .load(AppState.offlineApps.get(currentIndex).icon)
                                                    .into(imageView, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            advanceOfflineImage(false);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            advanceOfflineImage(true);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onError() {
                                            advanceOfflineImage(true);
                                        }
                                    });
                        } catch (Exception e) {
                            // An exception here is only logged, and no callback follows, so no
                            // further items load and offlineAppsReady stays false.
                            AppUtils.logError(" ", e);
                        }
                    }
                });

            } else {
                // The chain has reached its end, so the offline items left are ready.
                AppState.offlineAppsReady = true;
            }
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }
}
