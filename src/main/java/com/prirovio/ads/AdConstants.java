package com.prirovio.ads;

// Names and values shared by the parsers, the reporter and the install helpers
public class AdConstants {

	public enum AdFormat {
		banner,
		Applist,
		OnlineApplist,
		OfflineApplist,
		Applist_Direct,
		Endsplash,
		Middlesplash,
		videoList
	}

	public enum AppKind {
		download_install,
		update_install
	}

	public enum ConnectionState {
		connect,
		disconnect
	}

	public enum LogLevel {
		verylow,
		low,
		medium,
		high,
		critical
	}

	public enum SplashMode {
		image,
		html_stay_in,
		html_go_out
	}

	public enum ServiceType {
		install_apk
	}

	// the manifest meta-data that holds the host app's id
	public static final String appIdKey = "prirovio_app_id";
	public static final String logSource = "android";

	// delays in ms of the install rechecks; past the end each delay doubles
	public static final long[] retryDelays = {10000, 30000, 60000};

	// keys of the registration response
	public static final String KEY_ERROR_MESSAGE = "ErrorMessage";
	public static final String KEY_SPLASH_CODE = "Splash_Code";
	public static final String KEY_BANNER_CODE = "Banner_Code";
	public static final String KEY_APPLIST_CODE = "Applist_Code";
	public static final String KEY_REGISTRATION_NUMBER = "RegistrationNumber";
	public static final String KEY_AD_DOMAIN = "Domain";
	public static final String KEY_REGISTRATION_FLAG = "RegistrationFlag";
	public static final String KEY_REGISTRATION_MODE = "RegistrationMode";
	public static final String KEY_SPECIAL_APPLIST = "Spacial_AppList";
	public static final String KEY_SHARE_APP_LINK = "ShareAppLink";
	public static final String KEY_RATE_APP_LINK = "RateAppLink";

	// keys of the single fields that JsonFieldReader reads
	public static final String KEY_PRIMARY_FIELD = "Primary";
	public static final String KEY_SECONDARY_FIELD = "Secondary";

	// keys of the config body, also the names its values are saved under
	public static final String KEY_FIRST_NUMBER = "FirstNumber";
	public static final String KEY_SECOND_NUMBER = "SecondNumber";
	public static final String KEY_THIRD_NUMBER = "ThirdNumber";
	public static final String KEY_FOURTH_NUMBER = "FourthNumber";
	public static final String KEY_FIFTH_NUMBER = "FifthNumber";
	public static final String KEY_SIXTH_NUMBER = "SixthNumber";
	public static final String KEY_SEVENTH_NUMBER = "SeventhNumber";
	public static final String KEY_EIGHTH_NUMBER = "EighthNumber";
	public static final String KEY_FIRST_TEXT = "FirstText";
	public static final String KEY_SECOND_TEXT = "SecondText";
	public static final String KEY_THIRD_TEXT = "ThirdText";
	public static final String KEY_FOURTH_TEXT = "FourthText";
	public static final String KEY_CONFIG_FLAG = "ConfigFlag";
	public static final String KEY_SESSION_LIST = "SessionList";
	public static final String KEY_SAVED_LIST = "SavedList";

	// preference names
	public static final String PREF_ERROR_MESSAGE = "ErrorMessage";
	public static final String PREF_CONFIG_KEY = "ConfigKey";
	public static final String PREF_CONFIG_KEY_BYTES = "ConfigKeyBytes";

	// values restored when nothing was saved
	public static final String DEFAULT_CONFIG_KEY = "";
	public static final String DEFAULT_CONFIG_KEY_BYTES = "0000000000000000";
	public static final int DEFAULT_FIRST_NUMBER = 0;
	public static final int DEFAULT_SECOND_NUMBER = 0;
	public static final int DEFAULT_THIRD_NUMBER = 0;
	public static final int DEFAULT_FOURTH_NUMBER = 0;
	public static final int DEFAULT_FIFTH_NUMBER = 0;
	public static final int DEFAULT_SIXTH_NUMBER = 0;
	public static final int DEFAULT_SEVENTH_NUMBER = 0;
	public static final int DEFAULT_EIGHTH_NUMBER = 0;
	public static final String DEFAULT_FIRST_TEXT = "";
	public static final String DEFAULT_SECOND_TEXT = "";
	public static final String DEFAULT_THIRD_TEXT = "";
	public static final String DEFAULT_FOURTH_TEXT = "";
	public static final boolean DEFAULT_CONFIG_FLAG = false;
	public static final String DEFAULT_SESSION_LIST = "";
	public static final String DEFAULT_SAVED_LIST = "";
}
