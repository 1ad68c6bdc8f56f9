/*
 * Checks that AuthTokenFetchFragment returns a server auth code through a silent Google sign-in,
 * both with a client it builds itself and with a GoogleApiClient the caller passes in. Each test
 * first shapes the simulated device through GameHost, because the stubbed client connects only
 * with the Play services package installed and the stubbed sign-in needs a com.google account.
 */
package com.ixsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenFetchFragmentTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AuthTokenFetchFragment fragment = new AuthTokenFetchFragment();

    @Test
    public void ownClientGivesACodeForTheServerClientIdAndAccount() {
        GameHost.installPlayServices();
        GameHost.addGoogleAccount();

        AuthTokenFetchResult result = fragment.getAuthToken(activity, "server-id").await();

        assertEquals(0, result.getStatus().getStatusCode());
        // The stubbed sign-in joins the server client id, the account name and a random UUID with
        // slashes, so only the prefix is fixed; the code itself is the failure message.
        assertTrue(result.getAuthCode(), result.getAuthCode().startsWith("server-id/" + GameHost.ACCOUNT_NAME + "/"));
    }

    @Test
    public void ownClientWithoutPlayServicesOrAccountGivesAnError() {
        // With neither Play services nor an account the status is 10002; with the package but no
        // account it is 13, with no code.
        assertEquals(10002, fragment.getAuthToken(activity, "server-id").await().getStatus().getStatusCode());

        GameHost.installPlayServices();
        AuthTokenFetchResult result = fragment.getAuthToken(activity, "server-id").await();
        assertEquals(13, result.getStatus().getStatusCode());
        assertNull(result.getAuthCode());
    }

    @Test
    public void callersClientNeedsGamesApiConnected() {
        GameHost.installPlayServices();
        GameHost.addGoogleAccount();

        AuthTokenFetchResult withGames = fragment.getAuthToken(activity, connectedClient(true), "server-id").await();
        assertEquals(0, withGames.getStatus().getStatusCode());
        assertTrue(withGames.getAuthCode().startsWith("server-id/"));

        // The caller's client must carry Games.API; without it the status is 5, and with no client
        // at all it is 13.
        assertEquals(5, fragment.getAuthToken(activity, connectedClient(false), "server-id").await().getStatus().getStatusCode());
        assertEquals(13, fragment.getAuthToken(activity, null, "server-id").await().getStatus().getStatusCode());
    }

    @Test
    public void closeDisconnectsTheClient() {
        GameHost.installPlayServices();
        GoogleApiClient client = connectedClient(true);
        fragment.getAuthToken(activity, client, "server-id");

        // close is expected to disconnect even a client the caller passed in.
        fragment.close();

        assertFalse(client.isConnected());
    }

    private GoogleApiClient connectedClient(boolean withGames) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("server-id")
                .build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, options);
        if (withGames)
            builder.addApi(Games.API);
        GoogleApiClient client = builder.build();
        // 2 is SIGN_IN_MODE_OPTIONAL; the stub connects before returning, so the client is already
        // connected here when Play services is installed.
        client.connect(2);
        return client;
    }
}
