package com.prirovio.install;

import com.prirovio.ads.AppState;

public class StateNotifier {

    // Hands the status object to the listener the host app set, if any
    public static void notifyListeners() {
        if (AppState.statusListener != null)
            AppState.statusListener.get_Status(AppState.adSettings);
    }
}
