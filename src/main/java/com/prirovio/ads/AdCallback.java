package com.prirovio.ads;

// The texts and colours of an app list entry's dialog
public class AdCallback {
	public String message = "";
	public String yesButton = "";
	public String noButton = "";
	public String backColor = "";
	public String color1 = "";
	public String color2 = "";
}
