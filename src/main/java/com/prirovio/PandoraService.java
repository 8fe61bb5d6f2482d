package com.prirovio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prirovio.ads.AdConstants.ServiceType;
import com.prirovio.ads.AppState;
import com.prirovio.install.AppUtils;

// Started by the install notification: opens the installer of the item it names
public class PandoraService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null && ServiceType.install_apk.toString().equals(intent.getStringExtra("PandoraServiceType")))
				AppUtils.openInstallIntent(this, intent.getIntExtra(AppState.itemIndexExtra, -1));
		} catch (Exception e) {
			AppUtils.logError(" ", e);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
