package com.prirovio.install;

// Handed to Pandora_Display.Download_install_splash by the code that runs a splash's download
public interface SplashDownloadCallback {
    void cancelDownload();
}
