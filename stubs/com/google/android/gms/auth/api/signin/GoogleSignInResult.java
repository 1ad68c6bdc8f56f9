// Stand-in for Google Play services' GoogleSignInResult (play-services-auth is not taken here):
// a sign-in's status and, on success, its account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    private final GoogleSignInAccount _account;
    private final Status _status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        _account = account;
        _status = status;
    }

    public GoogleSignInAccount getSignInAccount() {
        return _account;
    }

    @Override
    public Status getStatus() {
        return _status;
    }
}
