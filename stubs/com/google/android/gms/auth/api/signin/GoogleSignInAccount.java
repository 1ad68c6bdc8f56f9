// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth is not taken here):
// the signed-in account, as far as the plug-in reads it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String _serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        _serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return _serverAuthCode;
    }
}
