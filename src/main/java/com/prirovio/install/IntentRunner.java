package com.prirovio.install;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.prirovio.ads.AdConstants.AdFormat;
import com.prirovio.ads.AdConstants.AppKind;
import com.prirovio.ads.AppState;
import com.prirovio.ads.PrefStore;
import com.prirovio.download.BannerDownloader;

import java.io.File;

/**
 * Carries out an ad's intent. A download_install or update_install intent holds "###" fields: the
 * APK's URL first, the package fourth and, for update_install, the version fifth. An installed
 * package is opened, and a kept APK whose flag is stored is installed without a new download. Any
 * other intent is a link.
 */
public class IntentRunner {

    public void runIntent(String intent, String intentType, String packageName, AdFormat adFormat, String title, String iconUrl, int listenerIndex, String adId) {
        try {
            if (intentType.equals(AppKind.download_install.toString()) || intentType.equals(AppKind.update_install.toString())) {
                ApkDownloadTask task = new ApkDownloadTask(intent.split("###"), intentType.equals(AppKind.update_install.toString()), packageName, adFormat, title, iconUrl, listenerIndex);
                if (AppUtils.isPackageAvailable(packageName, task.info.minVersion, task.info.strictCheck, AppState.appContext)) {
                    AppState.appContext.startActivity(AppState.appContext.getPackageManager().getLaunchIntentForPackage(packageName));
                } else if (AppState.hasStoredFlag(packageName, task.flag) && new File(AppState.resolveFilePath(packageName + ".apk")).exists()) {
                    task.onPostExecute(true);
                } else {
                    // APK downloads run one at a time; the reports use the thread pool
                    if (task.listener() != null)
                        task.listener().onDownloadQueued();
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            } else {
                Intent[] intents = {new Intent(Intent.ACTION_VIEW)};
                intents[0].setData(Uri.parse(new MarketHelper().selectPackage(intents, intent)));
                intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppState.appContext.startActivity(intents[0]);
            }
        } catch (Exception e) {
            AppUtils.logError(" ", e);
        }
    }

    // Downloads the APK and its icon, then hands the item to ApkInstallTask
    static class ApkDownloadTask extends AsyncTask<Void, Void, Boolean> {

        String apkUrl;
        String iconUrl;
        // the flag that AppState.hasStoredFlag reads: "1", or the version of an update
        String flag = "1";
        int listenerIndex;
        DownloadInfo info = new DownloadInfo();

        ApkDownloadTask(String[] fields, boolean update, String packageName, AdFormat adFormat, String title, String iconUrl, int listenerIndex) {
            apkUrl = fields[0];
            this.listenerIndex = listenerIndex;
            info.packageName = packageName;
            info.trackingId = adFormat.toString();
            info.title = title;
            info.notifyOnComplete = true;
            info.iconSuffix = "download";
            info.filePath = AppState.resolveFilePath(packageName + ".icon");
            if (update) {
                flag = fields[4];
                info.minVersion = Integer.parseInt(flag);
                info.strictCheck = true;
            }
            this.iconUrl = iconUrl;
        }

        DownloadListener listener() {
            return listenerIndex == -1 ? null : AppState.installListeners.get(listenerIndex);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (listener() != null)
                listener().onDownloadStarted();
            boolean ok = BannerDownloader.fetch(apkUrl, new File(AppState.resolveFilePath(info.packageName + ".apk")));
            if (ok && !iconUrl.equals(""))
                BannerDownloader.fetch(iconUrl, new File(info.filePath));
            if (listener() != null) {
                if (ok)
                    listener().onDownloadCompleted();
                else
                    listener().onDownloadFailed();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (!ok)
                return;
            new PrefStore(info.packageName).save(flag);
            AppState.downloadInfos.add(info);
            info.notificationId = AppState.downloadInfos.size();
            new ApkInstallTask(AppState.appContext, AppState.downloadInfos.size() - 1, listenerIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
