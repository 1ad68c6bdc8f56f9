// Stand-in for Google Play services' PendingResult (play-services-base is not taken here): the
// result of a call that completes now or later.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
    @NonNull
    public abstract R await();

    @NonNull
    public abstract R await(long time, @NonNull TimeUnit units);

    public abstract void cancel();

    public abstract boolean isCanceled();

    public abstract void setResultCallback(@NonNull ResultCallback<? super R> callback);

    public abstract void setResultCallback(@NonNull ResultCallback<? super R> callback, long time, @NonNull TimeUnit units);
}
