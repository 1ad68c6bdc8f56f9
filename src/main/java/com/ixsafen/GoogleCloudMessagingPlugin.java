package com.ixsafen;

import com.unity3d.player.UnityPlayer;

/**
 * Hands push messages to the game. While the game runs, a message goes to the plug-in's manager
 * GameObject; otherwise GCMBroadcastReceiver posts it as a notification.
 */
public class GoogleCloudMessagingPlugin {

	private static final String MANAGER_NAME = "GoogleCloudMessagingManager";
	private static GoogleCloudMessagingPlugin _instance;


	public static synchronized GoogleCloudMessagingPlugin instance() {
		if( _instance == null )
			_instance = new GoogleCloudMessagingPlugin();
		return _instance;
	}


	/** True when the game runs and was sent the JSON. */
	public boolean receivedNotification( String json ) {
		if( UnityPlayer.currentActivity == null )
			return false;

		UnityPlayer.UnitySendMessage( MANAGER_NAME, "remoteNotificationReceived", json );
		return true;
	}

}
