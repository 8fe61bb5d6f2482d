package com.prirovio.ads;

import com.prirovio.ads.AdConstants.SplashMode;

// One entry of AppState.endSplashes or AppState.middleSplashes
public class SplashEntry {
	public String id = "";
	public String url = "";
	public String fileName = "";
	public SplashMode mode = SplashMode.image;
	// 0 loads url, -1 loads the downloaded file
	public int downloadState = 0;
	public boolean viewReported = false;
	public String viewTrackUrl = "";
	// "online" or "offline"
	public String status = "online";
}
