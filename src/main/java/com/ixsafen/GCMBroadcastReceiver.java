package com.ixsafen;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles GCM broadcasts. A real message goes to the Unity plugin as JSON, or is posted as a
 * notification when the plugin does not take it. sendNotification sets _pushPrefs and _bundle, so
 * containsKey, getString and getInt only work after that.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	static final String TAG = "Prime31-GCMReceiver";
	private PushPrefs _pushPrefs;
	private Bundle _bundle;

	private int _notificationIdAndRequestCode = 101;

	private final String NOTIFICATION_ID_KEY = "notificationId";
	private final String GROUP_ID_KEY = "groupKey";
	private final String VIBRATE_KEY = "vibrate";
	private final String SOUND_KEY = "sound";
	private final String SOUND_URI_KEY = "sound-uri";
	private final String LIGHTS_KEY = "lights";
	private final String TICKER_TEXT_KEY = "tickerText";
	private final String TITLE_KEY = "title";
	private final String SUBTITLE_KEY = "subtitle";
	private final String SMALL_ICON_KEY = "smallIcon";
	private final String LARGE_ICON_KEY = "largeIcon";
	private final String COLOR_KEY = "color";
	// The flag mark that the notification is a group summary: NotificationCompat.Builder.setGroupSummary(true)
	private final String IS_GROUP_SUMMARY_KEY = "isGroupSummary";

	private static final String C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	
	/**
	 * Every extra goes into the JSON, not only the notification keys. On any failure the result is
	 * "{}".
	 */
	private String jsonize( Bundle bundle ) {
		String json = "{}";
		try {
			// Create a hash map of all the bundle entries
			HashMap<String, Object> map = new HashMap<String, Object>();
			for( String key : bundle.keySet() ) {
			    map.put( key, bundle.get( key ) );
			}

			JSONObject jobj = new JSONObject( map );
			json = jobj.toString();
		} catch( Exception e ) {
			Log.i( TAG, "Error creating JSON" + e.getMessage() );
		}
		return json;
	}


	/**
	 * A missing key gives defaultValue, but an unparsable one gives 0. For example, sound="yes"
	 * becomes 0 and turns sound off.
	 */
	private int getInt( String key, int defaultValue ) {
		String stringVal = getString( key );
		if( stringVal != null ) {
			try {
				defaultValue = Integer.parseInt( stringVal );
			} catch( Exception e ) {
				Log.i( TAG, "The value you sent for " + key + " cannot be converted to an int" );
				defaultValue = 0;
			}
		}
		return defaultValue;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Extras may be null. The catch keeps this logging-only check from stopping the
			// receiver.
			String regId = intent.getExtras().getString( "registration_id" );
			if( regId != null && !regId.equals( "" ) ) {
				Log.i( TAG, "FOUND REGISTRATION ID: " + regId );
			}
		} catch( Exception e ) {
		}

		if( C2DM_RECEIVE.equals( intent.getAction() ) ) {
			Log.i( TAG, "got action: " + C2DM_RECEIVE );
		} else if( C2DM_REGISTRATION.equals( intent.getAction() ) ) {
			Log.i( TAG, "got action: " + C2DM_REGISTRATION );
		}

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( context );
		Bundle extras = intent.getExtras();
		String messageType = gcm.getMessageType( intent );
		Log.i( TAG, "recieved broadcast. message type from bundle is " + messageType );

		// Only a non-null type that is neither a send error nor a deletion reaches Unity or the
		// notification.
		if( messageType == null ) {
			Log.i( TAG, "received a null message type so we arent interested. aborting" );
		} else if( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) ) {
			Log.i( TAG, "received a send error so aborting" );
		} else if( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) ) {
			Log.i( TAG, "received a message deleted so aborting" );
		} else {
			Log.i( TAG, "received a proper push notification." );

			String json = jsonize( extras );

			// pass the info to Unity. if it isnt running we post the notification ourselves
			boolean sentMessageToUnity = GoogleCloudMessagingPlugin.instance().receivedNotification( json );
			if( sentMessageToUnity ) {
				Log.i( TAG, "got notification while running. sending to Unity" );
			} else {
				Log.i( TAG, "got notification while we are NOT running so posting now" );
				try {
					// Any throw while building the notification drops only this notification.
					sendNotification( context, extras, json );
				} catch( Exception e ) {
					Log.i( TAG, "Exception creating and sending notification: " + e );
				}
			}
		}
	}


	/**
	 * True when the key, its configured alternate key or a stored default exists. These are the
	 * same sources getString can fall back to.
	 */
	private boolean containsKey( String key ) {
		boolean rv = true;

		// did the key make it here?
		if( !_bundle.containsKey( key ) ) {
			// it wasnt found. do we have an alternate value configured?
			String alternateKey = _pushPrefs.getNotificationAlternateKey( key );
			if( alternateKey == null || !_bundle.containsKey( alternateKey ) ) {
				// ok so the key was not sent and we dont have an alternate. does a default value exist for the key?
				if( !_pushPrefs.containsNotificationDefaultValueForKey( key ) )
					rv = false;
			}
		}

		return rv;
	}


	private String getString( String key ) {
		return getString( key, null );
	}


	/**
	 * Lookup order is payload key, then alternate key, then stored default, then defaultValue.
	 * Bundle.getString returns null for a non-String value, so such values also fall through.
	 */
	private String getString( String key, String defaultValue ) {
		String rv = _bundle.getString( key );
		if( rv == null ) {
			// maybe we can pull this data in a different way. does the PushPrefs class have an alternate key for the key specified?
			if( _pushPrefs.containsNotificationAlternateKey( key ) ) {
				String alternateKey = _pushPrefs.getNotificationAlternateKey( key );
				Log.i( TAG, "Push payload did not contain key [" + key + "]. Going to use this alternate key instead: " + alternateKey );
				rv = _bundle.getString( alternateKey );
			}
		}

		// last fallback. is there a default value for this key?
		if( rv == null && _pushPrefs.containsNotificationDefaultValueForKey( key ) ) {
			rv = _pushPrefs.getDefaultValueForNotificationKey( key );
			Log.i( TAG, "could not find any data for key [" + key + "] or it's alternate key but did find a preset default value to use: " + rv );
		}

		if( rv == null )
			rv = defaultValue;

		return rv;
	}


	@SuppressLint("NewApi")
	private void sendNotification( Context context, Bundle bundle, String jsonBundle ) {
		_pushPrefs = new PushPrefs( context );
		_bundle = bundle;

		if( containsKey( NOTIFICATION_ID_KEY ) ) {
			// Integer.parseInt throws on a non-numeric id, which onReceive catches, so nothing is
			// posted. The id also replaces any shown notification with the same id.
			_notificationIdAndRequestCode = Integer.parseInt( getString( NOTIFICATION_ID_KEY ) );
			Log.i( TAG, "found a custom notificationId to use for the notification: " + _notificationIdAndRequestCode );
		}

		// Get the name of the activity that launches the package
		PackageManager manager = context.getPackageManager();
		Intent launchIntent = manager.getLaunchIntentForPackage( context.getPackageName() );
		// getLaunchIntentForPackage returns null when the app has no launcher activity. The
		// resulting exception ends up in onReceive's catch.
		String activityToLaunch = launchIntent.getComponent().getClassName();

		// build the intent that launches the activity on tap
		ComponentName comp = new ComponentName( context.getPackageName(), activityToLaunch );
		Intent intent = new Intent().setComponent( comp );

		// put the whole payload as JSON into the intent
		intent.putExtra( "notificationData", jsonBundle );

		// The notification id doubles as the request code, so payloads with different ids get
		// separate PendingIntents. FLAG_ONE_SHOT makes each one usable once, and FLAG_UPDATE_CURRENT
		// gives a reused one this payload.
		PendingIntent contentIntent = PendingIntent.getActivity( context, _notificationIdAndRequestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT );

		NotificationManager noteManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		NotificationCompat.Builder noteBuilder = new NotificationCompat.Builder( context );
		noteBuilder.setContentIntent( contentIntent );
		noteBuilder.setAutoCancel( true );

		// just use the icon from the application
		noteBuilder.setSmallIcon( context.getApplicationInfo().icon );

		// set a custom color
		if( containsKey( COLOR_KEY ) ) {
			// The value is parsed as a decimal ARGB int: "-65536" is 0xFFFF0000, opaque red.
			// "#FF0000" fails to parse and gives 0, which is fully transparent.
			noteBuilder.setColor( getInt( COLOR_KEY, Color.WHITE ) );
			Log.i( TAG, "found a custom color for the notification: " + getInt( COLOR_KEY, Color.WHITE ) );
		}

		// Set a group and maybe a summary
		if( containsKey( GROUP_ID_KEY ) ) {
			String groupKey = getString( GROUP_ID_KEY );
			noteBuilder.setGroup( groupKey );
			Log.i( TAG, "found a custom groupKey for the notification: " + groupKey );

			// Presence alone marks a summary, so "false" or "0" still does.
			if( containsKey( IS_GROUP_SUMMARY_KEY )) {
				noteBuilder.setGroupSummary( true );
				Log.i( TAG, "-- marking notification as a group summary for groupKey: " + groupKey );
			}
		}

		// Title and text are always set, falling back to these literal strings.
		noteBuilder.setContentTitle( getString( TITLE_KEY, "Default title (title parameter not sent with notification)" ) );
		noteBuilder.setContentText( getString( SUBTITLE_KEY, "Default subtitle (subtitle parameter not sent with notification)" ) );

		// check for any of the optional values
		if( containsKey( TICKER_TEXT_KEY ) ) {
			noteBuilder.setTicker( getString( TICKER_TEXT_KEY ) );
		}

		if( containsKey( SMALL_ICON_KEY ) ) {
			String smallArt = getString( SMALL_ICON_KEY );
			try {
				Log.i( TAG, "attempting to find smallIcon resource ID dynamically..." );

				// find out if we can resolve a resource ID first by assuming the asset is in the main package
				int resId = context.getResources().getIdentifier( smallArt, "drawable", context.getPackageName() );

				// if we couldnt find an icon resource ID this way check to see if it is in the plugin package
				if( resId == 0 ) {
					Log.i( TAG, "could not find small icon resource ID in main package. Checking com.ixsafen.GoogleCloudMessaging package..." );
					resId = context.getResources().getIdentifier( smallArt, "drawable", "com.ixsafen.GoogleCloudMessaging" );
				}

				Log.i( TAG, "smallIcon resource ID: " + resId );
				if( resId != 0 )
					noteBuilder.setSmallIcon( resId );
			}
			catch( Exception e ) {
				Log.i( TAG, "Exception loading smallIcon via asset ID: " + e );
			}
		}

		if( containsKey( LARGE_ICON_KEY ) ) {
			boolean didLoadIcon = false;
			String largeArt = getString( LARGE_ICON_KEY );
			Log.i( TAG, "found largeIcon path: " + largeArt );

			// try to load via Resources first
			try {
				Log.i( TAG, "attempting to find largeIcon resource ID dynamically..." );

				// find out if we can resolve a resource ID first by assuming the asset is in the main package
				int resId = context.getResources().getIdentifier( largeArt, "drawable", context.getPackageName() );

				// if we couldnt find an icon resource ID this way check to see if it is in the plugin package
				if( resId == 0 ) {
					Log.i( TAG, "could not find large icon resource ID in main package. Checking com.ixsafen.GoogleCloudMessaging package..." );
					resId = context.getResources().getIdentifier( largeArt, "drawable", "com.ixsafen.GoogleCloudMessaging" );
				}

				Log.i( TAG, "resource ID: " + resId );

				// getIdentifier returns 0 when nothing matches. Only a found id is used; otherwise
				// the name is retried below as an asset path.
				if( resId > 0 ) {
					Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(), resId );
					Log.i( TAG, "found large icon: " + bitmap );
					noteBuilder.setLargeIcon( bitmap );
					didLoadIcon = true;
				}
			} catch( Exception e ) {
				Log.i( TAG, "Exception loading largeIcon via asset ID: " + e );
			}

			// if loading via asset ID didnt work out try loading via path via InputStream
			if( !didLoadIcon ) {
				Log.i( TAG, "attempting to load icon via path..." );
				AssetManager am = context.getAssets();
				try {
					// Here largeIcon is read as a path inside the app's assets.
					InputStream stream = am.open( largeArt );
					Bitmap bitmap = BitmapFactory.decodeStream( stream );
					stream.close();
					noteBuilder.setLargeIcon( bitmap );
				} catch( Exception e ) {
					Log.i( TAG, "Exception loading largeIcon via InputStream: " + e );
				}
			}
		}

		// handle sound & default vibrate and lights. always defaults to true
		boolean wantsSound = getInt( SOUND_KEY, 1 ) == 1;
		boolean wantsVibrate = getInt( VIBRATE_KEY, 1 ) == 1;
		boolean wantsLights = getInt( LIGHTS_KEY, 1 ) == 1;

		// Each flag is on unless its key carries a value other than 1. With all three on, defaults
		// is 1|2|4 = 7; sound=0 gives 6.
		int defaults = 0;
		if( wantsSound )
			defaults |= Notification.DEFAULT_SOUND;
		if( wantsVibrate )
			defaults |= Notification.DEFAULT_VIBRATE;
		if( wantsLights )
			defaults |= Notification.DEFAULT_LIGHTS;

		Log.i( TAG, "using notification defaults value: " + defaults );
		noteBuilder.setDefaults( defaults );

		// we only handle a custom sound if the user actually wants sounds to be played
		if( wantsSound ) {
			try {
				Uri notificationUri = null;

				// if there was a custom uri specified to the sound, let's use that!
				if( containsKey( SOUND_URI_KEY ) ) {
					// Uri.parse returns a non-null Uri for any string, so a present sound-uri
					// skips both fallbacks below.
					notificationUri = Uri.parse( getString( SOUND_URI_KEY ) );
					Log.i( TAG, "found sound-uri key so it will be used to override the notification sound" );
				}

				// fallback to default notification sound
				if( notificationUri == null ) {
					notificationUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
					Log.i( TAG, "no sound-uri key found so droppiong back to Android defaults to find the ringtone uri" );
				}

				// second fallback to the alarm sound and then the ringtone
				if( notificationUri == null ) {
					notificationUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_ALARM );
					if( notificationUri == null )
						notificationUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_RINGTONE );
				}

				if( notificationUri != null ) {
					Log.i( TAG, "notification Uri: " + notificationUri );
					noteBuilder.setSound( notificationUri );
				}
			} catch( Exception e ) {
				Log.i( TAG, "couldn't find Uri for a sound: " + e );
			}
		}


		// finally, add the current time to the notification
		noteBuilder.setWhen( System.currentTimeMillis() );

		// now post the notification
		noteManager.notify( _notificationIdAndRequestCode, noteBuilder.build() );
		Log.i( TAG, "notification posted with id " + _notificationIdAndRequestCode );
	}

}
