/*
 * Process-wide in-memory string map; nothing is persisted, so values last only as long as the
 * process.
 */
package com.lanranex.ecoa10.helper;

import java.util.HashMap;

public class PreferenceStore 
{
	private static PreferenceStore instance = null;
	HashMap<String, String> values = new HashMap<String, String>();
	
	private PreferenceStore(){}
	
	public static synchronized PreferenceStore getInstance()
	{
		if (instance == null) 
			instance = new PreferenceStore();
		
		return instance;
	}
	
	public String getValue(String key, String defaultValue)
	{
		// A key stored with a null value returns null, not the default.
		if (values.containsKey(key))
			return values.get(key);
		else
			return defaultValue;		
	}
	
	public void putValue(String key, String value)
	{
		values.put(key, value);	
	}
}
