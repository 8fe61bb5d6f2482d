/*
 * Runs the same open-then-recheck install loop as the download install task, but for an entry in
 * AppState.splashDownloads, and it opens the installer through openInstallWithToast. It has no
 * install listener and no notification: every repeat prompt reopens the installer directly. When a
 * check finds the package installed, it reports the installed event and sets the entry's installed
 * flag, so later checks skip the report.
 */
package com.prirovio.install;

import android.content.Context;
import android.os.AsyncTask;

import com.prirovio.ads.AdConstants;
import com.prirovio.ads.AppState;

import java.util.Timer;
import java.util.TimerTask;

public class ApkInstallWaitTask extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * Index into AppState.splashDownloads; each check rereads that entry when it fires.
     */
    int itemIndex;
    public class RetryTimer {
        int    attempts       = 0;
        long   delay          = 0;

        RetryTimer(int attempts, long delay) {
            this.attempts = attempts;
            this.delay    = delay;
        }

        /**
         * Each call starts its own Timer thread, which ends after its one check. The delay counts
         * from scheduling time, not from the previous check.
         */
        public void schedule() {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // The check uses the entry's package name, minimum version and strictness as
                    // they are when the timer fires.
                    Boolean isInstalled = AppUtils.isPackageAvailable(AppState.splashDownloads.get(itemIndex).packageName, AppState.splashDownloads.get(itemIndex).minVersion, AppState.splashDownloads.get(itemIndex).strictCheck, context);
                    if (attempts != 0 &&  !isInstalled) { // not installed yet, prompt again
                        handleResult(true);
                    } else
                    if (isInstalled) {
                        // The flag is set only after the event is sent, so later checks for this
                        // entry do not report it again.
                        if(AppState.splashDownloads.get(itemIndex).installed == false) {
                            EventReporter.reportEvent(AppState.splashDownloads.get(itemIndex).packageName, AppState.splashDownloads.get(itemIndex).trackingId, EventReporter.DownloadStatus.installed);
                            AppState.splashDownloads.get(itemIndex).installed = true;
                        }
                    }
                    else
                    if (attempts == 0) {
                        attempts--;
                        handleResult(false);
                    }
                    // Cancelling lets this Timer's non-daemon thread end after its single check.
                    timer.cancel();
                }
            }, delay);
        }

    }
    public ApkInstallWaitTask(Context c, int itemIndex) { context = c; this.itemIndex = itemIndex; }


    protected Void runInstalls(Void... voids) {
        // Counts down from retryCount; each scheduled timer gets the current value, from
        // retryCount to 1.
        int attempts = AppState.retryCount;
        int index = 0;
        // retryDelays must hold at least one entry, or this throws before the installer opens.
        long delay = AdConstants.retryDelays[index];
        AppUtils.openInstallWithToast(this.context, this.itemIndex);
        while (attempts > 0) {

            // Past the last configured delay each step doubles: with delays {a, b} and retryCount
            // 3, the checks fire at a, b and 2b from now.
            if (index >= AdConstants.retryDelays.length) {
                delay *= 2;
            } else {
                delay = AdConstants.retryDelays[index];
            }

            // A negative delay would make Timer.schedule throw, so it ends the series instead.
            if (delay < 0) break;
            new RetryTimer(attempts, delay).schedule();
            attempts--;
            index++;
        }
        return null;
    }

    protected void finish(Void res) {
        super.onPostExecute(res);
    }

    /**
     * With true, reopens the installer with a toast. With false, records the install only if the
     * package is now found and the entry is not already marked installed.
     */
    public void handleResult(Boolean promptAgain) {
        if (promptAgain == true) {
            AppUtils.openInstallWithToast(context, itemIndex);
        } else
        if (AppUtils.isPackageAvailable(AppState.splashDownloads.get(itemIndex).packageName, AppState.splashDownloads.get(itemIndex).minVersion, AppState.splashDownloads.get(itemIndex).strictCheck, context))

            if (AppState.splashDownloads.get(itemIndex).installed == false) {

                EventReporter.reportEvent(AppState.splashDownloads.get(itemIndex).packageName, AppState.splashDownloads.get(itemIndex).trackingId, EventReporter.DownloadStatus.installed);
                AppState.splashDownloads.get(itemIndex).installed = true;
            }
    }

    @Override
    protected void onPostExecute(Void result) {
        finish(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInstalls(params);
    }
}
