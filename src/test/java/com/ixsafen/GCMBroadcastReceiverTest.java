/*
 * Drives GCMBroadcastReceiver with simulated GCM broadcasts and checks both paths it takes: while
 * UnityPlayer.currentActivity is set the payload goes to Unity as JSON and nothing is posted,
 * otherwise it becomes a notification read back through Robolectric's shadow NotificationManager.
 * The tests also cover how missing payload keys are filled from SharedPreferences or fixed texts,
 * the notification id and its tap intent, and broadcasts that must do neither.
 */
package com.ixsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest {
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // currentActivity is a static field, so it is cleared to start each test in the
        // not-running state; addLaunchActivity registers the activity the tap intent is expected
        // to open.
        UnityPlayer.currentActivity = null;
        GameHost.addLaunchActivity();
        notifications = shadowOf((NotificationManager) GameHost.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void whileTheGameRunsUnityGetsEveryExtraAsJson() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();

        GameHost.sendPush("title", "Hello", "score", "42");

        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        assertEquals(1, unity.size());
        // The stubbed UnitySendMessage prefixes the log with the GameObject and method, so the
        // JSON is cut from the first brace.
        JSONObject json = new JSONObject(unity.get(0).msg.substring(unity.get(0).msg.indexOf('{')));
        assertEquals("Hello", json.getString("title"));
        assertEquals("42", json.getString("score"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void whileTheGameDoesNotRunThePayloadIsPosted() throws Exception {
        // color -65536 is 0xFFFF0000, opaque red, and sound 0 leaves DEFAULT_SOUND out of the
        // defaults.
        GameHost.sendPush("notificationId", "7", "title", "Hello", "subtitle", "World", "tickerText", "Ticker",
                "groupKey", "scores", "isGroupSummary", "1", "color", "-65536", "sound", "0");

        Notification notification = notifications.getNotification(7);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", notification.tickerText.toString());
        assertEquals("scores", notification.getGroup());
        assertNotEquals(0, notification.flags & Notification.FLAG_GROUP_SUMMARY);
        assertEquals(Color.RED, notification.color);
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notification.defaults);

        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isActivity());
        // The tap intent's request code equals the notification id, and its notificationData
        // carries every extra sent, all eight keys including notificationId.
        assertEquals(7, tap.getRequestCode());
        Intent opened = tap.getSavedIntent();
        assertEquals(GameHost.LAUNCH_ACTIVITY, opened.getComponent());
        assertEquals("Hello", new JSONObject(opened.getStringExtra("notificationData")).getString("title"));
        assertEquals(8, new JSONObject(opened.getStringExtra("notificationData")).length());
    }

    @Test
    public void missingKeysComeFromAlternateKeysStoredDefaultsAndFixedTexts() {
        GameHost.sendPush("score", "42");
        // A payload without notificationId is posted under id 101, and with no sound key the
        // defaults include DEFAULT_SOUND.
        Notification fixed = notifications.getNotification(101);
        assertEquals("Default title (title parameter not sent with notification)", fixed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Default subtitle (subtitle parameter not sent with notification)", fixed.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, fixed.defaults);

        // Stored under the prefixes PushPrefs reads: the title is then taken from the payload key
        // heading, and a missing subtitle from the stored default.
        GameHost.context().getSharedPreferences("com.ixsafen.PushPrefs", Context.MODE_PRIVATE).edit()
                .putString("alternateKey.title", "heading")
                .putString("defaultValue.subtitle", "Stored text")
                .commit();
        GameHost.sendPush("heading", "Hi");

        Notification fromPrefs = notifications.getNotification(101);
        assertEquals("Hi", fromPrefs.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stored text", fromPrefs.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aSecondPayloadWithoutAnIdOpensWithItsOwnData() throws Exception {
        GameHost.sendPush("title", "First");
        GameHost.sendPush("title", "Second");

        // Both pushes share id 101; the tap must open with the second payload, not the first.
        Intent opened = shadowOf(notifications.getNotification(101).contentIntent).getSavedIntent();
        assertEquals("Second", new JSONObject(opened.getStringExtra("notificationData")).getString("title"));
    }

    @Test
    public void anUnknownSmallIconKeepsTheAppIcon() {
        // An icon name that resolves to no drawable leaves the app's own icon as the small icon.
        GameHost.context().getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        GameHost.sendPush("smallIcon", "no_such_icon");

        assertEquals(android.R.drawable.sym_def_app_icon, notifications.getNotification(101).getSmallIcon().getResId());
    }

    @Test
    public void aNonNumericNotificationIdPostsNothing() {
        // The id must parse as a number; otherwise the test expects nothing posted.
        GameHost.sendPush("notificationId", "seven", "title", "Hello");

        assertEquals(0, notifications.size());
    }

    @Test
    public void otherBroadcastsPostAndSendNothing() {
        // Send-error and deleted-messages broadcasts, even while the game runs, and a registration
        // broadcast neither post nor reach Unity; the registration id is only logged.
        GameHost.sendPush("message_type", "send_error");
        GameHost.sendPush("message_type", "deleted_messages");
        GameHost.sendBroadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
        GameHost.sendPush("message_type", "send_error");

        assertEquals(0, notifications.size());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        assertTrue(ShadowLog.getLogsForTag(GCMBroadcastReceiver.TAG).stream()
                .anyMatch(log -> log.msg.equals("FOUND REGISTRATION ID: reg-1")));
    }
}
