/*
 * Runs the plug-in end to end as one printed walkthrough: a push while the game is not running
 * becomes a posted notification, a push while it runs is sent to Unity, and the auth-token
 * fragment then fetches a server auth code with its own client. It asserts nothing; each step
 * prints what happened.
 */
package com.ixsafen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the plug-in the way a Unity game on Android does, with Robolectric as the device:
 * mvn -B -q test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run() {
        // Play services and an account are needed for step 3, the launch activity for the
        // notification's tap intent.
        GameHost.installPlayServices();
        GameHost.addGoogleAccount();
        GameHost.addLaunchActivity();

        GameHost.sendPush("title", "Daily reward", "subtitle", "Come back for your coins");
        NotificationManager notifications = (NotificationManager) GameHost.context().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("1. game not running, notification posted: id " + posted.getId()
                    + ", title \"" + notification.extras.getString(Notification.EXTRA_TITLE)
                    + "\", text \"" + notification.extras.getString(Notification.EXTRA_TEXT) + "\"");
        }

        // Setting currentActivity is what switches the receiver from posting a notification to
        // sending to Unity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GameHost.sendPush("title", "Match found", "matchId", "1234");
        for (ShadowLog.LogItem sent : ShadowLog.getLogsForTag("Unity"))
            System.out.println("2. game running, Unity was sent: " + sent.msg);

        // The activity from step 2 also hosts the fragment here.
        AuthTokenFetchResult result = new AuthTokenFetchFragment()
                .getAuthToken(UnityPlayer.currentActivity, "example-server-client-id").await();
        System.out.println("3. auth code: status " + result.getStatus().getStatusCode() + ", code " + result.getAuthCode());
    }
}
