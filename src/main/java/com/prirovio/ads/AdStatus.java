package com.prirovio.ads;

// What registration and the app list turned on, handed to the host app's StatusListener
public class AdStatus {
	public int Splash_Code = 0;
	public int Banner_Code = 0;
	public int Applist_Code = 0;
	public boolean Spacial_AppList = false;
	public String ShareAppLink = "";
	public String RateAppLink = "";
	public boolean Active_APPList = false;
}
