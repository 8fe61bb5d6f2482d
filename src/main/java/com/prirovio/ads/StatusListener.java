package com.prirovio.ads;

// Set by the host app in AppState.statusListener
public interface StatusListener {
	void get_Status(AdStatus status);
}
