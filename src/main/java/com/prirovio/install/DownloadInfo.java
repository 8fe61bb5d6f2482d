package com.prirovio.install;

// A downloaded APK that waits to be installed, in AppState.downloadInfos or AppState.splashDownloads
public class DownloadInfo {
    public String packageName = "";
    public int minVersion = 0;
    public boolean strictCheck = false;
    public boolean installed = false;
    // the name of the AdFormat that the installed event is reported under
    public String trackingId = "";
    public boolean notifyOnComplete = false;
    public String title = "";
    public int notificationId = 0;
    public String iconSuffix = "";
    // the picture shown in the install notification
    public String filePath = "";
}
