/*
 * Opens the system installer for one ad download and then schedules a series of delayed checks on
 * whether its package is installed. The background step only schedules these checks and returns,
 * so onPostExecute runs long before any check does. Each check runs on its own Timer thread and
 * rereads the item's entry in AppState.downloadInfos. While the package is missing, the check
 * prompts the user again, either by a notification (when notifyOnComplete is set) or by reopening
 * the installer. Once the package is found, the check reports the installed event and sets the
 * item's installed flag, which keeps later checks from repeating it.
 */
package com.prirovio.install;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prirovio.PandoraService;
import com.prirovio.ads.AdConstants;
import com.prirovio.ads.AppState;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ApkInstallTask extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * Index into AppState.downloadInfos; every check and prompt looks the entry up again, so
     * changes made to that entry elsewhere are seen.
     */
    int itemIndex;
    int taskIndex = -1;
    /**
     * One delayed install check, carrying the remaining-attempts count it was created with.
     */
    public class NotificationRetryTimer {
        int    attempts       = 0;
        long   delay          = 0;

        NotificationRetryTimer(int attempts, long delay) {
            this.attempts = attempts;
            this.delay    = delay;
        }

        /**
         * Each call starts its own Timer thread, so the check and any prompt run off the main
         * thread, and the thread ends after its one check. The delay counts from scheduling time,
         * not from the previous check.
         */
        public void schedule() {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Package name, minimum version and strictness are read when the timer fires,
                    // not when it was scheduled.
                    Boolean isInstalled = AppUtils.isPackageAvailable(AppState.downloadInfos.get(itemIndex).packageName, AppState.downloadInfos.get(itemIndex).minVersion, AppState.downloadInfos.get(itemIndex).strictCheck, context);
                    // A missing package with attempts left leads to another prompt through
                    // handleResult(true); an installed one leads to the once-per-item listener
                    // call and event below.
                    if (attempts != 0 &&  !isInstalled) { // not installed yet, prompt again
                        handleResult(true);
                    } else
                    if (isInstalled) {
                        // A taskIndex of -1 means there is no listener. onInstalled is posted to
                        // the main looper once per item, like the installed event below, and its
                        // exceptions are logged so they do not propagate on the main thread.
                        if (taskIndex != -1 && AppState.downloadInfos.get(itemIndex).installed == false)
                            new Handler(AppState.appContext.getMainLooper()).post(new Runnable() { @Override public void run() { try { AppState.installListeners.get(taskIndex).onInstalled(); } catch (Exception ex) { AppUtils.logError(" ", ex); } } });
                        // The flag is set only after the event is sent, and every later check for
                        // this item tests it first, so the event and listener call are skipped
                        // from then on.
                        if(AppState.downloadInfos.get(itemIndex).installed == false) {
                            EventReporter.reportEvent(AppState.downloadInfos.get(itemIndex).packageName, AppState.downloadInfos.get(itemIndex).trackingId, EventReporter.DownloadStatus.installed);
                            AppState.downloadInfos.get(itemIndex).installed = true;
                        }
                    }
                    else
                    if (attempts == 0) {
                        attempts--;
                        handleResult(false);
                    }
                    // new Timer() starts a non-daemon thread; cancelling it after this single run
                    // lets that thread end instead of idling.
                    timer.cancel();
                }
            }, delay);
        }

    }
    /**
     * A taskIndex of -1 means no entry in AppState.installListeners is notified on install.
     */
    public ApkInstallTask(Context c, int itemIndex, int taskIndex) {
        context = c;
        this.itemIndex = itemIndex;
        this.taskIndex = taskIndex;
    }


    /**
     * Opens the installer once right away, then schedules up to AppState.retryCount checks, each
     * with its own delay counted from now, so the delays act as offsets from the start rather than
     * gaps between checks.
     */
    protected Void runInstalls(Void... voids) {
        int attempts = AppState.retryCount;
        int index = 0;
        // retryDelays needs at least one entry, or this line throws before any installer is
        // opened.
        long delay = AdConstants.retryDelays[index];
        AppUtils.openInstallIntent(this.context, this.itemIndex);
        while (attempts > 0) {

            // Past the end of retryDelays each delay doubles the previous one: with delays {a, b}
            // and retryCount 4, the checks fire at a, b, 2b and 4b.
            if (index >= AdConstants.retryDelays.length) {
                delay *= 2;
            } else {
                delay = AdConstants.retryDelays[index];
            }

            // Timer.schedule throws IllegalArgumentException for a negative delay, so a negative
            // delay ends the series here and no further checks are scheduled.
            if (delay < 0) break;
            // The attempts value passed in counts down from retryCount to 1 across the scheduled
            // timers.
            new NotificationRetryTimer(attempts, delay).schedule();
            attempts--;
            index++;
        }
        return null;
    }

    /**
     * Only forwards to AsyncTask's own onPostExecute; nothing waits for the scheduled checks.
     */
    protected void finish(Void res) {
        super.onPostExecute(res);
    }

    /**
     * With true, prompts again: it shows a notification when the item asks for one and falls back
     * to opening the installer if that fails. With false, it rechecks the package and, if it is
     * installed and not yet marked, posts the listener call, reports the event and sets the
     * installed flag.
     */
    public void handleResult(Boolean promptAgain) {
        if (promptAgain == true) {
            // showNotification returns false instead of throwing, so any failure there still ends
            // in a direct install prompt.
            if (AppState.downloadInfos.get(itemIndex).notifyOnComplete) {
                if (!showNotification()) {
                    AppUtils.openInstallIntent(context, itemIndex);
                }
            } else {
                AppUtils.openInstallIntent(context, itemIndex);
            }
        } else
        if (AppUtils.isPackageAvailable(AppState.downloadInfos.get(itemIndex).packageName, AppState.downloadInfos.get(itemIndex).minVersion, AppState.downloadInfos.get(itemIndex).strictCheck, context))

            if (AppState.downloadInfos.get(itemIndex).installed == false) {
                if (taskIndex != -1)
                    new Handler(AppState.appContext.getMainLooper()).post(new Runnable() { @Override public void run() { try { AppState.installListeners.get(taskIndex).onInstalled(); } catch (Exception ex) { AppUtils.logError(" ", ex); } } });

                EventReporter.reportEvent(AppState.downloadInfos.get(itemIndex).packageName, AppState.downloadInfos.get(itemIndex).trackingId, EventReporter.DownloadStatus.installed);
                AppState.downloadInfos.get(itemIndex).installed = true;
            }
    }

    /**
     * Builds a custom notification from layout and view IDs looked up by name at run time, with
     * the item's bitmap and title. Tapping it sends install_apk to PandoraService for this item.
     * Returns false on any exception or a missing bitmap, which tells handleResult to open the
     * installer instead.
     */
    private Boolean showNotification()
    {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getIdentifier returns 0 for a missing name; the resulting failure in RemoteViews or
            // notify is caught below and turns into false.
            int resId_notificationClick = context.getResources().getIdentifier("noti_click", "layout", context.getPackageName());
            int resId_notificationImageViewId = context.getResources().getIdentifier("notification_image", "id", context.getPackageName());
            int resId_notificationTitleId = context.getResources().getIdentifier("notification_title", "id", context.getPackageName());
            int resId_notificationTextId = context.getResources().getIdentifier("notification_text", "id", context.getPackageName());

            // Picasso's get() decodes synchronously; this runs on the timer thread, not the main
            // thread.
            Bitmap iconBitmap = loadIconBitmap();
            if (iconBitmap == null) {
                return false;
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), resId_notificationClick);
            remoteViews.setImageViewBitmap(resId_notificationImageViewId, iconBitmap);
            remoteViews.setTextViewText(resId_notificationTitleId, AppState.downloadInfos.get(itemIndex).title);
            // Fixed label shown under the item title.
            remoteViews.setTextViewText(resId_notificationTextId, "جهت نصب کلیک کنید");

            Intent intent = new Intent(context, PandoraService.class);
            // PandoraService reads the service type and item index from these extras to know which
            // install to start.
            intent.putExtra("PandoraServiceType", AdConstants.ServiceType.install_apk.toString());
            intent.putExtra(AppState.itemIndexExtra, itemIndex);

            // Extras are not part of PendingIntent matching, so the item index is the request code:
            // each item keeps its own pending intent, and a retry updates only its own.
            PendingIntent pendingIntent = PendingIntent.getService(context, itemIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContent(remoteViews)
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            if (AppState.useNotificationDefaults==true)
                builder.setDefaults(Notification.DEFAULT_ALL);

            // Using the item's notificationId means a repeated prompt for the same item replaces
            // its earlier notification instead of adding another.
            notificationManager.notify(AppState.downloadInfos.get(itemIndex).notificationId, builder.build());
            return true;
        }
        catch (Exception e){
            AppUtils.logError(" ", e);
            return false;
        }
    }

    /**
     * Builds a drawable name from the item's iconSuffix; getIdentifier gives 0 when no such
     * drawable exists, and -1 is returned only when the lookup throws.
     */
    public int getNotificationIcon() {
        try {
            return context.getResources().getIdentifier("noti_icons_" + AppState.downloadInfos.get(itemIndex).iconSuffix, "drawable", context.getPackageName());
        } catch (Exception x) {
            AppUtils.logError(" ", x);
            return -1;
        }
    }


    /**
     * Decodes the file at the item's filePath into a bitmap; any decoding or I/O failure is logged
     * and gives null.
     */
    private Bitmap loadIconBitmap() {
        try {
            String filePath = AppState.downloadInfos.get(itemIndex).filePath;
            return Picasso.with(this.context)
                    .load(new File(filePath)).get();
        }
        catch (Exception x) {
            AppUtils.logError(" ", x);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        finish(result);
    }

    /**
     * Returns as soon as the timers are scheduled; the checks themselves run later on the Timer
     * threads.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return runInstalls(params);
    }
}
