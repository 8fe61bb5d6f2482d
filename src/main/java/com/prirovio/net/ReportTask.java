package com.prirovio.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.prirovio.ads.AppState;
import com.prirovio.install.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends one report to the ad server: a GET of AppState.adDomain followed by the args as path
 * segments. A "Click_View_Exchange_Report" has one arg, a whole tracking URL, which is
 * requested as it is.
 */
public class ReportTask extends AsyncTask<Void, Void, Integer> {

    String type;
    ArrayList<String> args;
    boolean firstFlag;
    boolean secondFlag;

    public ReportTask(String type, ArrayList<String> args, boolean firstFlag, boolean secondFlag) {
        this.type = type;
        this.args = args;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    String buildUrl() {
        if (type.equals("Click_View_Exchange_Report"))
            return args.get(0);
        String domain = AppState.adDomain.endsWith("/") ? AppState.adDomain : AppState.adDomain + "/";
        return domain + TextUtils.join("/", args);
    }

    // The response code, or -1 when the server was not reached
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            AppUtils.logError(" ", e);
            return -1;
        }
    }
}
