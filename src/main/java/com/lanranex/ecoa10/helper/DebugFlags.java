/*
 * Reads feature flags from the in-memory PreferenceStore. A flag is on only when its value is "1"
 * or "true", so an absent key counts as off.
 */
package com.lanranex.ecoa10.helper;

public class DebugFlags 
{
	/**
	 * Debug logging and PUP box checks; set through EcoA10.setExtraConfiguration("DEBUG", "1").
	 */
	public static boolean isDebug(){
		String value = PreferenceStore.getInstance().getValue("DEBUG", "false");
		return value.equals("1") || value.equals("true");
	}

	public static boolean isCertificationMode(){
		String value = PreferenceStore.getInstance().getValue("CERTIFICATION_MODE", "false");
		return value.equals("1") || value.equals("true");
	}
	
	/**
	 * Honoured only in certification mode; otherwise it is false whatever its own value.
	 */
	public static boolean isForceBoxKeysUpdate() {
		if (!isCertificationMode())
			return false;

		String value = PreferenceStore.getInstance().getValue("CERTIFICATION_FORCE_BOX_KEYS_UPDATE", "false");
		return value.equals("1") || value.equals("true");
	}
}
