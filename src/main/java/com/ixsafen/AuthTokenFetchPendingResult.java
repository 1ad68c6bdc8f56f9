/*
 * A one-shot PendingResult that setStatus completes: a latch of count one blocks await until a
 * status is set, cancel is called, or a timed wait runs out. The result object is shared and
 * mutable; the auth code is written first and setStatus publishes it. A timeout, interrupt or
 * cancel overwrites the status in place. One callback at most is stored, and it fires on
 * setStatus, or at once if registered after completion.
 */
package com.ixsafen;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AuthTokenFetchPendingResult extends PendingResult<AuthTokenFetchResult> {
    protected static final String TAG = "Prime31-AuthTokenResult";

    /**
     * After the first countDown further ones do nothing, but setStatus still replaces the status
     * and reruns the callback each time.
     */
    private CountDownLatch _latch = new CountDownLatch(1);
    private ResultCallback<? super AuthTokenFetchResult> _callback;
    /**
     * Package-visible so the fragment can write the auth code directly; created up front, so it is
     * not null here.
     */
    AuthTokenFetchResult result = new AuthTokenFetchResult();


    public synchronized void setStatus(int status) {
        result.setStatus(status);
        _latch.countDown();

        if (_callback != null) {
            Log.d(TAG, " Calling onResult for callback: " + _callback + " result: " + result);
            _callback.onResult(result);
        }
    }


    public void setAuthCode(String authCode) {
        result.setAuthCode(authCode);
    }



    private void setResult(String authCode, int status) {
        result.setAuthCode(authCode);
        result.setStatus(status);
    }


    @NonNull
    @Override
    public AuthTokenFetchResult await() {
        try {
            _latch.await();
        } catch (Exception e) {
            // An interrupted wait reports INTERRUPTED and clears the auth code even though no
            // status was set.
            setResult(null, CommonStatusCodes.INTERRUPTED);
        }
        return result;
    }


    @NonNull
    @Override
    public AuthTokenFetchResult await(long timeout, @NonNull TimeUnit timeUnit) {
        // Gives up after the timeout with no auth code and its own status.
        try {
            if (!_latch.await(timeout, timeUnit))
                setResult(null, CommonStatusCodes.TIMEOUT);
        } catch (Exception e) {
            setResult(null, CommonStatusCodes.INTERRUPTED);
        }
        return result;
    }


    @Override
    public void cancel() {
        setResult(null, CommonStatusCodes.CANCELED);
        // Waiters are released with CANCELED, but a stored callback is not called.
        _latch.countDown();
    }


    @Override
    public boolean isCanceled() {
        return result != null && result.getStatus().isCanceled();
    }


    @Override
    public synchronized void setResultCallback(@NonNull ResultCallback<? super AuthTokenFetchResult> resultCallback) {
        // After completion the callback runs at once. Before that, only the last one registered is
        // kept. Both this and setStatus hold the lock, so a callback is never stored too late.
        if (_latch.getCount() == 0) {
            resultCallback.onResult(result);
        } else {
            _callback = resultCallback;
        }
    }


    @Override
    public void setResultCallback(@NonNull ResultCallback<? super AuthTokenFetchResult> resultCallback, long timeout, @NonNull TimeUnit timeUnit) {
        // The timeout is ignored, so the callback waits as long as the untimed form.
        setResultCallback(resultCallback);
    }
}
