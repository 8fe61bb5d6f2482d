/*
 * Fills the shared AppState configuration fields from a server response and saves each accepted
 * value through PrefStore. A later empty response ("" or "[]") rebuilds the same fields from
 * storage, using AdConstants defaults where nothing was saved. A non-empty response is split into
 * three parts: a 49-character key prefix, a body decoded by StringDecoder into JSON, and 16
 * trailing digit characters stored one per byte in AppState.configKeyBytes. Each JSON field is
 * read in its own try block, so a bad field falls back to its stored value without stopping the
 * others. Every path except a null decode result ends by calling StateNotifier.notifyListeners,
 * including after a logged failure.
 */
package com.prirovio.ads.parser;

import com.prirovio.ads.AdConstants;
import com.prirovio.ads.AppState;
import com.prirovio.ads.PrefStore;
import com.prirovio.install.AppUtils;
import com.prirovio.install.EventReporter;
import com.prirovio.install.StateNotifier;
import com.prirovio.install.StringDecoder;

import org.json.JSONObject;

// Parses the config response, or restores the saved values when the response is empty.

public class ConfigParser
{
	/**
	 * Precondition: result must be non-null, because equals is called on it directly and a null
	 * throws NullPointerException out of the method. AppState.configKeyBytes must hold at least 16
	 * elements.
	 */
	public static void parseConfig(String result)
	{		
		
		// An empty or "[]" response carries no new config, so every field is rebuilt from what an
		// earlier parse saved, or from the default.
		if(result.equals("") || result.equals("[]"))
		{
			try
			{
				AppState.configKey   = new PrefStore(AdConstants.PREF_CONFIG_KEY).load(AdConstants.DEFAULT_CONFIG_KEY);
				// the saved digits become bytes from 0 to 9, as they were when the response was parsed
				String keyDigits = new PrefStore(AdConstants.PREF_CONFIG_KEY_BYTES).load(AdConstants.DEFAULT_CONFIG_KEY_BYTES);
				// Reads exactly 16 characters, so a stored string shorter than 16 throws
				// StringIndexOutOfBoundsException into the outer catch, and later fields are not
				// restored. Character.digit gives -1 for a non-digit, which is stored as byte -1;
				// "0312..." gives bytes 0, 3, 1, 2.
				for(int i=0;i<16;i++)
				{
					AppState.configKeyBytes[i] = (byte)Character.digit(keyDigits.charAt(i), 10);
				}
				
				// Numbers are stored as strings, so a non-numeric stored value throws
				// NumberFormatException and ends the restore through the outer catch.
				AppState.firstConfigNumber = Integer.parseInt(new PrefStore(AdConstants.KEY_FIRST_NUMBER).load(AdConstants.DEFAULT_FIRST_NUMBER + ""));
				AppState.secondConfigNumber = Integer.parseInt(new PrefStore(AdConstants.KEY_SECOND_NUMBER).load(AdConstants.DEFAULT_SECOND_NUMBER + ""));
				AppState.thirdConfigNumber = Integer.parseInt(new PrefStore(AdConstants.KEY_THIRD_NUMBER).load(AdConstants.DEFAULT_THIRD_NUMBER + ""));
				AppState.fourthConfigNumber = Integer.parseInt(new PrefStore(AdConstants.KEY_FOURTH_NUMBER).load(AdConstants.DEFAULT_FOURTH_NUMBER + ""));
				AppState.firstConfigText = new PrefStore(AdConstants.KEY_FIRST_TEXT).load(AdConstants.DEFAULT_FIRST_TEXT);

				AppState.fifthConfigNumber = Integer.parseInt(new PrefStore(AdConstants.KEY_FIFTH_NUMBER).load(AdConstants.DEFAULT_FIFTH_NUMBER + ""));
				AppState.sixthConfigNumber = Integer.parseInt(new PrefStore(AdConstants.KEY_SIXTH_NUMBER).load(AdConstants.DEFAULT_SIXTH_NUMBER + ""));
				AppState.seventhConfigNumber = Integer.parseInt(new PrefStore(AdConstants.KEY_SEVENTH_NUMBER).load(AdConstants.DEFAULT_SEVENTH_NUMBER + ""));
				AppState.eighthConfigNumber = Integer.parseInt(new PrefStore(AdConstants.KEY_EIGHTH_NUMBER).load(AdConstants.DEFAULT_EIGHTH_NUMBER + ""));
				AppState.configFlag = (new PrefStore(AdConstants.KEY_CONFIG_FLAG).load(AdConstants.DEFAULT_CONFIG_FLAG + "")).toLowerCase().equals("true");

				// Splitting "a;b" gives [a, b], but splitting an empty stored string gives one
				// empty element, so the list then holds a single "".
				String[] tempList = (new PrefStore(AdConstants.KEY_SAVED_LIST).load(AdConstants.DEFAULT_SAVED_LIST)).split(";");

				// Cleared first, so the restored entries replace the list instead of being
				// appended after old ones.
				AppState.savedConfigList.clear();

				for (int i = 0; i < tempList.length; i++)
				{
					AppState.savedConfigList.add(tempList[i]);
				}

				AppState.secondConfigText = new PrefStore(AdConstants.KEY_SECOND_TEXT).load(AdConstants.DEFAULT_SECOND_TEXT);

				AppState.thirdConfigText = new PrefStore(AdConstants.KEY_THIRD_TEXT).load(AdConstants.DEFAULT_THIRD_TEXT);
				AppState.fourthConfigText = new PrefStore(AdConstants.KEY_FOURTH_TEXT).load(AdConstants.DEFAULT_FOURTH_TEXT);


				String templist = new PrefStore(AdConstants.KEY_SESSION_LIST).load(AdConstants.DEFAULT_SESSION_LIST);

				// This inner try keeps a session-list failure local: the list is emptied and
				// configLoaded can still be set.
				try
				{
					AppState.sessionConfigList.clear();
					// Needed because split("") returns one empty element; an empty stored value
					// therefore leaves the list empty.
					if(!templist.equals("")) 
					{
						String[] temp = templist.split(";");

						for(int i = 0; i<temp.length; i++)
						{
							AppState.sessionConfigList.add(temp[i]);
						}
					}
				}
				catch(Exception e)
				{
					AppState.sessionConfigList.clear();
				}

				// Reached only when every restore step above succeeded; any exception leaves
				// configLoaded at its previous value.
				AppState.configLoaded = true;
			}
			catch(Exception error)
			{
				// Restore failures are only logged, and listeners are still notified after this
				// branch.
				AppUtils.logError(" ", error);
			}		
		}
		else
		{			
			// A response shorter than 49 + len characters throws from substring and ends in the
			// outer catch.
			try
			{

				// the first 49 characters hold the key
				AppState.configKey   = result.substring(0,49);
				// Saved before the body is decoded, so even a response whose body fails to decode
				// replaces the stored key.
				new PrefStore(AdConstants.PREF_CONFIG_KEY).save(AppState.configKey);

				// the last 16 characters (before an optional line separator) are digits, one byte each

				int len = 17;

				// len counts one extra character when the separator is present. The loop below
				// reads only the first 16 characters of keyDigits, so the separator is not parsed as a
				// digit.
				if(!result.endsWith(System.getProperty("line.separator")))
					len = 16;

				// Example: a 70-character result ending in "\n" gives len 17, so keyDigits spans
				// characters 53 to 69 and the body spans characters 49 to 52.
				String keyDigits = result.substring(result.length() - len);

				// Saved together with any trailing separator; the restore path reads only its
				// first 16 characters.
				new PrefStore(AdConstants.PREF_CONFIG_KEY_BYTES).save(keyDigits);

				for(int i=0;i<16;i++)
				{
					// Integer.parseInt throws on a non-digit character, which aborts the whole
					// parse through the outer catch, whereas the restore path turns such a
					// character into -1.
					AppState.configKeyBytes[i] = (byte)Integer.parseInt(keyDigits.substring(i, i+1));
				}	

				// decode the json between the key and the trailing digits
				String json = StringDecoder.decode(result.substring(49, result.length() - (len)));
				
				// When decoding gives null, the key and key bytes are already updated, but no
				// other field changes, configLoaded is not set and listeners are not notified.
				if(json == null)
					return;

				// Parse Json Objects
				JSONObject main = new JSONObject(json);

				String temp = "";


				try
				{
					// Same pattern for each number field: getString throws when the key is missing
					// and Integer.parseInt throws on non-numeric text, and either way the catch
					// reloads the saved value. An empty string keeps the current AppState value
					// and does not touch storage.
					temp = main.getString(AdConstants.KEY_FIRST_NUMBER);

					if(!temp.equals(""))
					{
						AppState.firstConfigNumber = Integer.parseInt(temp);
						// Saved only after parseInt succeeds, so storage receives only values that
						// parsed here.
						new PrefStore(AdConstants.KEY_FIRST_NUMBER).save(temp);
					}
				}
				catch (Exception error)
				{
					AppState.firstConfigNumber = Integer.parseInt(new  PrefStore(AdConstants.KEY_FIRST_NUMBER).load(AdConstants.DEFAULT_FIRST_NUMBER + ""));
				}
				temp = "";


				try
				{
					temp = main.getString(AdConstants.KEY_SECOND_NUMBER);
					if(!temp.equals(""))
					{
						AppState.secondConfigNumber = Integer.parseInt(temp);
						new PrefStore(AdConstants.KEY_SECOND_NUMBER).save(temp);
					}

				}
				catch (Exception error)
				{
					AppState.secondConfigNumber = Integer.parseInt(new  PrefStore(AdConstants.KEY_SECOND_NUMBER).load(AdConstants.DEFAULT_SECOND_NUMBER + ""));
				}

				temp = "";


				try
				{
					temp = main.getString(AdConstants.KEY_THIRD_NUMBER);
					if(!temp.equals(""))
					{	
						AppState.thirdConfigNumber = Integer.parseInt(temp);
						new PrefStore(AdConstants.KEY_THIRD_NUMBER).save(temp);
					}
				}
				catch (Exception error)
				{
					AppState.thirdConfigNumber = Integer.parseInt(new  PrefStore(AdConstants.KEY_THIRD_NUMBER).load(AdConstants.DEFAULT_THIRD_NUMBER + ""));
				}
				temp = "";


				try
				{
					temp = main.getString(AdConstants.KEY_FOURTH_NUMBER);
					if(!temp.equals(""))
					{
						AppState.fourthConfigNumber = Integer.parseInt(temp);
						new PrefStore(AdConstants.KEY_FOURTH_NUMBER).save(temp);
					}
				}
				catch (Exception error)
				{
					AppState.fourthConfigNumber = Integer.parseInt(new  PrefStore(AdConstants.KEY_FOURTH_NUMBER).load(AdConstants.DEFAULT_FOURTH_NUMBER + ""));
				}
				temp = "";
				
				
				try
				{
					// Text fields skip parsing, so only a missing key reaches the fallback.
					temp = main.getString(AdConstants.KEY_FIRST_TEXT);
					if(!temp.equals(""))
					{
						AppState.firstConfigText = temp;	
						new PrefStore(AdConstants.KEY_FIRST_TEXT).save(temp);
					}
				}
				catch (Exception error)
				{
					AppState.firstConfigText = new PrefStore(AdConstants.KEY_FIRST_TEXT).load(AdConstants.DEFAULT_FIRST_TEXT);
				}
				temp = "";




				try
				{
					temp = main.getString(AdConstants.KEY_FIFTH_NUMBER);
					if(!temp.equals(""))
					{
						AppState.fifthConfigNumber = Integer.parseInt(temp);
						new PrefStore(AdConstants.KEY_FIFTH_NUMBER).save(temp);
					}
				}
				catch (Exception error)
				{
					AppState.fifthConfigNumber = Integer.parseInt(new  PrefStore(AdConstants.KEY_FIFTH_NUMBER).load(AdConstants.DEFAULT_FIFTH_NUMBER + ""));
				}

				temp = "";


				try
				{
					temp = main.getString(AdConstants.KEY_SIXTH_NUMBER);
					if(!temp.equals(""))
					{

						AppState.sixthConfigNumber = Integer.parseInt(temp);
						new PrefStore(AdConstants.KEY_SIXTH_NUMBER).save(temp);
					}

				}
				catch (Exception error)
				{
					AppState.sixthConfigNumber = Integer.parseInt(new  PrefStore(AdConstants.KEY_SIXTH_NUMBER).load(AdConstants.DEFAULT_SIXTH_NUMBER + ""));
				}

				temp = "";

				try
				{
					temp = main.getString(AdConstants.KEY_SEVENTH_NUMBER);
					if(!temp.equals(""))
					{			
						AppState.seventhConfigNumber = Integer.parseInt(temp);
						new PrefStore(AdConstants.KEY_SEVENTH_NUMBER).save(temp);
					}
				}
				catch (Exception error)
				{
					AppState.seventhConfigNumber = Integer.parseInt(new  PrefStore(AdConstants.KEY_SEVENTH_NUMBER).load(AdConstants.DEFAULT_SEVENTH_NUMBER + ""));
				}

				temp = "";


				try
				{
					temp = main.getString(AdConstants.KEY_EIGHTH_NUMBER);
					if(!temp.equals(""))
					{
						AppState.eighthConfigNumber = Integer.parseInt(temp);
						new PrefStore(AdConstants.KEY_EIGHTH_NUMBER).save(temp);
					}
				}
				catch (Exception error)
				{
					AppState.eighthConfigNumber = Integer.parseInt(new  PrefStore(AdConstants.KEY_EIGHTH_NUMBER).load(AdConstants.DEFAULT_EIGHTH_NUMBER + ""));
				}

				temp = "";		

				try
				{
					temp = main.getString(AdConstants.KEY_CONFIG_FLAG);
					if(!temp.equals(""))
					{
						// Any value other than "true" in any letter case, such as "yes", gives
						// false, yet the text is still saved as received.
						AppState.configFlag = (temp.toLowerCase().equals("true"));
						new PrefStore(AdConstants.KEY_CONFIG_FLAG).save(temp);
					}
				}
				catch (Exception error)
				{
					AppState.configFlag = (new PrefStore(AdConstants.KEY_CONFIG_FLAG).load(AdConstants.DEFAULT_CONFIG_FLAG + "")).toLowerCase().equals("true");
				}

				temp = "";		

				try
				{
					temp = main.getString(AdConstants.KEY_SESSION_LIST);
					// Cleared before the empty check, so an empty value leaves the session list
					// empty, unlike the other fields, which keep their current value.
					AppState.sessionConfigList.clear();
					if(!temp.equals(""))
					{
						String[] tempList = temp.split(";");

						// Stores an empty string, not the received list, so a later restore from
						// an empty response leaves the session list empty.
						new PrefStore(AdConstants.KEY_SESSION_LIST).save("");

						for(int i = 0; i<tempList.length; i++)
						{
							AppState.sessionConfigList.add(tempList[i]);
						}
					}				
				}
				catch (Exception error)
				{
					// A missing key also empties the session list, because nothing is reloaded
					// from storage.
					AppState.sessionConfigList.clear();
				}

				temp = "";		

				try
				{
					temp = main.getString(AdConstants.KEY_SAVED_LIST);
					if (!temp.equals(""))
					{
						String[] tempList = temp.split(";");

						// Cleared only once a non-empty value has arrived, so an empty value keeps
						// the previous list.
						AppState.savedConfigList.clear();

						for (int i = 0; i < tempList.length; i++)
						{
							AppState.savedConfigList.add(tempList[i]);
						}

						new PrefStore(AdConstants.KEY_SAVED_LIST).save(temp);
					}

				}
				catch (Exception error)
				{
					// Same rebuild as the restore path, including the single "" entry when the
					// stored value is empty.
					String[] tempList = (new PrefStore(AdConstants.KEY_SAVED_LIST).load(AdConstants.DEFAULT_SAVED_LIST)).split(";");

					AppState.savedConfigList.clear();

					for (int i = 0; i < tempList.length; i++)
					{
						AppState.savedConfigList.add(tempList[i]);
					}
				}

				temp = "";

				try
				{
					temp = main.getString(AdConstants.KEY_SECOND_TEXT);
					if (!temp.equals(""))
					{
						AppState.secondConfigText = temp;
						new PrefStore(AdConstants.KEY_SECOND_TEXT).save(temp);
					}
				}
				catch(Exception error)
				{
					AppState.secondConfigText = new PrefStore(AdConstants.KEY_SECOND_TEXT).load(AdConstants.DEFAULT_SECOND_TEXT);
				}

				temp = "";

				try
				{
					temp = main.getString(AdConstants.KEY_THIRD_TEXT);
					if (!temp.equals(""))
					{
						AppState.thirdConfigText = temp;
						new PrefStore(AdConstants.KEY_THIRD_TEXT).save(temp);
					}
				}
				catch(Exception error)
				{
					AppState.thirdConfigText = new PrefStore(AdConstants.KEY_THIRD_TEXT).load(AdConstants.DEFAULT_THIRD_TEXT);
				}
				
				
				
					
				temp = "";

				try
				{
					temp = main.getString(AdConstants.KEY_FOURTH_TEXT);
					// Unlike the other text fields, an empty value is applied and saved here, and
					// a missing key sets "" without saving or reloading.
					AppState.fourthConfigText = temp;
					new PrefStore(AdConstants.KEY_FOURTH_TEXT).save(temp);					
				}
				catch(Exception error)
				{
					AppState.fourthConfigText = "";
				}
				
				

				// Reached only if nothing escaped to the outer catch; each field's own catch keeps
				// its failure local.
				AppState.configLoaded = true;

			}
			catch(Exception e)
			{
				AppUtils.logError(" ", e);

				// Reached by a short response, a non-digit key byte, an exception while decoding,
				// or invalid JSON; a critical event is reported in addition to the local log.
				EventReporter.sendLog("", AdConstants.LogLevel.critical, "1000", "General json parser", "something wrong in key or border or encoding process", true);
			}
		}
		
		// Runs after both branches, including after a logged failure; only the return on a null
		// decode result skips it.
		StateNotifier.notifyListeners();


	}

}
