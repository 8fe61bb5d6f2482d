/*
 * Returns one string field from JSON object text, giving "" for an empty or "[]" input, invalid
 * JSON or a missing key, so no exception leaves either method except on null input.
 */
package com.prirovio.ads.parser;

import com.prirovio.ads.AdConstants;

import org.json.JSONObject;

// Reads single fields from a JSON response
public class JsonFieldReader {
	
	/**
	 * A null json throws NullPointerException, because equals is called on it before any try
	 * block.
	 */
	public static String readPrimary(String json)
	{
		if(!json.equals("") && !json.equals("[]"))
		{
			try
			{
				JSONObject main = new JSONObject(json);	
				String temp = "";

				try
				{
					temp = main.getString(AdConstants.KEY_PRIMARY_FIELD);					
				}
				catch(Exception error)
				{
					temp = "";
				}											

				return temp;
			}
			catch(Exception e)
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}
	
	public static String readSecondary(String json)
	{
		if(!json.equals("") && !json.equals("[]"))
		{
			try
			{
				JSONObject main = new JSONObject(json);	
				String temp = "";

				try
				{
					temp = main.getString(AdConstants.KEY_SECONDARY_FIELD);					
				}
				catch(Exception error)
				{
					temp = "";
				}											

				return temp;
			}
			catch(Exception e)
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}
}
