// Stand-in for Google Play Games services' entry point (play-services-games is not served): the
// Games API and scope a client is built with.
package com.google.android.gms.games;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api<Void> API = new Api<>();
    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);

    private Games() {
    }
}
