/*
 * Shows one of three ad screens, chosen by the AdFormat name in the "activity_extera_adType"
 * intent extra: a list of promoted apps, or a full-screen end or middle splash loaded in a
 * WebView. The list reads AppState.onlineApps or AppState.offlineApps depending on network state.
 * It reports views when shown, and reports a click before launching an entry through IntentRunner.
 * Download-install entries register a DownloadListener whose callbacks rewrite the entry's state
 * string and refresh the adapter on the main thread. The splash path takes the current splash from
 * AppState by index, loads its URL or a local html file, and SplashWebViewClient updates the
 * static flags Splash_free_toGoback and Splash_load_finished that gate the back key.
 * Download_install_splash lays a progress panel over splash_base, so DisplaySplash must have built
 * that layout first.
 */
package com.prirovio.Interfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovio.ads.parser.SplashController;
import com.prirovio.ads.AppState;
import com.prirovio.ads.AdConstants.AdFormat;
import com.prirovio.ads.AdConstants.AppKind;
import com.prirovio.ads.AdConstants.ConnectionState;
import com.prirovio.ads.AdConstants.LogLevel;
import com.prirovio.ads.AdConstants.SplashMode;
import com.prirovio.web.JsBridge;
import com.prirovio.install.AppUtils;
import com.prirovio.install.DownloadListener;
import com.prirovio.install.EventReporter;
import com.prirovio.install.IntentRunner;
import com.prirovio.install.SplashDownloadCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class Pandora_Display extends Activity {
	
	
	/**
	 * Counts progress-panel builds and the back presses after them: createProgressView raises it
	 * to 1, the first back press moves it to 2, and the second back press calls
	 * super.onBackPressed.
	 */
	public int downloadSplash = 0;
	/**
	 * Static, so it is shared with SplashWebViewClient and outlives this instance. When true, the
	 * back key may close a splash. It is set three seconds after a page starts if that page has
	 * not finished, and on a load error.
	 */
	public static Boolean Splash_free_toGoback = false;
	/**
	 * Static. It becomes true only when a page finishes without an error, which stops the delayed
	 * runnable in onPageStarted from enabling the back key.
	 */
	public static Boolean Splash_load_finished = false;
	/**
	 * Set once in DisplaySplash. onPageFinished subtracts it from the current time to get the load
	 * delay it logs.
	 */
	public long SplashfirstDisplayStartTime = 0;
	String identity = "";
	/**
	 * Static display density. Pixel sizes are divided by it before setTextSize, which takes scaled
	 * units: 64 px at density 3 gives about 21.3.
	 */
	static float density = 1.0f;
	/**
	 * Parsed from the intent extra. It selects the branch in onCreate, onPause and onBackPressed
	 * and is used as the tag of sent logs.
	 */
	AdFormat type;

	/**
	 * Decided in DisplayAppList from the network state. It selects the data list, the adapter, and
	 * which intent starter handles a click.
	 */
	Boolean Offline_List = true;
	/**
	 * Filled with one false per online entry when the list is built.
	 */
	ArrayList<Boolean> cancel = new ArrayList<Boolean>();
	/**
	 * Kept in a field so DownloadListener callbacks can refresh the rows. It is only assigned for
	 * the online list; the offline adapter is not stored.
	 */
	OnlineAdapter adapter;
	/**
	 * Root layout of the splash screen. createProgressView adds its overlay to it, so it must be
	 * non-null before form 1 arrives.
	 */
	RelativeLayout splash_base;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			// The DownloadListener callbacks post adapter refreshes through AppState.activity's
			// main looper, so this has to point at the live instance.
			AppState.activity = this;
			String typeExtra = getIntent().getStringExtra("activity_extera_adType");
			// finish() only schedules the close and does not return. With a missing extra, type
			// stays null and the switch below throws, which the catch logs.
			if(typeExtra == null)
				finish();
			try{
				// valueOf throws for any string that is not an exact AdFormat constant name; the
				// catch then closes the activity.
				type = AdFormat.valueOf(typeExtra);
			}catch (Exception e){finish();}
			// The flag is static, so a value left by an earlier splash instance is cleared before
			// this screen starts.
			Splash_free_toGoback = false;
			// Window features must be requested before any setContentView. Each display method
			// sets the content view only after its own request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			try {
			
				// Formats other than these three leave the activity with no content view.
				switch (type) {
				case Applist:
					DisplayAppList(type);
					break;
				case Endsplash:
					DisplaySplash(type);
					break;
				case Middlesplash:
					DisplaySplash(type);
					break;
				
				default:
					break;
				}
			} catch (Exception e) {
				// Failures while building either screen are only logged, and the activity stays
				// open.
				AppUtils.logDebug("error", e + ""); }
		}
	
	
	/**
	 * On API 21 and later this also removes the task from the recent-apps list; older versions
	 * only finish.
	 */
	private void exitApp() {	
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			finishAndRemoveTask();
		else
			finish();
		
	}
	/**
	 * Stored by Download_install_splash. The confirm button in cancelDialog calls cancelDownload
	 * on it.
	 */
	public SplashDownloadCallback downloadInstallSplash = null;
	/**
	 * Builds the promoted-app list: picks online or offline data, sizes everything from the
	 * shorter screen side, reports views, and wires row clicks to the matching intent starter.
	 */
	public void DisplayAppList(AdFormat type) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Layout direction is set from the English locale, which is left-to-right, so the RIGHT
		// and LEFT rules used in the rows keep their sides on right-to-left devices.
		// setLayoutDirection needs API 17.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			Configuration config = getResources().getConfiguration(); 
			config.setLayoutDirection(Locale.ENGLISH); 
			getResources().updateConfiguration(config,getResources().getDisplayMetrics()); 
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		density = this.getResources().getDisplayMetrics().density;
		

		 
		identity = AppState.identity;
		
		// Only a disconnected state selects the offline list; every other ConnectionState uses the
		// online list.
		if(AppUtils.getNetworkState() == ConnectionState.disconnect)
			Offline_List = true;
		else
			Offline_List = false;


		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		int Displaysize;
		
		// The shorter side scales the layout. On a 1080x1920 screen Displaysize is 1080, so the
		// divider and side padding are 4*1080/100 = 43 px.
		if(height > width)
			Displaysize = width;
		else
			Displaysize = height;
		
		
		RelativeLayout.LayoutParams f_prams =   new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		RelativeLayout Main_container = new RelativeLayout(this);
		LinearLayout wrapper = new LinearLayout(this);
		ListView Applist_adView = new ListView(this);
		
		
		Applist_adView.setLayoutParams(f_prams);
		wrapper.setBackgroundColor(Color.parseColor("#e5e5e5"));
		wrapper.setGravity(Gravity.CENTER);
		
		Main_container.setBackgroundColor(Color.parseColor("#e5e5e5"));
		Main_container.setGravity(Gravity.CENTER);
		
		Applist_adView.setBackgroundColor(Color.parseColor("#e5e5e5"));
		Applist_adView.setDivider(new ColorDrawable(Color.parseColor("#e5e5e5")));
		// The divider has the background colour, so rows look like separate cards with a 4% gap.
		Applist_adView.setDividerHeight(4*Displaysize/100);
		
		RelativeLayout.LayoutParams wrapper_prams =   new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		
	
		wrapper.setGravity(Gravity.CENTER);
		wrapper.setPadding(4*Displaysize/100, 10, 4*Displaysize/100, 30);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		
		wrapper_prams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		wrapper_prams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		wrapper.setLayoutParams(wrapper_prams);
		
		
		// Reads the theme's default list selector and applies it, so pressed rows get the standard
		// highlight.
		int[] attrs = new int[]{android.R.attr.listSelector};
		TypedArray ta = obtainStyledAttributes(null, attrs, android.R.attr.listViewStyle, 0);
		Drawable selector = ta.getDrawable(0);
		Applist_adView.setSelector(selector);
		
		getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
		
		// Placeholder shown when no list is displayed. Its default text covers the no-connection
		// case.
		TextView no_content = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams no_content_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		no_content.setGravity(Gravity.CENTER);
		no_content_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		no_content.setTextColor(Color.parseColor("#333333"));
		no_content.setTextSize( ((6*Displaysize/100) / density));
		no_content.setText("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید");
		
		// While offline with no offline entries, the text is replaced by a second message. An
		// online device with an empty online list keeps the first text.
		if(Offline_List)
		{
			if(AppState.offlineApps.size() < 1)
				no_content.setText("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.");
		}

		try {
			// If the font asset cannot be loaded, the error is logged and the default typeface
			// stays.
			no_content.setTypeface(Typeface.createFromAsset(getAssets(), "Font.ttf"));
		}catch (Exception e) {
			AppUtils.logError(" ", e);
		}
		
		no_content.setLayoutParams(no_content_layout);
		
	
		
		for(int i = 0; i< AppState.onlineApps.size(); i++ )
			cancel.add(false);
		
		
		// Three outcomes. Online with entries reports every view and shows the list. Offline with
		// entries reports offline views and shows the list. Otherwise the message is shown and a
		// log is sent: code 1020 when AppState.appListMissing is set, 1006 otherwise. An online
		// device with no online entries reaches the last case even if offline entries exist.
		if(Offline_List == false && AppState.onlineApps.size() != 0)
		{	
			sendOnlinedisplayallmessage();		
			wrapper.addView(Applist_adView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main_container.addView(wrapper);
		}
		else if (Offline_List && AppState.offlineApps.size() != 0)
		{
			storeOfflineDisplay();	
			
			wrapper.addView(Applist_adView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main_container.addView(wrapper);
		}
		else
		{
			Main_container.addView(no_content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if(AppState.appListMissing == true)
				EventReporter.sendLog(type.toString(),LogLevel.medium,"1020","PandoraDisplay","AppList does not exist",false);
			else
				EventReporter.sendLog(type.toString(),LogLevel.medium,"1006","PandoraDisplay","AppList is not ready",false);
		}
				
		// The adapter is attached in every case, including when the list was not added to the
		// layout. Construction errors are swallowed.
		if(Offline_List == false)
		{
			try{
				adapter = new OnlineAdapter(this);
				Applist_adView.setAdapter(adapter);}catch (Exception e) {}
		}
		else{ try{Applist_adView.setAdapter(new OfflineAdapter(this)); }catch (Exception e) {}}
			
		// The row position indexes the same AppState list the adapter reads, so data and clicks
		// stay aligned only while that list is not changed.
		Applist_adView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				try{
				
					if(Offline_List == false)
						start_Online_intent(position);
					else
						start_Offline_intent(position);
				}catch (Exception e) {AppUtils.logError(" ", e);}

			}
		});
		// Called after every child is attached, and after the window-feature requests above.
		setContentView(Main_container);
	}
	/**
	 * Validates that a splash of the requested kind is available, builds a WebView over a dimmed
	 * background with a spinner, and loads either the splash URL or its local html file. Any
	 * unavailable case logs and finishes early.
	 */
	private void DisplaySplash(AdFormat type)
	{
		// Becomes true once SplashController has loaded a splash in this call. It then forces the
		// remote URL below, whatever downloadState is.
		Boolean skip_check = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Offline, the SplashController identity is cleared before any splash is loaded.
		if(AppUtils.getNetworkState() == ConnectionState.disconnect)
			SplashController.setIdentity("");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SplashfirstDisplayStartTime = System.currentTimeMillis();

		// When end splashes are not skipped: an empty list logs code 1021 if the splash is missing
		// or not ready and then finishes; if neither flag is set it finishes silently. Otherwise
		// the splash is loaded and skip_check is set.
		if(AppState.skipEndSplash == false && type.toString().equals(AdFormat.Endsplash.toString()))
		{
			if(AppState.endSplashes.size() < 1 )
			{
				if(AppState.splashMissing == true)
					EventReporter.sendLog(this.type.toString(),LogLevel.medium,"1021","PandoraDisplay","Splash does not exist",false);
				else if(AppState.endSplashNotReady == true)
					EventReporter.sendLog(this.type.toString(),LogLevel.medium,"1021","PandoraDisplay","Splash is not ready, no end splash",false);
					
				finish();
				return;
			}
			
				SplashController.loadEndSplash(false);
				skip_check = true;
		}
		if(AppState.skipMiddleSplash == false && type.toString().equals(AdFormat.Middlesplash.toString()))
		{
			if(AppState.middleSplashes.size() < 1 )
			{
				if(AppState.splashMissing == true)
					EventReporter.sendLog(this.type.toString(),LogLevel.medium,"1021","PandoraDisplay","Splash does not exist",false);
				else if(AppState.middleSplashNotReady == true)
					EventReporter.sendLog(this.type.toString(),LogLevel.medium,"1021","PandoraDisplay","Splash is not ready, no Middle splash",false);
						
				finish();
				return;
			}

			SplashController.loadMiddleSplash(false);
			skip_check = true;
		}
			
		// A negative index means no splash was selected. Returning here also protects every
		// get(endSplashIndex) call below.
		if(AppState.endSplashIndex < 0 && type.toString().equals(AdFormat.Endsplash.toString()))
		{

			EventReporter.sendLog(this.type.toString(),LogLevel.medium,"1007","PandoraDisplay","Splash is not ready, no splash displayed",false);
			finish();
			return;
		}
		if(AppState.middleSplashIndex < 0 && type.toString().equals(AdFormat.Middlesplash.toString()))
		{
			EventReporter.sendLog(this.type.toString(),LogLevel.medium,"1007","PandoraDisplay","Splash is not ready, no splash displayed",false);
			finish();
			return;
		}
		// SplashWebViewClient reads currentSplash to decide which list and index describe the page
		// it is showing.
		AppState.currentSplash = type.toString();
		AppState.splashActivity = this;
		splash_base = new RelativeLayout(this);
		
		
		RelativeLayout.LayoutParams f_prams =   new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		splash_base.setLayoutParams(f_prams);
		// ARGB with alpha c0, about 75% opaque black, so the dimmed background shows through the
		// transparent WebView.
		splash_base.setBackgroundColor(Color.parseColor("#c0000000"));
		
		// Spinner of 100x100 px centred over the page. The web client shows it on page start and
		// hides it on finish or error.
		ProgressBar dialog = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		dialog.setIndeterminate(true);
		
		RelativeLayout.LayoutParams dialog_prams =   new RelativeLayout.LayoutParams(100,  100);
		dialog_prams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialog.setLayoutParams(dialog_prams);
		
		
		WebView Splash_web_view = new WebView(this);
		
		// Exposes JsBridge to page scripts as window.pandora. onPageFinished calls
		// window.pandora.processHTML through it.
		Splash_web_view.addJavascriptInterface(new JsBridge(this), "pandora");
		Splash_web_view.setWebViewClient(new SplashWebViewClient(dialog,Splash_web_view));
		
		RelativeLayout.LayoutParams Splash_web_view_prams =   new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		Splash_web_view_prams.addRule(RelativeLayout.CENTER_IN_PARENT);
		Splash_web_view_prams.setMargins(0, 0, 0, 0);
		Splash_web_view.setPadding(0, 0, 0, 0);
		WebSettings webSettings = Splash_web_view.getSettings();
		// JavaScript is required for the injected processHTML call and for the bridge.
		webSettings.setJavaScriptEnabled(true);
		Splash_web_view.setFocusable(false);
		Splash_web_view.setFocusableInTouchMode(false);
		Splash_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		// With no cache, each display fetches the page again.
		Splash_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		Splash_web_view.getSettings().setLoadWithOverviewMode(true);
		// Wide viewport together with overview mode scales the page to fit the screen width.
		Splash_web_view.getSettings().setUseWideViewPort(true);
		Splash_web_view.setBackgroundColor(Color.TRANSPARENT);
		// This style replaces the inset style set above. The html branches below set the inset
		// style again for their modes.
		Splash_web_view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		Splash_web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Hardware layer from API 19, software layer below it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			Splash_web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else
			Splash_web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Image splashes get no scrollbars at all. The html branches below instead make the view
		// take touch focus so the page can be scrolled and used.
		if(type.toString().equals(AdFormat.Endsplash.toString()) && AppState.endSplashes.get(AppState.endSplashIndex).mode == SplashMode.image)
		{
			Splash_web_view.setVerticalScrollBarEnabled(false);
			Splash_web_view.setHorizontalScrollBarEnabled(false);
			Splash_web_view.setScrollbarFadingEnabled(false);}
		
		if(type.toString().equals(AdFormat.Middlesplash.toString()) && AppState.middleSplashes.get(AppState.middleSplashIndex).mode == SplashMode.image)
		{
			Splash_web_view.setVerticalScrollBarEnabled(false);
			Splash_web_view.setHorizontalScrollBarEnabled(false);
			Splash_web_view.setScrollbarFadingEnabled(false);}
		
		if((type.toString().equals(AdFormat.Endsplash.toString()) &&   (AppState.endSplashes.get(AppState.endSplashIndex).mode == SplashMode.html_stay_in || AppState.endSplashes.get(AppState.endSplashIndex).mode == SplashMode.html_go_out)))
		{Splash_web_view.setFocusableInTouchMode(true);
		Splash_web_view.requestFocus(View.FOCUS_DOWN);
		Splash_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);}
		
		if((type.toString().equals(AdFormat.Middlesplash.toString()) && (AppState.middleSplashes.get(AppState.middleSplashIndex).mode == SplashMode.html_stay_in || AppState.middleSplashes.get(AppState.middleSplashIndex).mode == SplashMode.html_go_out)))
		{Splash_web_view.setFocusableInTouchMode(true);
		Splash_web_view.requestFocus(View.FOCUS_DOWN);
		Splash_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);}
		Splash_web_view.setLayoutParams(Splash_web_view_prams);


		splash_base.addView(Splash_web_view);
		splash_base.addView(dialog);
		setContentView(splash_base);
		
		// Cleared for each display so onPageFinished reports this view exactly once, even when the
		// page navigates further.
		if(AppState.currentSplash.equals(AdFormat.Endsplash.toString()))
			AppState.endSplashes.get(AppState.endSplashIndex).viewReported = false;
		else if(AppState.currentSplash.equals(AdFormat.Middlesplash.toString()))
			AppState.middleSplashes.get(AppState.middleSplashIndex).viewReported = false;
		
		// Which source loads. downloadState 0, or any case where SplashController ran, loads the
		// remote URL. downloadState -1 loads the local file. Any other value with skip_check false
		// loads nothing, so only the spinner is shown.
		if(type.toString().equals(AdFormat.Endsplash.toString()))
		{
			if(AppState.endSplashes.get(AppState.endSplashIndex).downloadState == 0 || skip_check)
			{
				EventReporter.reportViewStart(AppState.endSplashes.get(AppState.endSplashIndex).id,AdFormat.Endsplash);
				Splash_web_view.loadUrl(AppState.endSplashes.get(AppState.endSplashIndex).url);
			}
			else if(AppState.endSplashes.get(AppState.endSplashIndex).downloadState == -1)
			{
			    // Builds a file URL from the resolved path and appends ".html" unless it is
			    // already present. The check is case-insensitive, so "page.HTML" is not changed.
			    String path = "file://"+ AppState.resolveFilePath(AppState.endSplashes.get(AppState.endSplashIndex).fileName);
				if(!path.toLowerCase().endsWith(".html"))
					path +=".html";
				
				EventReporter.reportViewStart(AppState.endSplashes.get(AppState.endSplashIndex).id,AdFormat.Endsplash);
		        Splash_web_view.loadUrl(path);
			}
		}
		else if(type.toString().equals(AdFormat.Middlesplash.toString()))
		{
			if(AppState.middleSplashes.get(AppState.middleSplashIndex).downloadState == 0 || skip_check)
			{
				EventReporter.reportViewStart(AppState.middleSplashes.get(AppState.middleSplashIndex).id,AdFormat.Middlesplash);
				Splash_web_view.loadUrl(AppState.middleSplashes.get(AppState.middleSplashIndex).url);
			}
			else if(AppState.middleSplashes.get(AppState.middleSplashIndex).downloadState == -1)
			{
			    String path = "file://"+AppState.resolveFilePath(AppState.middleSplashes.get(AppState.middleSplashIndex).fileName);
				if(!path.toLowerCase().endsWith(".html"))
					path +=".html";
				EventReporter.reportViewStart(AppState.middleSplashes.get(AppState.middleSplashIndex).id,AdFormat.Middlesplash);
		        Splash_web_view.loadUrl(path);
			}
		}
		

	}
	
	/**
	 * Reports the click before launching. It passes -1 as the listener position because offline
	 * entries get no download listener.
	 */
	private void start_Offline_intent(int position) {
		storeOfflineclick(position);
		new IntentRunner().runIntent(AppState.offlineApps.get(position).intent, AppState.offlineApps.get(position).intentType, AppState.offlineApps.get(position).uuid , AdFormat.Applist, AppState.offlineApps.get(position).title,AppState.offlineApps.get(position).icon, -1,AppState.offlineApps.get(position).adId);
	}

	
	
	/**
	 * Reports the click, then launches the entry. Download-install entries first get a listener
	 * that moves the entry's state string through "1" started, "2" completed, "3" installed, "4"
	 * failed or "5" queued, and OnlineAdapter turns each state into row text and buttons.
	 */
	private void start_Online_intent(int position){
		
		sendOnlineclickmessage(position);
		
		int listener_position = -1;
		
		if(AppState.onlineApps.get(position).intentType.equals(AppKind.download_install.toString()))
		{
			DownloadListener mDownloadListener = new DownloadListener()
			{

				@Override
				public void onDownloadStarted() {
					
					// A late start callback does not move a completed download back to "1".
					if(!AppState.onlineApps.get(position).state.equals("2"))
						AppState.onlineApps.get(position).state = "1";
					
					 // Callbacks may arrive off the UI thread, so the refresh is posted to the
					 // main looper. An error, such as a null adapter, is logged.
					 new Handler(AppState.activity.getMainLooper()).post(new Runnable() {
					        @Override
					        public void run() {
					        	try{adapter.notifyDataSetChanged();}catch (Exception e) {
					        	    AppUtils.logError(" ", e);
								}
					         
					        }
					    });
				}

				@Override
				public void onDownloadCompleted() {
					AppState.onlineApps.get(position).state = "2";
					 new Handler(AppState.activity.getMainLooper()).post(new Runnable() {
					        @Override
					        public void run() {
								try{adapter.notifyDataSetChanged();}catch (Exception e) {
									AppUtils.logError(" ", e);
								}

					        }
					    });
				}

				@Override
				public void onDownloadFailed() {
					AppState.onlineApps.get(position).state = "4";
					new Handler(AppState.activity.getMainLooper()).post(new Runnable() {
					        @Override
					        public void run() {
					        	try{adapter.notifyDataSetChanged();}catch (Exception e) {AppUtils.logError(" ", e);}
					         
					        }
					    });
				}

				@Override
				public void onInstalled() {
					AppState.onlineApps.get(position).state = "3";
					new Handler(AppState.activity.getMainLooper()).post(new Runnable() {
					        @Override
					        public void run() {
					        	try{adapter.notifyDataSetChanged();}catch (Exception e) {AppUtils.logError(" ", e);}
					         
					        }
					    });
				}

				@Override
				public void onDownloadQueued()  {
					// Queued does not override completed or installed.
					if(!AppState.onlineApps.get(position).state.equals("2") && !AppState.onlineApps.get(position).state.equals("3"))
						AppState.onlineApps.get(position).state = "5";
					
					new Handler(AppState.activity.getMainLooper()).post(new Runnable() {
					        @Override
					        public void run() {
					        	try{adapter.notifyDataSetChanged();}catch (Exception e) {AppUtils.logError(" ", e);}
					         
					        }
					    });
				}

				
				
			};
			
			// Listeners are appended on every click. Its index, size minus one, is the slot just
			// added and is passed to runIntent; other intent types pass -1.
			AppState.installListeners.add(mDownloadListener);
			listener_position = AppState.installListeners.size()-1;
		}
		new IntentRunner().runIntent(AppState.onlineApps.get(position).intent, AppState.onlineApps.get(position).intentType, AppState.onlineApps.get(position).uuid , AdFormat.Applist, AppState.onlineApps.get(position).title,AppState.onlineApps.get(position).icon,listener_position,AppState.onlineApps.get(position).adId);
	
	}
	
	/**
	 * Reports the click under OnlineApplist, then calls the entry's click callback URL when it is
	 * non-empty.
	 */
	private void sendOnlineclickmessage(int index)
	{
		EventReporter.reportSplashClick(AppState.onlineApps.get(index).adId,AdFormat.OnlineApplist);
		
		if(AppState.onlineApps.get(index).clickCallbackUrl.equals("") == false)
			EventReporter.reportClickExchange(AppState.onlineApps.get(index).clickCallbackUrl);
	}
	
	private void  storeOfflineclick(int index) {

		EventReporter.reportSplashClick(AppState.offlineApps.get(index).adId,AdFormat.OfflineApplist);
		
	}
	
	/**
	 * One view report for each offline entry, sent once when the list is built.
	 */
	private void storeOfflineDisplay() {

		for(int i = 0; i < AppState.offlineApps.size(); i++)
			EventReporter.reportView(AppState.offlineApps.get(i).adId,AdFormat.OfflineApplist);
		
	}
	
	/**
	 * One event for the whole list, then one view report for each entry, plus its view callback
	 * URL when that is non-empty.
	 */
	private void sendOnlinedisplayallmessage() {
		EventReporter.sendEvent("null",AdFormat.Applist,"AppList is now on display.");

		
		for(int i = 0; i < AppState.onlineApps.size();i++)
		{
			EventReporter.reportView(AppState.onlineApps.get(i).adId,AdFormat.OnlineApplist);
		if(AppState.onlineApps.get(i).viewCallbackUrl.equals("") == false)
			EventReporter.reportClickExchange(AppState.onlineApps.get(i).viewCallbackUrl);
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		switch (type) {
		case Applist:
			break;
		case Endsplash:
			break;
		case Middlesplash:
				break;
		default:
			break;
		}
	}

	/**
	 * The list and videoList close normally. A splash closes only while Splash_free_toGoback is
	 * true, which is while a page is still loading after three seconds or after a load error, and
	 * then logs 1004. Once a page has finished, the back key alone does not close the splash.
	 */
	@Override
	public void onBackPressed() {
		switch (type) {
		case Applist:
			super.onBackPressed();
			break;
		case Endsplash:
			if(Splash_free_toGoback == true)
			{
				EventReporter.sendLog(type.toString(),LogLevel.medium,"1004","PandoraDisplay","End Splash Closed with a back, because it didn't load fast enough",false);
				super.onBackPressed();
			}
			
			break;
		case Middlesplash:
			if(Splash_free_toGoback == true)
			{
				EventReporter.sendLog(type.toString(),LogLevel.medium,"1004","PandoraDisplay","Middle Splash Closed with a back, because it didn't load fast enough",false);
				super.onBackPressed();
			}
			break;
		case videoList:
			super.onBackPressed();
			break;
			
		default:
			break;
		}
		
		// Requires two presses after the progress panel appears: the first moves the counter from
		// 1 to 2, and the second closes the activity.
		if(downloadSplash == 1)
		{
			downloadSplash++;
		}
		else if(downloadSplash == 2)
			super.onBackPressed();

	}
	
	/**
	 * Form codes: 1 builds the progress panel, 2 and 3 update it, and 4 and 5 finish the activity;
	 * any other value only stores the callback. onProgress uses views created by form 1, so form 1
	 * must come first.
	 */
	public void Download_install_splash(int form , int percent , int cancel,SplashDownloadCallback downloadInstallSplash,long downloaded , long size){
		this.downloadInstallSplash =  downloadInstallSplash;
		
		switch(form)
		{
		case 1:
			createProgressView();
			break;
		case 2:
		case 3: 
			onProgress(percent,downloaded,size);
			break;
		case 4:
			onfinish_fail_cancel();
			break;
		case 5:
			onfinish_fail_cancel(); 
			break;
		}
		
	}

	private void onfinish_fail_cancel() {
		finish();

	}

	/**
	 * The progress bar and the two text views are created by createProgressView and updated by
	 * onProgress.
	 */
	ProgressBar bar;
	TextView percent_txt;
	TextView weight_txt;
	/**
	 * Set in createProgressView. cancelDialog also uses it, so that dialog's title size depends on
	 * the panel having been built.
	 */
	float textsize = 0;
	int btn_padding = 1;
	float button_textsize = 0;
	RelativeLayout progressLayout = null;		
	/**
	 * Builds the download overlay from the longer screen side. On 1080x1920 at density 3, the text
	 * size is (3*1920/100)/3 = 57/3 = 19 and the button padding is round(38/3) = 13.
	 */
	private void createProgressView() {
	 downloadSplash++;
		
		int widthSize;
		int heightSize;
		density = this.getResources().getDisplayMetrics().density;
		
		widthSize = this.getResources().getDisplayMetrics().widthPixels;
		heightSize = this.getResources().getDisplayMetrics().heightPixels;
		int temp;
		
		// Swaps the values so heightSize always holds the longer side, which keeps sizes the same
		// in both orientations.
		if(heightSize < widthSize)
		{
			temp = widthSize;
			widthSize = heightSize;
			heightSize = temp;
		}
		
		textsize = ((3*heightSize /100) / density);
		button_textsize = ((3*heightSize /100) / density);
		btn_padding = Math.round((2*heightSize /100) / density);
		
		
		GradientDrawable cancel_button_gd = new GradientDrawable();
		cancel_button_gd.setColor(0x80000000); // Changes this drawbale to use a single color instead of a gradient
		cancel_button_gd.setCornerRadius(5);
		cancel_button_gd.setStroke(1, Color.BLACK); 
		
		
		progressLayout = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams progress_layout =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT);
		progress_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressLayout.setBackgroundColor(Color.parseColor("#D0000000"));
		progressLayout.setLayoutParams(progress_layout);
		
	 bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		
     // RelativeLayout rules refer to views by id, so the bar needs one for the BELOW and ABOVE
     // rules on the text views.
     bar.setId(1);
    RelativeLayout.LayoutParams bar_layout =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
    bar_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
    bar_layout.setMargins(10, 10, 40, 40);
	bar.setLayoutParams(bar_layout);
	
	TextView textview = new TextView(getApplicationContext());
	textview.setText("در حال دانلود ..."); 
	
	RelativeLayout.LayoutParams text_one_layout =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
	text_one_layout.addRule(RelativeLayout.BELOW, bar.getId());
	text_one_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
	textview.setTextColor(Color.parseColor("#FFFFFF"));
	textview.setTextSize( textsize);
	text_one_layout.setMargins(10, 40, 40, 10);
	textview.setLayoutParams(text_one_layout);
	
	weight_txt = new TextView(getApplicationContext());
	// Starts at zero; onProgress replaces the text on the first update.
	weight_txt.setText(String.format("%d KB/ %d KB", 0,0)); 
	
	RelativeLayout.LayoutParams weight_layout =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
	weight_layout.addRule(RelativeLayout.ABOVE, bar.getId());
	weight_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	weight_txt.setTextColor(Color.parseColor("#FFFFFF"));
	weight_txt.setTextSize( textsize);
	weight_layout .setMargins(20, 20, 20, 20);
	weight_txt.setLayoutParams(weight_layout);
	
	percent_txt = new TextView(getApplicationContext());
	percent_txt.setText(String.format("%d", 0) + "%"); 
	
	
	RelativeLayout.LayoutParams per_layout =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
	per_layout.addRule(RelativeLayout.ABOVE, bar.getId());
	per_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	percent_txt.setTextColor(Color.parseColor("#FFFFFF"));
	percent_txt.setTextSize( textsize);
	per_layout .setMargins(20, 20, 20, 20);
	percent_txt.setLayoutParams(per_layout);
	

	
	LinearLayout btn_wrapper = new LinearLayout(getApplicationContext());
	RelativeLayout.LayoutParams btn_wrapper_layout =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
	btn_wrapper_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	btn_wrapper.setGravity(Gravity.CENTER);
	btn_wrapper.setLayoutParams(btn_wrapper_layout);
	
	
	Button bg_btn = new Button(getApplicationContext());

	
	 RelativeLayout.LayoutParams bg_btn_layout =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
	 bg_btn_layout.setMargins(5, 5, 10, 10);
	 bg_btn_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	 
	 bg_btn.setBackgroundDrawable(cancel_button_gd);
	 bg_btn.setTextColor(Color.parseColor("#ffffff"));
	bg_btn.setText("دانلود در پس زمینه");
	bg_btn.setTextSize(button_textsize);
	bg_btn.setTypeface(null,Typeface.BOLD);
	bg_btn.setPadding(btn_padding, btn_padding, btn_padding, btn_padding);
	bg_btn.setGravity(Gravity.CENTER);
	bg_btn.setLayoutParams(bg_btn_layout);
	// This button only closes the activity. It does not call the download callback.
	bg_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	
	Button cancel = new Button(getApplicationContext());
	
	
	cancel.setBackgroundColor(Color.parseColor("#80000000"));
	cancel.setTextColor(Color.parseColor("#80ffffff"));
	
	RelativeLayout.LayoutParams cancel_layout =   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
	 cancel_layout.setMargins(10, 5, 5, 10);
	 cancel_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	 cancel_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	cancel.setText("X");
	cancel.setLayoutParams(cancel_layout);
	cancel.setGravity(Gravity.CENTER);

	// The X button opens a confirmation dialog instead of cancelling at once.
	cancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cancelDialog();
		}
	});
	btn_wrapper.addView(bg_btn);
	
	progressLayout.addView(bar);
	progressLayout.addView(btn_wrapper);
	progressLayout.addView(percent_txt);
	progressLayout.addView(weight_txt);
	progressLayout.addView(cancel);
	progressLayout.addView(textview);
	
	// The overlay is stacked on top of the splash WebView in the same root layout.
	splash_base.addView(progressLayout);
	setContentView(splash_base);
	
	}
	
	/**
	 * Asks for confirmation. The positive button calls cancelDownload on the stored callback, and
	 * any exception, including a null callback, is swallowed. The negative button only closes the
	 * activity.
	 */
	public void cancelDialog(){
		
		GradientDrawable cancel_button_gd = new GradientDrawable();
		cancel_button_gd.setColor(0xFFEAEBD9); // Changes this drawbale to use a single color instead of a gradient
		 cancel_button_gd.setCornerRadius(5);
		 cancel_button_gd.setStroke(1, Color.BLACK); 


	AlertDialog.Builder mBuilder = new AlertDialog.Builder(Pandora_Display.this);
	
	String message = "آیا تمایل به خروج دارید؟";
	
	 LinearLayout wrapper =  new LinearLayout(this);
	 LinearLayout.LayoutParams wrapper_layout =   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
	 wrapper.setOrientation(LinearLayout.VERTICAL);
	 wrapper.setBackgroundColor(Color.parseColor("#074755"));
	 wrapper.setLayoutParams(wrapper_layout);
	 wrapper.setGravity(Gravity.CLIP_VERTICAL);
	 wrapper.setPadding(2, 2, 2, 2);
	 
	 TextView dialog_title = new TextView(this);

	 dialog_title.setText(message);
	 dialog_title.setPadding(40, 40, 40, 40);
	 dialog_title.setGravity(Gravity.CENTER);
	 dialog_title.setTextSize(textsize);
		
	 mBuilder.setView(wrapper);
	 	
	 mBuilder.setTitle(message);
	 // The custom title view replaces the plain title set on the line above.
	 mBuilder.setCustomTitle(dialog_title);
	 mBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
		   
                       
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                    	    try{downloadInstallSplash.cancelDownload();}catch (Exception e) {}
                       }
                   })
          .setNegativeButton("ادامه دانلود در پس زمینه ", new DialogInterface.OnClickListener() {             
                       public void onClick(DialogInterface dialog, int id) {
                    	   
                    	   finish();
                       }
                   });
	 mBuilder.show();
	}
		
	/**
	 * A horizontal ProgressBar defaults to a maximum of 100, so the percent maps directly. Byte
	 * counts are divided by 1000 with integer division: 2,560,000 of 10,000,000 shows "2560 KB/
	 * 10000 KB".
	 */
	private void onProgress(int per,long down,long size)
	{
		bar.setProgress(per);
		percent_txt.setText(String.format("%d", per) + "%");
		down = down/1000;
		size = size/1000;
		weight_txt.setText(String.format("%d KB/ %d KB", down,size));
	}

	/**
	 * Tracks page loading for the splash. It drives the shared back-key flags, toggles the
	 * spinner, sends outbound links away in html_go_out mode, and reports the view once per
	 * display.
	 */
	final class SplashWebViewClient extends WebViewClient {

		ProgressBar spinner;
		WebView webView;
		/**
		 * Cleared by onReceivedError so a later onPageFinished skips reporting. It is reset to
		 * true on every page start.
		 */
		private boolean pageOk = true;
		
		  public SplashWebViewClient(ProgressBar spinner, WebView webView) {
			  this.spinner = spinner;
		      this.webView = webView;
		  }
		

		/**
		 * In html_go_out mode any link opens in an external ACTION_VIEW handler and the splash
		 * closes. The mode is read from AppState's current splash, not from this client.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			 AppUtils.logDebug("webview_report", "shouldOverrideUrlLoading");
			
			if(AppState.currentSplash.equals(AdFormat.Endsplash.toString()) && AppState.endSplashes.get(AppState.endSplashIndex).mode == SplashMode.html_go_out)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
				startActivity(intent);
				finish();
				return true;
			}
			else if(AppState.currentSplash.equals(AdFormat.Middlesplash.toString()) && AppState.middleSplashes.get(AppState.middleSplashIndex).mode == SplashMode.html_go_out)
			{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
					startActivity(intent);
					finish();
					return true;
			}
			// A link leaves the ad's own page, so the page it opens gets no "pandora" bridge. The link
			// is loaded here, so true keeps the WebView from loading it a second time.
			try
			{
				view.removeJavascriptInterface("pandora");
				view.loadUrl(url);
			}
			catch (Exception e) {
				AppUtils.logError(" ", e);
			}
			return true;
		}
		
		@Override
		public void  onPageStarted (WebView view, String url, Bitmap favicon) {
			try
			{
				AppUtils.logDebug("webview_report", "onPageStarted");
				Splash_free_toGoback = false;
				Splash_load_finished = false;
				// allow closing with back if the page is still loading after 3 seconds
				new Handler().postDelayed(new Runnable(){
					public void run() {
						if(Splash_load_finished  == false)
						{
							Splash_free_toGoback = true;
						}
						
					}
					}, 3000);
				 pageOk = true;
				 
				spinner.setVisibility(View.VISIBLE);
		          super.onPageStarted(view, url,favicon);
			}catch (Exception e) {
				AppUtils.logError(" ", e);
			}
	    }
		
		@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			try
			{
	       Splash_load_finished = false;
	       Splash_free_toGoback = true;
	      spinner.setVisibility(View.INVISIBLE);
	      view.setVisibility(View.GONE);
	      pageOk = false;

	      EventReporter.sendLog(type.toString(),LogLevel.medium,"1005","PandoraDisplay","An error occurred while loading splash in webview.",true);
	      finish();
			}catch (Exception e) {
				AppUtils.logError(" ", e);
			}
	      super.onReceivedError(view, errorCode, description, failingUrl);
	    }
	
		@JavascriptInterface 
		public final void onPageFinished(WebView view, String url) {
			try
			{
			AppUtils.logDebug("url hunting", url);
			AppUtils.logDebug("webview_report", "onPageFinished");
	      spinner.setVisibility(View.INVISIBLE);
	      
	      webView.loadUrl("javascript:window.pandora.processHTML(document.getElementsByTagName('html')[0].textContent);");
	        if (url.equals("about:blank")) {
	        	return;
	        }

	        // After a successful load the back key is locked again and the view becomes visible.
	        // Only the first finish per display reports. Image splashes also send reportView,
	        // while html modes do not. The view track URL is called when non-empty. Example:
	        // started at 10,000 ms and finished at 12,350 ms gives 2350 > 1000, so delay log 1019
	        // is sent.
	        if (pageOk) {
	        	Splash_load_finished = true;
	        	Splash_free_toGoback = false;
	        	long SplashfirstDisplayEndTime =System.currentTimeMillis();
	            long Splash_display_time = SplashfirstDisplayEndTime - SplashfirstDisplayStartTime;

	            view.setVisibility(View.VISIBLE);
	            if(AppState.currentSplash.equals(AdFormat.Endsplash.toString()))
	            {
	            	if(AppState.endSplashes.get(AppState.endSplashIndex).viewReported == false)
	            	{	
	                	AppState.endSplashes.get(AppState.endSplashIndex).viewReported = true;
	                	if(AppState.endSplashes.get(AppState.endSplashIndex).mode == SplashMode.image)
	            			EventReporter.reportView(AppState.endSplashes.get(AppState.endSplashIndex).id,AdFormat.Endsplash);
	                	
	                	if(AppState.endSplashes.get(AppState.endSplashIndex).viewTrackUrl.equals("") == false)
							EventReporter.reportClickExchange(AppState.endSplashes.get(AppState.endSplashIndex).viewTrackUrl);

	            	
	            		if(Splash_display_time > 1000)
	            			EventReporter.sendLog(AdFormat.Endsplash.toString(),LogLevel.medium,"1019","Pandora Display","Splash loading delay in millisecs "+Splash_display_time,false);
	            	
	            	}
	            }
	            else if(AppState.currentSplash.equals(AdFormat.Middlesplash.toString()))
	            {
	            	if(AppState.middleSplashes.get(AppState.middleSplashIndex).viewReported == false)
	            	{
						AppState.middleSplashes.get(AppState.middleSplashIndex).viewReported = true;
							if(AppState.middleSplashes.get(AppState.middleSplashIndex).mode ==  SplashMode.image)
							EventReporter.reportView(AppState.middleSplashes.get(AppState.middleSplashIndex).id,AdFormat.Middlesplash);
							
						 if(AppState.middleSplashes.get(AppState.middleSplashIndex).viewTrackUrl.equals("") == false)
							EventReporter.reportClickExchange(AppState.middleSplashes.get(AppState.middleSplashIndex).viewTrackUrl);
						
	            		if(Splash_display_time > 1000)
	        				EventReporter.sendLog(AdFormat.Middlesplash.toString(),LogLevel.medium,"1019","Pandora Display","Splash loading delay in millisecs "+Splash_display_time,false);
	            	}
	            }
	        }
	        
	        
	        }catch (Exception e) {
				AppUtils.logError(" ", e);
			}
		}

	}
	
	/**
	 * List adapter whose count and rows come from AppState.onlineApps rather than ArrayAdapter's
	 * own items. getView builds a new row on every call and does not reuse the recycled row.
	 */
	public class OnlineAdapter extends ArrayAdapter<String> {
		Context context;

		
		public OnlineAdapter(Context context) {

			super(context,  android.R.layout.simple_list_item_1);

			
			this.context = context;
		
		}

		@Override
		public int getCount() {
			return AppState.onlineApps.size();
		}

		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			

			// Example on 1080x1920: width 1060 and height 1900 give size 1060, so text_size is
			// 1060 and the row is 353 px high. The text column is 1060-353-7 = 700 px wide, and
			// the title text is 5*1060/100 = 53, divided by density 3, about 17.7.
			int width = getResources().getDisplayMetrics().widthPixels - 20;
			int height = getResources().getDisplayMetrics().heightPixels - 20;
			
			int size;
			
			if(width < height)
				size = width;
			else
				size = height;
			
			// text_size keeps the shorter screen side, size becomes the row height
			int text_size =  size;
			size/=3;
			LinearLayout wrapper = new LinearLayout(context);
			wrapper.setOrientation(LinearLayout.HORIZONTAL);
	
			wrapper.setHorizontalGravity(Gravity.CENTER);
			wrapper.setVerticalGravity(Gravity.CENTER_VERTICAL);
			wrapper.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, size));
			
			wrapper.setBackgroundColor(Color.parseColor("#ffffff"));

			try
			{
				
				LinearLayout text_container = new LinearLayout(context);
				text_container.setOrientation(LinearLayout.VERTICAL);
				text_container.setVerticalGravity(Gravity.TOP);
				text_container.setHorizontalGravity(Gravity.RIGHT);
				RelativeLayout.LayoutParams text_container_layout = new RelativeLayout.LayoutParams(width-size-(2*size/100), size);
				text_container.setPadding(0, (1*size/100), 0,0 );
				text_container.setLayoutParams(text_container_layout);
				text_container_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				text_container.setBackgroundColor(Color.TRANSPARENT);
				
				RelativeLayout.LayoutParams itemTitle_layout = new RelativeLayout.LayoutParams(width-size-(2*size/100), RelativeLayout.LayoutParams.WRAP_CONTENT);
				TextView itemTitle = new TextView(getApplicationContext());
				itemTitle.setGravity(Gravity.RIGHT);
				itemTitle.setTextSize( (text_size*5/100 / density));
				itemTitle.setTextColor(Color.parseColor("#333333"));
				itemTitle.setLayoutParams(itemTitle_layout);
				itemTitle.setSingleLine(false);
				itemTitle.setBackgroundColor(Color.TRANSPARENT);
				
				RelativeLayout.LayoutParams itemDescription_layout = new RelativeLayout.LayoutParams(width-size-(20*size/100), RelativeLayout.LayoutParams.WRAP_CONTENT);
				TextView itemDescription = new TextView(getApplicationContext());
				itemDescription.setGravity(Gravity.RIGHT);
				itemDescription.setTextSize( (text_size*4/100  / density));
				itemDescription.setSingleLine(false);
				itemDescription.setLayoutParams(itemDescription_layout);
				itemDescription.setTextColor(Color.parseColor("#8c8c8c"));
				itemDescription.setBackgroundColor(Color.TRANSPARENT);
				
				try {
					Typeface tf = Typeface.createFromAsset(getAssets(), "Font.ttf");
					itemTitle.setTypeface(tf);
					itemDescription.setTypeface(tf);
				}
				catch (Exception e) {
					AppUtils.logError(" ", e);
				}
				
				RelativeLayout itemDetails = new RelativeLayout(context);
				itemDetails.setLayoutParams(new RelativeLayout.LayoutParams(width-size-(2*size/100), size));
				itemDetails.setBackgroundColor(Color.TRANSPARENT);
				itemDetails.setPadding(2*size/100, 2*size/100, 2*size/100, 6*size/100);
				
				itemTitle.setText(AppState.onlineApps.get(position).title);
				String desc = AppState.onlineApps.get(position).message;
				
				// For download-install entries, states "1" to "4" replace the message with a
				// status text. States "0" and "5" keep the entry's message.
				if(AppState.onlineApps.get(position).intentType.equals(AppKind.download_install.toString()))
				{
					if(AppState.onlineApps.get(position).state.equals("1"))
						desc = "در حال دانلود ...";
					else if(AppState.onlineApps.get(position).state.equals("2"))
						desc = "دانلود تکمیل شد.";
					else if(AppState.onlineApps.get(position).state.equals("3"))
						desc = "نصب شد.";
					else if(AppState.onlineApps.get(position).state.equals("4"))
						desc = "دانلود با مشکل مواجه شد.";
				}
					
				itemDescription.setText(desc);
				
				text_container.addView(itemTitle);
				text_container.addView(itemDescription);
				itemDetails.addView(text_container);
				
				// Poster or button box: on a 353 px row, 313-14 = 299 px wide and 104-14 = 90 px
				// high.
				RelativeLayout.LayoutParams poster_layout = new RelativeLayout.LayoutParams((8*size/9)-(4*size/100) , (8*size/27) -(4*size/100));
				poster_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				poster_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				poster_layout.setMargins(2*text_size/100, 0, 0, 0);
				// A clickable poster image is shown for ordinary entries, or for download entries
				// still in state "0". Otherwise a button takes its place.
				if(!AppState.onlineApps.get(position).intentType.equals(AppKind.download_install.toString()) || AppState.onlineApps.get(position).state.equals("0"))
				{
					ImageView poster = new ImageView(context);
					poster.setLayoutParams(poster_layout);
					Picasso.with(Pandora_Display.this).load(AppState.onlineApps.get(position).imageUrl).into(poster);
					
					// The poster consumes its own taps, so it starts the intent directly with the
					// position stored in its tag.
					poster.setClickable(true);
					poster.setTag(position);
					
					
					poster.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(Offline_List == false)
								start_Online_intent((int) v.getTag());
							else
								start_Offline_intent((int) v.getTag());
							
						}
					});

					itemDetails.addView(poster);
				}
				else
				{
					String txt = "";
					
					Button apk_btn = new Button(getApplicationContext());
					
					// The button is hidden while a download is running or queued. It gets a label
					// for completed, installed or failed. Clicking after a failure calls
					// start_Online_intent again, which registers another listener.
					if(AppState.onlineApps.get(position).state.equals("1") || AppState.onlineApps.get(position).state.equals("5"))
					       apk_btn.setVisibility(View.INVISIBLE);
					else
						apk_btn.setVisibility(View.VISIBLE);
					
					if(AppState.onlineApps.get(position).state.equals("2"))
						txt = "نصب";
					else if(AppState.onlineApps.get(position).state.equals("3"))
						txt = "اجرا";
					else if(AppState.onlineApps.get(position).state.equals("4"))
						txt = "تلاش مجدد";
					
					apk_btn.setLayoutParams(poster_layout);
					apk_btn.setBackgroundColor(Color.parseColor("#e5e5e5"));
					apk_btn.setText(txt);
					apk_btn.setGravity(Gravity.CENTER);
					apk_btn.setTextSize((text_size*4/100) / density);
					apk_btn.setTextColor(Color.parseColor("#333333"));
					apk_btn.setPadding(1*text_size/100, 1*text_size/100, 1*text_size/100, 1*text_size/100);
					
					
					
					try {apk_btn.setTypeface(Typeface.createFromAsset(getAssets(), "Font.ttf"));}catch (Exception e) {AppUtils.logError(" ", e);}
					// A focusable button inside a list row stops the ListView from delivering item
					// clicks, so focus is turned off here.
					apk_btn.setFocusable(false);
					apk_btn.setClickable(true);
					apk_btn.setTag(position);
					
						
						apk_btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(Offline_List == false)
									start_Online_intent((int) v.getTag());
								else
									start_Offline_intent((int) v.getTag());
							}
						});
					
					itemDetails.addView(apk_btn);
				}

				
				wrapper.addView(itemDetails);

				RelativeLayout.LayoutParams icon_layout = new RelativeLayout.LayoutParams(size -(2*text_size/100), size-(2*text_size/100));
				icon_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				icon_layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				
				ImageView icon = new ImageView(getApplicationContext());
				icon.setPadding(2*text_size/100, 2*text_size/100, 5*text_size/100, 2*text_size/100);
				icon.setLayoutParams(icon_layout);
			
				// Placeholder image shown until Picasso replaces it with the loaded icon.
				icon.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
				
				Picasso.with(Pandora_Display.this).load(AppState.onlineApps.get(position).icon).into(icon);
				
				wrapper.addView(icon);

				// Rows in states "1", "2", "4" and "5" get a translucent dark background and
				// darker description text.
				if(AppState.onlineApps.get(position).intentType.equals(AppKind.download_install.toString()))
				{
					if(AppState.onlineApps.get(position).state.equals("1") ||
						AppState.onlineApps.get(position).state.equals("2") ||
						AppState.onlineApps.get(position).state.equals("5") ||
						AppState.onlineApps.get(position).state.equals("4"))
					{
						wrapper.setBackgroundColor(Color.parseColor("#80000000"));
						itemDescription.setTextColor(Color.parseColor("#333333"));
					}
				}

			}
			catch(Exception e)
			{
				AppUtils.logError(" ", e);
			} 

			return wrapper;
		}

	}
	
	/**
	 * Same row geometry as OnlineAdapter, built from AppState.offlineApps. There are no download
	 * states, and the banner has no click handler, so taps reach the list's item listener.
	 */
	public class OfflineAdapter extends ArrayAdapter<String> {
		Context context;

		 
		public OfflineAdapter(Context context) {

			super(context,  android.R.layout.simple_list_item_1);

			
			this.context = context;
		
		}

		@Override
		public int getCount() {
			return AppState.offlineApps.size();
		}

		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			

			int width = getResources().getDisplayMetrics().widthPixels - 20;
			int height = getResources().getDisplayMetrics().heightPixels - 20;
			
			int size;
			
			if(width < height)
				size = width;
			else
				size = height;
			
			// text_size keeps the shorter screen side, size becomes the row height
			int text_size =  size;
			size/=3;
			LinearLayout wrapper = new LinearLayout(context);
			wrapper.setOrientation(LinearLayout.HORIZONTAL);
	
			wrapper.setHorizontalGravity(Gravity.CENTER);
			wrapper.setVerticalGravity(Gravity.CENTER_VERTICAL);
			wrapper.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, size));
			wrapper.setBackgroundColor(Color.parseColor("#ffffff"));

			RelativeLayout itemDetails = new RelativeLayout(context);
			itemDetails.setLayoutParams(new RelativeLayout.LayoutParams(width-size-(2*size/100), size));
			itemDetails.setBackgroundColor(Color.parseColor("#ffffff"));
			itemDetails.setPadding(2*size/100, 2*size/100, 2*size/100, 6*size/100);
				
			LinearLayout text_container = new LinearLayout(context);
			text_container.setOrientation(LinearLayout.VERTICAL);
			text_container.setVerticalGravity(Gravity.TOP);
			text_container.setHorizontalGravity(Gravity.RIGHT);
			RelativeLayout.LayoutParams text_container_layout = new RelativeLayout.LayoutParams(width-size-(2*size/100), size);
			text_container.setPadding(0, (1*size/100), 0,0 );
			text_container.setLayoutParams(text_container_layout);
			text_container_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			text_container_layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			text_container.setBackgroundColor(Color.parseColor("#ffffff"));
				
			RelativeLayout.LayoutParams itemTitle_layout = new RelativeLayout.LayoutParams(width-size-(2*size/100), RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView itemTitle = new TextView(getApplicationContext());

			itemTitle.setGravity(Gravity.RIGHT);
			itemTitle.setTextSize( (text_size*5/100 / density));
			itemTitle.setTextColor(Color.parseColor("#333333"));
			itemTitle.setLayoutParams(itemTitle_layout);
			itemTitle.setSingleLine(false);
				
			RelativeLayout.LayoutParams itemDescription_layout = new RelativeLayout.LayoutParams(width-size-(20*size/100), RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView itemDescription = new TextView(getApplicationContext());
			itemDescription.setGravity(Gravity.RIGHT);
			itemDescription.setTextSize( (text_size*4/100  / density));
			itemDescription.setSingleLine(false);
			itemDescription.setLayoutParams(itemDescription_layout);
			itemDescription.setTextColor(Color.parseColor("#8c8c8c"));
				
			try {
				Typeface tf = Typeface.createFromAsset(getAssets(), "Font.ttf");
				itemTitle.setTypeface(tf);
				itemDescription.setTypeface(tf);
			}
			catch (Exception e) {
				AppUtils.logError(" ", e);
			}
				
			itemTitle.setText(AppState.offlineApps.get(position).title);
			itemDescription.setText(AppState.offlineApps.get(position).message);
				
			text_container.addView(itemTitle);
			text_container.addView(itemDescription);
			itemDetails.addView(text_container);

			RelativeLayout.LayoutParams banner_layout = new RelativeLayout.LayoutParams((8*size/9)-(4*size/100) , (8*size/27) -(4*size/100));
			banner_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			banner_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				

			ImageView banner = new ImageView(context);
			banner.setLayoutParams(banner_layout);
			Picasso.with(Pandora_Display.this).load(AppState.offlineApps.get(position).imageUrl).into(banner);
			itemDetails.addView(banner);
				
			RelativeLayout.LayoutParams icon_layout = new RelativeLayout.LayoutParams(size -(2*text_size/100), size-(2*text_size/100));
			icon_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			icon_layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				
			ImageView icon = new ImageView(getApplicationContext());
			icon.setPadding(2*text_size/100, 2*text_size/100, 5*text_size/100, 2*text_size/100);
			icon.setLayoutParams(icon_layout);
			
			icon.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
				
			Picasso.with(Pandora_Display.this).load(AppState.offlineApps.get(position).icon).into(icon);
				
				
			wrapper.addView(itemDetails);
			wrapper.addView(icon);

			return wrapper;
		}
	}

}
