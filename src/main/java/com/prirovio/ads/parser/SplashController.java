package com.prirovio.ads.parser;

import com.prirovio.ads.AppState;

// Chooses the splash entry that Pandora_Display shows next
public class SplashController {

	public static void setIdentity(String identity) {
		AppState.identity = identity;
	}

	// keep stops Pandora_Display from moving on again before it shows the chosen entry
	public static void loadEndSplash(boolean keep) {
		AppState.endSplashIndex = AppState.endSplashes.isEmpty() ? -1 : (AppState.endSplashIndex + 1) % AppState.endSplashes.size();
		AppState.skipEndSplash = keep;
	}

	public static void loadMiddleSplash(boolean keep) {
		AppState.middleSplashIndex = AppState.middleSplashes.isEmpty() ? -1 : (AppState.middleSplashIndex + 1) % AppState.middleSplashes.size();
		AppState.skipMiddleSplash = keep;
	}
}
