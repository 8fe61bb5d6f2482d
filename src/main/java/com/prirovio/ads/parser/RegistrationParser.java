/*
 * Reads a registration response into AppState and AppState.adSettings, and returns the server's
 * error message, or "" when there is none. Each field has its own try block, so a missing or
 * malformed value sets only that field's fallback. The splash, banner and app-list codes each set
 * a matching enabled flag, with 0 meaning disabled, and each block then sets its parsed flag.
 * Invalid JSON skips all fields and reports a critical event through EventReporter.
 */
package com.prirovio.ads.parser;

import com.prirovio.ads.AdConstants;
import com.prirovio.ads.AppState;
import com.prirovio.ads.PrefStore;
import com.prirovio.install.EventReporter;

import org.json.JSONObject;

public class RegistrationParser 
{
	/**
	 * A null result throws NullPointerException at the first equals. An empty or "[]" response
	 * returns "" without touching AppState or storage.
	 */
	public static String parseRegistration(String result)
	{				
		String errorMessage = "";

		if(result.equals("") || result.equals("[]"))
		{			
			return "";			
		}	
		else
		{			
			try
			{			
				if(result != null)
				{

					// Parse Json Objects
					JSONObject main = new JSONObject(result);
					String temp = "";

					try
					{
						temp = main.getString(AdConstants.KEY_ERROR_MESSAGE);
						if(!temp.equals(""))
						{
							errorMessage = temp;
						}
					}
					catch(Exception error)
					{
						errorMessage = "";
					}

					// Saved on every response that parses as JSON, so a response without a message
					// clears the stored one.
					new PrefStore(AdConstants.PREF_ERROR_MESSAGE).save(errorMessage);

					temp = "";

					try
					{
						temp = main.getString(AdConstants.KEY_SPLASH_CODE);

						if(!temp.equals(""))
						{

							AppState.splashCode = Integer.parseInt(temp);

							// Example: "3" sets splashCode to 3 and splashEnabled to true, while
							// "0" disables the splash. An empty value leaves all three splash
							// fields unchanged.
							if(AppState.splashCode == 0)
							{
								AppState.splashEnabled = false;
							}
							else
							{
								AppState.splashEnabled = true;

							}

							try
							{
								AppState.adSettings.Splash_Code = AppState.splashCode;
							}
							catch (Exception e)
							{
								AppState.adSettings.Splash_Code = -1;
							}
						}
					}
					catch(Exception error)
					{
						AppState.splashEnabled  = false;
						AppState.splashCode = 0;

						AppState.adSettings.Splash_Code = -1;
					}

					AppState.splashParsed = true;

					temp = "";

					try
					{
						// There is no empty check here: an empty or non-numeric value throws and
						// takes the catch, which disables the banner and sets Banner_Code to -1.
						AppState.bannerCode = Integer.parseInt(main.getString(AdConstants.KEY_BANNER_CODE));

						if(AppState.bannerCode == 0)
						{
							AppState.bannerEnabled = false;
						}
						else
						{
							AppState.bannerEnabled = true;
						}

						try
						{
							AppState.adSettings.Banner_Code = AppState.bannerCode;
						}
						catch (Exception e)
						{
							AppState.adSettings.Banner_Code = -1;
						}
					}
					catch(Exception error)
					{
						AppState.bannerEnabled = false;
						AppState.bannerCode = 0;

						AppState.adSettings.Banner_Code = -1;
					}

					AppState.bannerParsed = true;

					temp = "";

					try
					{
						temp = main.getString(AdConstants.KEY_APPLIST_CODE);

						if(!temp.equals(""))
						{
							AppState.appListCode = Integer.parseInt(temp);

							if(AppState.appListCode == 0)
							{
								AppState.appListEnabled = false;
							}
							else
							{
								AppState.appListEnabled = true;
							}

							try
							{
								AppState.adSettings.Applist_Code = AppState.appListCode;
							}
							catch (Exception e)
							{
								AppState.adSettings.Applist_Code = -1;
							}
						}
						else
						{
							try
							{
								// An empty value sets only Applist_Code to -1 and leaves
								// appListCode and appListEnabled as they were.
								AppState.adSettings.Applist_Code = -1;
							}
							catch(Exception e)
							{}
						}
					}
					catch(Exception error)
					{
						// Unlike splash and banner, this fallback leaves adSettings.Applist_Code
						// unchanged.
						AppState.appListEnabled = false;
						AppState.appListCode = 0;
					}

					AppState.appListParsed = true;

					temp = "";

					try
					{
						temp = main.getString(AdConstants.KEY_REGISTRATION_NUMBER);

						if(!temp.equals(""))
						{
							AppState.registrationNumber = Integer.parseInt(temp);
						}
					}
					catch(Exception error)
					{
						AppState.registrationNumber = 0;
					}


					temp ="";

					try
					{
						temp = main.getString(AdConstants.KEY_AD_DOMAIN);						
						if(!temp.equals(""))
						{
							// Replaces the current domain, so a second call keeps one value.
							AppState.adDomain = temp;
						}					
					}
					catch(Exception error)
					{
					}


					temp = "";

					try
					{
						temp = main.getString(AdConstants.KEY_REGISTRATION_FLAG);
						// A missing key gives false, and so does any value other than "true" in
						// any letter case.
						AppState.registrationFlag = temp.toLowerCase().equals("true");
					}
					catch(Exception error)
					{
						AppState.registrationFlag = false;
					}

					temp ="";


					try
					{
						temp = main.getString(AdConstants.KEY_REGISTRATION_MODE);
						AppState.registrationMode = temp.toLowerCase();
					}
					catch(Exception error)
					{
						AppState.registrationMode = "none";
					}
					
					try
					{
						AppState.adSettings.Spacial_AppList = main.getBoolean(AdConstants.KEY_SPECIAL_APPLIST);
					}
					catch(Exception error)
					{
						AppState.adSettings.Spacial_AppList = false;
					}
					
					AppState.registrationParsed = true;					
					
					try
					{
						AppState.adSettings.ShareAppLink = main.getString(AdConstants.KEY_SHARE_APP_LINK);
					}
					catch(Exception e)
					{
						AppState.adSettings.ShareAppLink = "";
					}
					
					// Each availability flag follows whether its link is non-empty, and a missing
					// key counts as empty.
					if(!AppState.adSettings.ShareAppLink.equals(""))
					{
						AppState.shareLinkAvailable = true;
					}
					else
					{
						AppState.shareLinkAvailable = false;
					}
					
					try
					{
						AppState.adSettings.RateAppLink = main.getString(AdConstants.KEY_RATE_APP_LINK);
					}
					catch(Exception e)
					{
						AppState.adSettings.RateAppLink = "";
					}
					
					if(!AppState.adSettings.RateAppLink.equals(""))
					{
						AppState.rateLinkAvailable = true;
					}
					else
					{
						AppState.rateLinkAvailable = false;
					}
					
					
					return errorMessage;
				}
			}

			catch(Exception error)
			{
				EventReporter.sendLog("", AdConstants.LogLevel.critical, "1010", "RegistrationParser", "Registration json is not valid", true);						
			}
		}

		// Reached only when an exception escapes the field blocks, for example from invalid JSON;
		// errorMessage then holds whatever was set before the failure.
		return errorMessage;
	}
}
