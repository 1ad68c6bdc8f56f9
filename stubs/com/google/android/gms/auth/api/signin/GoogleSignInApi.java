// Stand-in for Google Play services' GoogleSignInApi (play-services-auth talks only to Google's
// servers, which these machines lack). Silent sign-in succeeds for the first account of type
// com.google in the device's AccountManager, and issues a new one-time server auth code that names
// the options' server client id and that account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class GoogleSignInApi {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** The result is already complete: a callback set on it runs at once. */
    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (options == null || accounts.length == 0)
            return new CompletedResult<>(new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));

        String serverAuthCode = options.getServerClientId() + "/" + accounts[0].name + "/" + UUID.randomUUID();
        return new CompletedResult<>(new GoogleSignInResult(new GoogleSignInAccount(serverAuthCode), new Status(CommonStatusCodes.SUCCESS)));
    }

    private static final class CompletedResult<R extends Result> extends PendingResult<R> {
        private final R _result;

        CompletedResult(R result) {
            _result = result;
        }

        @NonNull
        @Override
        public R await() {
            return _result;
        }

        @NonNull
        @Override
        public R await(long time, @NonNull TimeUnit units) {
            return _result;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(@NonNull ResultCallback<? super R> callback) {
            callback.onResult(_result);
        }

        @Override
        public void setResultCallback(@NonNull ResultCallback<? super R> callback, long time, @NonNull TimeUnit units) {
            callback.onResult(_result);
        }
    }
}
