/*
 * Checks whether known Android app-store packages are installed through the package manager, and
 * uses that in selectPackage to point an intent at the store matching a market URL prefix. A store
 * is pinned only when it is installed; otherwise the intent's package is left unchanged.
 */
package com.prirovio.install;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.prirovio.ads.AppState;

public class MarketHelper {

    String separator = ",";


    public static String playStorePackage = "com.android.vending";
    public static String bazaarPackage    = "com.farsitel.bazaar";
    public static String myketPackage     = "ir.mservices.market";
    public static String adaMarketPackage     = "com.ada.market";
    public static String iranAppsPackage     = "ir.tgbs.android.iranapp";

    public static String playStoreKey   = "PLAY_STORE";
    public static String cafeBazaarKey  = "CAFFE_BAZZAR";
    public static String myketKey       = "MYKET";
    public static String candoKey       = "CANDO";
    public static String iranAppsKey       = "IRAN_APPS";

    public static String googlePrefix = "google";
    public static String marketPrefix = "market";
    public static String bazaarPrefix = "bazaar";
    public static String myketPrefix = "myket";
    public static String candoPrefix = "cando";


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * is the only case read as not installed.
     */
    private Boolean isPackageInstalled(String packagename)
    {
        PackageManager pm = AppState.appContext.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }



    public Boolean isBazaarInstalled()
    {
       return isPackageInstalled(bazaarPackage);
    }
    public Boolean isMyketInstalled()
    {
        return isPackageInstalled(myketPackage);
    }
    public Boolean isGooglePlayInstalled()
    {
        return isPackageInstalled(playStorePackage);
    }
    public Boolean isAdaMarketInstalled()
    {
        return isPackageInstalled(adaMarketPackage);
    }

    public String selectPackage(Intent[] intents, String marketUrl) {
        if (marketUrl.startsWith(googlePrefix)) {
            if (isGooglePlayInstalled()) {
                intents[0].setPackage(playStorePackage);
            }
            // replace the "google" prefix with the market scheme
            String suffix = marketUrl.substring(6);
            marketUrl = marketPrefix + suffix;
            return marketUrl;
        } else
        if (marketUrl.startsWith(bazaarPrefix)) {
            if (isBazaarInstalled())
                intents[0].setPackage(bazaarPackage);
            return marketUrl;
        } else
        if (marketUrl.startsWith(myketPrefix)) {
            if (isMyketInstalled())
                intents[0].setPackage(myketPackage);
            return marketUrl;
        } else
        if (marketUrl.startsWith(candoPrefix)) {
            // The cando prefix is served by the ada market package.
            if (isAdaMarketInstalled())
                intents[0].setPackage(adaMarketPackage);
            return marketUrl;
        }

        return marketUrl;
    }
}
