package com.prirovio.ads;

// One banner of the banner list
public class BannerItem {
	public String adId = "";
	public String url = "";
	public int displayDuration = 0;
	public String display = "";
	public String mustNotApp = "";
	public String mustApp = "";
	public int reqTime = 0;
	public boolean oneClickPerSession = false;
	public String uuid = "";
	public boolean failure = false;
	public String localPath = "";
}
