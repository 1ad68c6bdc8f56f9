package com.ixsafen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Alternate keys and default values for push payload keys, which the game keeps in the app's
 * SharedPreferences file "com.ixsafen.PushPrefs" as "alternateKey." + key and "defaultValue." + key.
 */
public class PushPrefs {

	private static final String PREFS_NAME = "com.ixsafen.PushPrefs";
	private static final String ALTERNATE_KEY_PREFIX = "alternateKey.";
	private static final String DEFAULT_VALUE_PREFIX = "defaultValue.";

	private final SharedPreferences _prefs;


	public PushPrefs( Context context ) {
		_prefs = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
	}


	public boolean containsNotificationAlternateKey( String key ) {
		return _prefs.contains( ALTERNATE_KEY_PREFIX + key );
	}


	public String getNotificationAlternateKey( String key ) {
		return _prefs.getString( ALTERNATE_KEY_PREFIX + key, null );
	}


	public boolean containsNotificationDefaultValueForKey( String key ) {
		return _prefs.contains( DEFAULT_VALUE_PREFIX + key );
	}


	public String getDefaultValueForNotificationKey( String key ) {
		return _prefs.getString( DEFAULT_VALUE_PREFIX + key, null );
	}

}
