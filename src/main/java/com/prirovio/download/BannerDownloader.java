package com.prirovio.download;

import android.util.Pair;

import com.prirovio.ads.AdConstants.AdFormat;
import com.prirovio.ads.AppState;
import com.prirovio.install.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches banner pages from the ad server into AppState.bannerPath(uuid) + ".html", one after
 * another on the calling thread.
 */
public class BannerDownloader {

    public static class DownloadResult {
        public String path;
        public boolean failed;
    }

    AdFormat adFormat;

    public BannerDownloader(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    /**
     * Takes pairs of url and uuid; the results come back in the same order.
     */
    public ArrayList<DownloadResult> download(ArrayList<Pair<String, String>> urls) {
        ArrayList<DownloadResult> results = new ArrayList<>();
        for (Pair<String, String> url : urls) {
            DownloadResult result = new DownloadResult();
            result.path = AppState.bannerPath(url.second) + ".html";
            result.failed = !fetch(url.first, new File(result.path));
            results.add(result);
        }
        return results;
    }

    /**
     * Saves what a GET of url answers into file; false, with no file left, when it fails.
     */
    public static boolean fetch(String url, File file) {
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; )
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            AppUtils.logError(" ", e);
            file.delete();
            return false;
        }
    }
}
