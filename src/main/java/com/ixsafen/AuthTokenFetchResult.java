/*
 * Pairs a status code, wrapped in a new Status on each set and starting at -1, with an auth code
 * that stays null until set.
 */
package com.ixsafen;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class AuthTokenFetchResult implements Result {
    private Status _status = new Status(-1);
    private String _authCode;

    public void setStatus(int status) {
        _status = new Status(status);
    }


    public void setAuthCode(String authCode) {
        _authCode = authCode;
    }


    public String getAuthCode() {
        return _authCode;
    }


    public Status getStatus() {
        return _status;
    }
}
