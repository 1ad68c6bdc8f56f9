/*
 * Shapes Robolectric's simulated device for the tests: installPlayServices and addGoogleAccount
 * satisfy the stubbed GoogleApiClient and sign-in, addLaunchActivity gives a notification tap
 * something to open, and sendBroadcast delivers a GCM intent and runs its receivers before
 * returning.
 */
package com.ixsafen;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The part of the game that hosts the plug-in, on Robolectric's device: Play services, a Google
 * account, the game's launch activity, and GCM broadcasts.
 */
final class GameHost {
    static final String ACCOUNT_NAME = "player@example.com";
    static final ComponentName LAUNCH_ACTIVITY = new ComponentName("com.ixsafen", "com.ixsafen.GameActivity");

    private GameHost() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void installPlayServices() {
        // The stubbed client only checks that this package is installed, so a bare PackageInfo
        // will do.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context().getPackageManager()).installPackage(playServices);
    }

    static void addGoogleAccount() {
        // The stubbed silent sign-in takes the first account of this type and puts its name into
        // the auth code.
        shadowOf(AccountManager.get(context())).addAccount(new Account(ACCOUNT_NAME, "com.google"));
    }

    static void addLaunchActivity() {
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.addActivityIfNotPresent(LAUNCH_ACTIVITY);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        // The MAIN and LAUNCHER filter marks it as the app's launch activity.
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(LAUNCH_ACTIVITY, launcher);
    }

    /** Sends a GCM broadcast, as Play services would, and lets its receivers run. */
    static void sendBroadcast(String action, String... keysAndValues) {
        Bundle extras = new Bundle();
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2)
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        context().sendBroadcast(new Intent(action).putExtras(extras));
        // Runs the queued main-looper work, so the receivers have finished when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sendPush(String... keysAndValues) {
        sendBroadcast("com.google.android.c2dm.intent.RECEIVE", keysAndValues);
    }
}
