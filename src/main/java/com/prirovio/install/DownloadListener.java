package com.prirovio.install;

// Told how an app list entry's download and install go; kept in AppState.installListeners
public interface DownloadListener {
    void onDownloadStarted();
    void onDownloadCompleted();
    void onDownloadFailed();
    void onInstalled();
    void onDownloadQueued();
}
