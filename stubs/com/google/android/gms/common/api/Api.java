// Stand-in for Google Play services' Api (play-services-base talks only to the Play services app,
// which these machines lack): one API a GoogleApiClient may be built with, compared by identity.
// O is the type of the options it is added with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
