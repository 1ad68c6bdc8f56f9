// Stand-in for Google Play services' GoogleSignInOptions (play-services-auth is not taken here):
// what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * DEFAULT_SIGN_IN here holds no server client id and no scopes, unlike Play services, where it
     * requests the user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, new ArrayList<>());

    private final String _serverClientId;
    private final List<Scope> _scopes;

    private GoogleSignInOptions(String serverClientId, List<Scope> scopes) {
        _serverClientId = serverClientId;
        _scopes = scopes;
    }

    public String getServerClientId() {
        return _serverClientId;
    }

    public static final class Builder {
        private String _serverClientId;
        private final List<Scope> _scopes;

        public Builder(@NonNull GoogleSignInOptions options) {
            _serverClientId = options._serverClientId;
            _scopes = new ArrayList<>(options._scopes);
        }

        public Builder requestServerAuthCode(String serverClientId) {
            _serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(@NonNull Scope scope, @NonNull Scope... scopes) {
            _scopes.add(scope);
            _scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(_serverClientId, _scopes);
        }
    }
}
