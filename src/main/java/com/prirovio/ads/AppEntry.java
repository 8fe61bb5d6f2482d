package com.prirovio.ads;

// One entry of the app list
public class AppEntry {
	public String adId = "";
	public String imageUrl = "";
	public String type = "";
	public String mustNotApp = "";
	public String mustApp = "";
	public String intent = "";
	public String intentType = "";
	public String extraIntent = "";
	public String uuid = "";
	// "0" new, "1" downloading, "2" downloaded, "3" installed, "4" failed, "5" queued
	public String state = "0";
	public String title = "";
	public String message = "";
	public String icon = "";
	public String viewCallbackUrl = "";
	public String clickCallbackUrl = "";
	public boolean dialog = false;
	public AdCallback dialogConfig;
}
