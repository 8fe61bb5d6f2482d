/*
 * Reports ad and install events to a server: each method collects fields into an ordered string
 * list and hands it to a ReportTask, which runs as an AsyncTask. All of them read shared static
 * AppState, and most public methods return at once when AppState.disabled is set. Banner, splash
 * and applist events for an item marked online are sent only while AppUtils reports a connection.
 * Events for offline items are counted in OfflineViewReportStore instead, and reportOfflineViews
 * later sends those counts and resets them. Log messages pass through shouldReport, which filters
 * by AppState.reportLevel unless admin mode is on; exceptions are logged or dropped inside each
 * method, except reportEvent's argument conversions.
 */
package com.prirovio.install;

import android.os.AsyncTask;
import android.os.Build;

import com.prirovio.ads.AdConstants;
import com.prirovio.ads.AdConstants.AdFormat;
import com.prirovio.ads.AdConstants.ConnectionState;
import com.prirovio.ads.AdConstants.LogLevel;
import com.prirovio.ads.AppState;
import com.prirovio.net.ReportTask;

import java.util.ArrayList;

public class EventReporter {

    /**
     * Outcomes of an install or download; reportEvent sends the constant's name as the event
     * value, so renaming a constant changes the text the server receives.
     */
    public enum DownloadStatus {
        installed,
        downloaded_not_installed,
        download_canceled_by_user,
        downloadFailed,
        alreadyInstalled,
        ImageDownloadingFailed
    }

    /**
     * Converts appKey to an AdFormat by constant name and the status to its name, then hands both
     * to sendEvent. Both conversions run outside any try, so an appKey that names no AdFormat
     * constant throws IllegalArgumentException to the caller, and a null appKey or status throws
     * NullPointerException.
     */
    public static void reportEvent(String eventName, String appKey, DownloadStatus downloadStatus){
        if (AppState.disabled)
            return;
        sendEvent(eventName, AdFormat.valueOf(appKey), downloadStatus.toString());
    }

    /**
     * Builds an event report tagged "evt3" and starts it in the background; when the network state
     * is anything but connect, nothing is sent or queued. Every field after the app key goes
     * through encodeForFileName, while the app key itself is added as stored.
     */
    public static void sendEvent(String event_key,AdFormat eventType,String value){
        try{
            if (AppState.disabled)
                return;
            if (AppUtils.getNetworkState() == ConnectionState.connect) {//-----Network connection check
                // Positions in this list are fixed by the order of the add calls, so inserting or
                // reordering a field shifts every later value that ReportTask receives; the same
                // holds for every list built below.
                ArrayList<String> args = new ArrayList<String>();
                args.add("evt3");
                args.add( AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey) ) );
                args.add( AppState.appKey);
                args.add( AppUtils.encodeForFileName( event_key ) );
                args.add( AppUtils.encodeForFileName( eventType.toString() ));
                args.add( AppUtils.encodeForFileName( value ));
                args.add( AppUtils.encodeForFileName(AppState.appContext.getPackageName()));
                args.add( AppUtils.encodeForFileName( AppState.appVersion));
                args.add( AppUtils.encodeForFileName( AppState.appBuild));
                try {
                    // The two false flags here differ from the ad view and click reports, which
                    // pass true as the first flag.
                    ReportTask act = new ReportTask("Event_Type", args, false, false);
                    // From Honeycomb on, plain execute() runs AsyncTasks one at a time on a serial
                    // executor, so the thread pool is named to let reports run in parallel;
                    // executeOnExecutor does not exist below that level, where execute() is used.
                    // Every sender below repeats this choice.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                        act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else{
                        act.execute();
                    }
                    return;
                } catch (Exception e) {
                    // A failure to create or start the task is logged and the report is dropped;
                    // the empty outer catch swallows anything else, such as a null AppState field.
                    AppUtils.logError(" ", e);
                }
                return;
            }
        }catch (Exception ex){
        }
    }

    /**
     * Sends a "log3" report when connected. server_admin_mode is unboxed, so a null value throws
     * inside the try and the log is silently dropped.
     */
    public static void sendLog(String className,LogLevel logLevel,String errorType,String errorCode,String errorMessage,Boolean server_admin_mode){
        try{
            if (AppState.disabled)
                return;
            // outside admin mode, only levels allowed by the configured report level are sent
            if(server_admin_mode){
            }else{
                // Outside admin mode a rejected level ends the call here; logs are never queued
                // for later.
                if (!shouldReport(logLevel.toString()))
                    return;
            }

            if (AppUtils.getNetworkState() == ConnectionState.connect) {//-----Network connection check
                ArrayList<String> args = new ArrayList<String>();
                args.add("log3");
                args.add( AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey) ) );
                args.add(AppState.appKey);
                args.add( AppUtils.encodeForFileName( className ) );
                args.add( AppUtils.encodeForFileName( logLevel.toString() ));
                // Type and code are joined with a comma before encoding, so "net" and "404" become
                // "net,404"; a null on either side becomes the text "null" through string
                // concatenation.
                args.add( AppUtils.encodeForFileName(errorType + "," + errorCode  ));
                args.add( AppUtils.encodeForFileName(AppState.appContext.getPackageName()));
                args.add( AppUtils.encodeForFileName( AppState.appVersion));
                args.add( AppUtils.encodeForFileName( AppState.appBuild));
                args.add( AppUtils.encodeForFileName( AdConstants.logSource ));
                // The free-text message is the last field, after the log source.
                args.add( AppUtils.encodeForFileName( errorMessage ));
                try {
                    ReportTask act = new ReportTask("Log_Type", args, false, false);
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                        act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else{
                        act.execute();
                    }
                    return;
                } catch (Exception e) {
                    AppUtils.logError(" ", e);
                }
                return;
            }
        }catch (Exception ex){
        }
    }

    /**
     * Decides from AppState.reportLevel whether a log of the given level name passes: each
     * configured level admits itself and every level above it, in the order verylow, low, medium,
     * high, critical. For example, with reportLevel "medium", "high" passes and "low" does not.
     * Below critical the checks only list levels to reject, so an unrecognised log level name
     * passes; a null reportLevel throws, which sendLog's catch swallows.
     */
    private static boolean shouldReport(String logReportLevel){
        //logReportLevel is "verylow","low","medium","high","critical"
        if(AppState.reportLevel.equals("none")){

            // "none" blocks every level.
            return false;
        }else if(AppState.reportLevel.equals(LogLevel.verylow.toString())){

            // The lowest setting admits every level name without checking it.
            return true;
        }else if(AppState.reportLevel.equals(LogLevel.low.toString())){
            if(logReportLevel.equals("verylow")){
                return false;
            }else{
                return true;
            }
        }else if(AppState.reportLevel.equals(LogLevel.medium.toString())){
            if(logReportLevel.equals("verylow") || logReportLevel.equals("low")){
                return false;
            }else{
                return true;
            }
        }else if(AppState.reportLevel.equals(LogLevel.high.toString())){
            if(logReportLevel.equals("verylow") || logReportLevel.equals("low") || logReportLevel.equals("medium")){
                return false;
            }else{
                return true;
            }
        }else if(AppState.reportLevel.equals(LogLevel.critical.toString())){
            // At critical, only an exact "critical" passes.
            if(logReportLevel.equals("critical")){

                return true;
            }else{

                return false;
            }
        }

        // Reached when reportLevel matches none of the checked names, so an unknown configured
        // level blocks everything.
        return false;
    }

    /**
     * A viewCount below zero is ignored, while zero is still sent. If bannerIndex is outside
     * bannerOnline, get() throws and the inner catch logs it.
     */
    public static void reportBannerView(String banner_key,long viewCount) {
        // Two nested try blocks: the inner catch logs failures such as an empty bannerOnline list,
        // and the outer empty catch drops anything thrown by that logging itself.
        try {
            if (AppState.disabled)
                return;
            try {
                AppUtils.logDebug("coolBanner_reporter ", banner_key + " " + viewCount);
                AppUtils.logDebug("myseq","_______________________");
                if(viewCount < 0)
                    return;
                // The current banner's display field picks the route: "online" sends directly when
                // connected, "offline" counts the view locally, and any other value does nothing.
                // An online banner seen without a connection is neither sent nor stored.
                if(AppState.bannerOnline.get(AppState.bannerIndex).display.equals("online")){
                    ConnectionState networkState = AppUtils.getNetworkState();
                    if (networkState == ConnectionState.connect) {//-----Network connection check

                        ArrayList<String> args = new ArrayList<String>();
                        args.add("viwb3");
                        args.add( AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey) ));
                        args.add( AppUtils.encodeForFileName( banner_key ) );
                        args.add( AppUtils.encodeForFileName( AdFormat.banner.toString() ) );
                        // The count is sent as decimal text, so a count of 3 becomes "3".
                        args.add( AppUtils.encodeForFileName(viewCount + ""));
                        // Device and session fields are added raw, without encodeForFileName;
                        // banner, splash, applist and offline reports all append this same run of
                        // fourteen values in the same order.
                        args.add( AppState.sdkVersion);
                        args.add( AppState.osVersion);
                        args.add( AppState.deviceModel);
                        args.add( AppState.deviceBrand);
                        args.add( AppState.carrier);
                        args.add( AppState.networkType);
                        args.add( AppState.screenSize);
                        args.add( AppState.language);
                        args.add( AppState.country);
                        args.add( AppState.timezone);
                        args.add( AppState.appLabel);
                        args.add( AppState.locale);
                        args.add( AppState.userId);
                        args.add( AppState.sessionId);
                        try {
                            AppUtils.logDebug("Send_to_Server_Async","reporter");
                            // View tasks pass false as the last flag; the banner click and the
                            // splash and applist click tasks pass true.
                            ReportTask act = new ReportTask("banner_view", args, true, false);
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                                act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else{
                                act.execute();
                            }
                            return;
                        } catch (Exception e) {
                            AppUtils.logError(" ", e);
                        }
                        return;
                    } else if (networkState == ConnectionState.disconnect) {
                    }
                }else{
                    // Only an exact "offline" value is counted; the list is read again here rather
                    // than reusing the value from the check above.
                    if(AppState.bannerOnline.get(AppState.bannerIndex).display.equals("offline")){
                        // stored locally and sent later by reportOfflineViews
                        new OfflineViewReportStore().recordView(banner_key, AdFormat.banner.toString());
                    }
                }
                // Reached after an offline record, an unknown display value or a disconnected
                // online banner.
                return;
            } catch (Exception e) {
                AppUtils.logError(" ", e);
            }
            return;
        } catch (Exception ex) {
        }
    }

    /**
     * Follows the same routing as reportBannerView, sent as "clk3" with no count field; offline
     * banners record the click with recordClick instead.
     */
    public static void reportBannerClick(String banner_key) {
        try {
            if (AppState.disabled)
                return;
            try {
                AppUtils.logDebug("myseq","reporter "+ banner_key +" click");
                if(AppState.bannerOnline.get(AppState.bannerIndex).display.equals("online")){
                    ConnectionState networkState = AppUtils.getNetworkState();
                    if (networkState == ConnectionState.connect) {//-----Network connection check

                        ArrayList<String> args = new ArrayList<String>();
                        args.add("clk3");
                        args.add( AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey) ) );
                        args.add( AppUtils.encodeForFileName( banner_key ) );
                        args.add( AppUtils.encodeForFileName( AdFormat.banner.toString() ) );
                        args.add( AppState.sdkVersion);
                        args.add( AppState.osVersion);
                        args.add( AppState.deviceModel);
                        args.add( AppState.deviceBrand);
                        args.add( AppState.carrier);
                        args.add( AppState.networkType);
                        args.add( AppState.screenSize);
                        args.add( AppState.language);
                        args.add( AppState.country);
                        args.add( AppState.timezone);
                        args.add( AppState.appLabel);
                        args.add( AppState.locale);
                        args.add( AppState.userId);
                        args.add( AppState.sessionId);
                        try {
                            AppUtils.logDebug("Send_to_Server_Async","reporter");
                            // Created with both flags true, like every splash and applist click
                            // task.
                            ReportTask act = new ReportTask("banner_click", args, true, true);
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                                act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else{
                                act.execute();
                            }
                            return;
                        } catch (Exception e) {
                            AppUtils.logError(" ", e);
                        }
                        return;
                    } else if (networkState == ConnectionState.disconnect) {
                    }
                }else{
                    if(AppState.bannerOnline.get(AppState.bannerIndex).display.equals("offline")){
                        new OfflineViewReportStore().recordClick(banner_key, AdFormat.banner.toString());
                    }
                }
            } catch (Exception e) {
                AppUtils.logError(" ", e);
            }
        } catch (Exception ex) {
        }
    }

    // Sends the locally stored view and click counts and resets them
    public static void reportOfflineViews(){
        try {
            if (AppState.disabled)
                return;
            // Asks the store for the next pending entry until it returns -1; each entry's view and
            // click counts go out as separate "viwof3" and "clkof3" reports.
            OfflineViewReportStore store = new OfflineViewReportStore();
            int index = store.findNextPending();
            while(index != -1){
                String element = store.getKey(index);
                String adFormat = store.getPayload(index);
                // An empty key or payload is sent as the text "null" rather than as an empty
                // field.
                if(element.equals("")){
                    element = "null";
                }
                if(adFormat.equals("")){
                    adFormat = "null";
                }

                int viewCount = store.getViewCount(index);
                // A zero count sends nothing, but the count is still reset below.
                if(viewCount > 0) {
                    try{
                        ArrayList<String> args = new ArrayList<String>();
                        args.add("viwof3");
                        args.add( AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey) ));
                        args.add( AppUtils.encodeForFileName( element ));
                        args.add( AppUtils.encodeForFileName( adFormat ) );
                        args.add( AppUtils.encodeForFileName( viewCount + "" ));
                        args.add( AppState.sdkVersion);
                        args.add( AppState.osVersion);
                        args.add( AppState.deviceModel);
                        args.add( AppState.deviceBrand);
                        args.add( AppState.carrier);
                        args.add( AppState.networkType);
                        args.add( AppState.screenSize);
                        args.add( AppState.language);
                        args.add( AppState.country);
                        args.add( AppState.timezone);
                        args.add( AppState.appLabel);
                        args.add( AppState.locale);
                        args.add( AppState.userId);
                        args.add( AppState.sessionId);
                        ReportTask act = new ReportTask("Offline_View_Type", args, true, false);
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                            act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else{
                            act.execute();
                        }

                    }catch(Exception e){
                        AppUtils.logError(" ", e);
                    }
                }
                // The view count is reset even when building or starting its report failed,
                // because the try above catches that failure.
                store.resetViewCount(index);

                int clickCount = store.getClickCount(index);
                // The click report has no inner try: if it throws, the outer catch ends the whole
                // loop before resetClickCount, so this entry's clicks and any later entries stay
                // unprocessed in this call.
                if(clickCount > 0){
                    ArrayList<String> args = new ArrayList<String>();
                    args.add("clkof3");
                    args.add( AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey) ));
                    args.add( AppUtils.encodeForFileName( element ));
                    args.add( AppUtils.encodeForFileName( adFormat ) );
                    args.add( AppUtils.encodeForFileName( clickCount + "" ) );
                    args.add( AppState.sdkVersion);
                    args.add( AppState.osVersion);
                    args.add( AppState.deviceModel);
                    args.add( AppState.deviceBrand);
                    args.add( AppState.carrier);
                    args.add( AppState.networkType);
                    args.add( AppState.screenSize);
                    args.add( AppState.language);
                    args.add( AppState.country);
                    args.add( AppState.timezone);
                    args.add( AppState.appLabel);
                    args.add( AppState.locale);
                    args.add( AppState.userId);
                    args.add( AppState.sessionId);

                    ReportTask act = new ReportTask("Offline_Click_Type", args, true, false);
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                        act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else{
                        act.execute();
                    }

                }
                store.resetClickCount(index);
                // The store is queried again after both resets rather than the index being
                // advanced.
                index = store.findNextPending();
            }
        } catch (Exception ex) {
        }


    }

    /**
     * Sends a click for a splash or applist item, or counts it locally when the item is not
     * online; the first switch decides online or offline, and the second picks the report name.
     */
    public static  void reportSplashClick(String elementId,AdFormat eventType){
        try {
            if (AppState.disabled)
                return;
            Boolean onlineEvent = false;

            // Endsplash and Middlesplash are online only if the currently indexed entry's status
            // is "online"; OnlineApplist and Applist_Direct are always online; OfflineApplist and
            // every other format stay offline. An index outside its list throws here, before the
            // inner try, so the outer empty catch drops the click without logging.
            switch (eventType) {
                case Endsplash:
                    if (AppState.endSplashes.get(AppState.endSplashIndex).status.equals("online")){
                        onlineEvent = true;
                    }
                    break;
                case Middlesplash:
                    if (AppState.middleSplashes.get(AppState.middleSplashIndex).status.equals("online"))
                        onlineEvent = true;
                    break;
                case OnlineApplist:
                    onlineEvent = true;
                    break;
                case OfflineApplist:
                    onlineEvent = false;
                    break;
                case Applist_Direct:
                    // Applist_Direct has no break, but it falls only into default, which breaks,
                    // so the result is the same.
                    onlineEvent = true;
                default:
                    break;
            }
            try{
                if(onlineEvent){
                    ConnectionState networkState = AppUtils.getNetworkState();
                    if (networkState == ConnectionState.connect) {//-----Network connection check
                        ArrayList<String> args = new ArrayList<String>();
                        args.add("clk3");
                        args.add(AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey)));
                        args.add( AppUtils.encodeForFileName( elementId ));//-------event id
                        args.add( AppUtils.encodeForFileName( eventType.toString() ));//-------event type
                        args.add( AppState.sdkVersion);
                        args.add( AppState.osVersion);
                        args.add( AppState.deviceModel);
                        args.add( AppState.deviceBrand);
                        args.add( AppState.carrier);
                        args.add( AppState.networkType);
                        args.add( AppState.screenSize);
                        args.add( AppState.language);
                        args.add( AppState.country);
                        args.add( AppState.timezone);
                        args.add( AppState.appLabel);
                        args.add( AppState.locale);
                        args.add( AppState.userId);
                        args.add( AppState.sessionId);
                        try {
                            ReportTask act = null;
                            // Every format marked online above has a case here, so the default
                            // return is not reached from the online path.
                            switch (eventType) {
                                case Endsplash:
                                    act = new ReportTask("EndSplash_click", args, true, true);

                                    break;
                                case Middlesplash:
                                    act = new ReportTask("MiddleSplash_click", args, true, true);
                                    break;
                                case OnlineApplist:
                                    act = new ReportTask("applist_click", args, true, true);
                                    break;
                                case Applist_Direct:
                                    act = new ReportTask("directapplist_click", args, true, true);
                                    break;
                                default:
                                    return;

                            }
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                                act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else{
                                act.execute();
                            }
                            return;
                        } catch (Exception e) {
                            AppUtils.logError(" ", e);
                        }
                        return;
                    }  else if (networkState == ConnectionState.disconnect) {
                    }
                }else{
                    // Any offline format, including OfflineApplist and formats with no case above,
                    // is counted under its enum name.
                    new OfflineViewReportStore().recordClick(elementId, eventType.toString());
                }
            } catch (Exception e) {
                AppUtils.logError(" ", e);
            }


        } catch (Exception ex) {
        }
    }

    /**
     * Sends a pre-view report for end and middle splashes whenever connected, without checking the
     * item's online status. For other formats the argument list is built and then discarded by the
     * default return; with no connection nothing is sent or stored.
     */
    public static void reportViewStart(String elementId, AdFormat eventType){
        try {
            ConnectionState networkState = AppUtils.getNetworkState();
            if (networkState == ConnectionState.connect) {//-----Network connection check
                ArrayList<String> args = new ArrayList<String>();
                args.add("viwstart3");
                args.add(AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey)));
                args.add(AppUtils.encodeForFileName(elementId));
                args.add(AppUtils.encodeForFileName(eventType.toString()));
                args.add(AppState.sdkVersion);
                args.add(AppState.osVersion);
                args.add( AppState.deviceModel);
                args.add( AppState.deviceBrand);
                args.add( AppState.carrier);
                args.add( AppState.networkType);
                args.add( AppState.screenSize);
                args.add( AppState.language);
                args.add( AppState.country);
                args.add( AppState.timezone);
                args.add( AppState.appLabel);
                args.add( AppState.locale);
                args.add( AppState.userId);
                args.add( AppState.sessionId);
                try {
                    ReportTask act = null;
                    switch (eventType) {
                        case Endsplash:
                            act = new ReportTask("EndSplash_PreView", args, true, false);

                            break;
                        case Middlesplash:
                            act = new ReportTask("MiddleSplash_PreView", args, true, false);
                            break;
                        default:
                            return ;

                    }
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                        act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else{
                        act.execute();
                    }
                    return;
                } catch (Exception e) {
                    AppUtils.logError(" ", e);
                }
                return;
            }  else if (networkState == ConnectionState.disconnect) {
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Mirrors reportSplashClick for views, sent as "viw3". Applist_Direct has no case here, so its
     * views go to the offline store while its clicks are sent online.
     */
    public static void reportView(String elementId, AdFormat eventType) {
        try {
            if (AppState.disabled)
                return;
            Boolean onlineEvent = false;

            switch (eventType) {
                case Endsplash:
                    if (AppState.endSplashes.get(AppState.endSplashIndex).status.equals("online")){
                        onlineEvent = true;
                    }
                    break;
                case Middlesplash:
                    if (AppState.middleSplashes.get(AppState.middleSplashIndex).status.equals("online"))
                        onlineEvent = true;
                    break;
                case OnlineApplist:
                    onlineEvent = true;
                    break;
                // OfflineApplist falls through into default; both leave onlineEvent false.
                case OfflineApplist:
                    onlineEvent = false;
                default:
                    break;
            }
            try{
                if(onlineEvent){
                    ConnectionState networkState = AppUtils.getNetworkState();
                    if (networkState == ConnectionState.connect) {//-----Network connection check
                        ArrayList<String> args = new ArrayList<String>();
                        args.add("viw3");
                        args.add(AppUtils.sanitizeForUrl(AppUtils.getAppId(AdConstants.appIdKey)));
                        args.add( AppUtils.encodeForFileName( elementId ));//-------event id
                        args.add( AppUtils.encodeForFileName( eventType.toString() ));//-------event type
                        args.add( AppState.sdkVersion);
                        args.add( AppState.osVersion);
                        args.add( AppState.deviceModel);
                        args.add( AppState.deviceBrand);
                        args.add( AppState.carrier);
                        args.add( AppState.networkType);
                        args.add( AppState.screenSize);
                        args.add( AppState.language);
                        args.add( AppState.country);
                        args.add( AppState.timezone);
                        args.add( AppState.appLabel);
                        args.add( AppState.locale);
                        args.add( AppState.userId);
                        args.add( AppState.sessionId);
                        try {
                            ReportTask act = null;
                            switch (eventType) {
                                case Endsplash:
                                    act = new ReportTask("EndSplash_view", args, true, false);

                                    break;
                                case Middlesplash:
                                    act = new ReportTask("MiddleSplash_view", args, true, false);
                                    break;
                                case OnlineApplist:
                                    act = new ReportTask("applist_view", args, true, false);
                                    break;
                                default:
                                    return;

                            }
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                                act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else{
                                act.execute();
                            }

                            return;
                        } catch (Exception e) {
                            AppUtils.logError(" ", e);
                        }
                        return;
                    }  else if (networkState == ConnectionState.disconnect) {
                    }
                }else{
                    // Offline views are counted by element id and format name, and
                    // reportOfflineViews sends them later.
                    new OfflineViewReportStore().recordView(elementId, eventType.toString());
                }
            } catch (Exception e) {
                AppUtils.logError(" ", e);
            }


        } catch (Exception ex) {
        }


    }




    /**
     * Sends only the element key, under the report name Click_View_Exchange_Report, when
     * connected. An empty key returns early; a null key throws at equals and the outer catch drops
     * it.
     */
    public static void reportClickExchange(String ElementKey) {
        try {
            if (AppState.disabled)
                return;
            if (ElementKey.equals(""))
                return;

            try {
                ConnectionState networkState = AppUtils.getNetworkState();
                if (networkState == ConnectionState.connect) {
                    ArrayList<String> args = new ArrayList<String>();
                    // Unlike the other reports, the list carries no tag or app id, and the key is
                    // added without encoding.
                    args.add(ElementKey);
                    try {
                        ReportTask act = new ReportTask("Click_View_Exchange_Report", args, false, false);
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
                            act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else{
                            act.execute();
                        }
                    } catch (Exception e) {
                        AppUtils.logError(" ", e);
                    }

                } else if (networkState == ConnectionState.disconnect) {
                }
            } catch (Exception ex) {
                AppUtils.logError(" ", ex);
            }


        } catch (Exception ex) {
        }
    }

}
