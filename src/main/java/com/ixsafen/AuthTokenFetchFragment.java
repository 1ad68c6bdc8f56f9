/*
 * Obtains a server auth code for a Google player by silently signing in through a GoogleApiClient
 * that has the Games API, and reports the outcome through an AuthTokenFetchPendingResult. Each
 * getAuthToken overload stores a fresh pending result in a field. One reuses the caller's client
 * and runs onConnected directly; the other builds and connects its own client and then waits for
 * the connection callbacks. onConnected, the silent sign-in callback and onConnectionFailed all
 * write to whichever pending result the latest getAuthToken call stored, so a second request made
 * before the first finishes takes over those writes.
 */
package com.ixsafen;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;

public class AuthTokenFetchFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected static final String TAG = "Prime31-AuthToken";
    /**
     * Result of the latest getAuthToken call; every callback below completes this one.
     */
    private AuthTokenFetchPendingResult _pendingResponse;
    /**
     * Either the client passed to the first getAuthToken overload or the one built by
     * connectApiClient, which replaces the previous one.
     */
    private GoogleApiClient _googleApiClient;

    /**
     * Treats the given client as already connected and runs the sign-in step on this thread. If
     * onConnected throws, the status becomes ERROR and the returned result is already complete;
     * otherwise it completes when the silent sign-in callback runs.
     */
    public AuthTokenFetchPendingResult getAuthToken(Activity activity, GoogleApiClient googleApiClient, String serverClientId) {
        _pendingResponse = new AuthTokenFetchPendingResult();

        try {
            Log.d(TAG, "got a live GoogleAPIClient passed in so skipping setting up another.");
            _googleApiClient = googleApiClient;
            onConnected(new Bundle());
        }
        catch (Exception e) {
            Log.e(TAG, "Exception occured in onConnected callback. " + e.getMessage());
            _pendingResponse.setStatus(CommonStatusCodes.ERROR);
        }

        return _pendingResponse;
    }


    /**
     * The returned result stays incomplete until a connection callback sets a status, unless
     * building or connecting throws, in which case it is ERROR at once.
     */
    public AuthTokenFetchPendingResult getAuthToken(Activity activity, String serverClientId) {
        _pendingResponse = new AuthTokenFetchPendingResult();

        try {
            connectApiClient(activity, serverClientId);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
            _pendingResponse.setStatus(CommonStatusCodes.ERROR);
        }

        return _pendingResponse;
    }


    /**
     * Does nothing when no client is stored or the stored one is not connected.
     */
    public void close() {
        if (_googleApiClient != null && _googleApiClient.isConnected())
            _googleApiClient.disconnect();
    }


    private void connectApiClient(Activity activity, String serverClientId) {
        Log.d(TAG, "Building GoogleAPI client");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .requestScopes(Games.SCOPE_GAMES)
                .build();

        // build the GoogleApiClient, after disconnecting the one it replaces
        close();
        _googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Games.API)
                .build();

        // Connecting is asynchronous: success continues in onConnected and failure in
        // onConnectionFailed.
        _googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }


    // GoogleApiClient.ConnectionCallbacks
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // check to make sure that our client is setup with the GamesAPI so the user gets proper messaging if things arent setup
        if (_googleApiClient.hasConnectedApi(Games.API)) {
            // first, attempt a call to GoogleSignInApi.silentSignIn to get the data we need
            Log.d(TAG, "GoogleAPIClient DOES have the Games.API scope. Continuing to GoogleSignInApi.silentSignIn");
            // Silent sign-in reports through this callback, so a status is set only once it runs.
            Auth.GoogleSignInApi.silentSignIn(_googleApiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    Log.i(TAG, "onResult status.statusMessage: " + googleSignInResult.getStatus().getStatusMessage());
                    Log.i(TAG, "onResult status.statusCode: " + googleSignInResult.getStatus().getStatusCode());

                    GoogleSignInAccount signInAccount = googleSignInResult.getSignInAccount();
                    // A missing account ends the request with ERROR and no auth code.
                    if (signInAccount == null) {
                        Log.i(TAG, "GoogleSignInApi.silentSignIn called onResult but we got a null signInAccount from the getSignInAccount method");
                        _pendingResponse.setStatus(CommonStatusCodes.ERROR);
                    } else {
                        String serverAuthCode = signInAccount.getServerAuthCode();
                        Log.i(TAG, "ALL DONE. SERVER AUTH CODE received");

                        // The code is written into the result before setStatus, because setStatus
                        // releases await and fires the callback; in the other order, waiters could
                        // see the status with no auth code.
                        _pendingResponse.result.setAuthCode(serverAuthCode);
                        _pendingResponse.setStatus(CommonStatusCodes.SUCCESS);
                    }
                }
            });
        } else {
            Log.d(TAG, "GoogleAPIClient does not have the Games.API scope (hasConnectedApi returned false). Bailing out.");
            // On the reused-client path this status is set before getAuthToken even returns.
            _pendingResponse.setStatus(CommonStatusCodes.INVALID_ACCOUNT);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // No status is set here, so waiters keep blocking until another callback sets one or a
        // timed wait runs out.
        Log.d(TAG, "onConnectionSuspended call ignored");
    }


    // GoogleApiClient.OnConnectionFailedListener
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
        // Uses the literal 10002 rather than a CommonStatusCodes constant, so callers must match
        // that number to recognise a failed connection.
        _pendingResponse.setStatus(10002);
    }
}
