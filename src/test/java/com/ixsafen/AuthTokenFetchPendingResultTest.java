/*
 * Tests AuthTokenFetchPendingResult on its own: how it completes and runs callbacks, and which
 * status codes await gives when the wait is cancelled, interrupted or timed out.
 */
package com.ixsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenFetchPendingResultTest {
    private final AuthTokenFetchPendingResult pending = new AuthTokenFetchPendingResult();
    private final List<AuthTokenFetchResult> callbacks = new ArrayList<>();

    @Test
    public void completionRunsTheCallbackOnceAndALaterOneAtOnce() {
        pending.setResultCallback(callbacks::add);
        pending.setAuthCode("code");
        // Setting the status completes the result, so the callback runs here.
        pending.setStatus(0);

        assertEquals(1, callbacks.size());
        assertEquals(0, callbacks.get(0).getStatus().getStatusCode());
        assertEquals("code", callbacks.get(0).getAuthCode());

        List<AuthTokenFetchResult> later = new ArrayList<>();
        // A callback set after completion runs at once with the same result that await returns,
        // and the first callback does not run again.
        pending.setResultCallback(later::add);
        assertEquals(1, later.size());
        assertEquals(1, callbacks.size());
        assertSame(later.get(0), pending.await(1, TimeUnit.SECONDS));
    }

    @Test
    public void cancelReleasesAWaiterWith16AndRunsNoCallback() throws Exception {
        pending.setResultCallback(callbacks::add);
        AuthTokenFetchResult[] awaited = new AuthTokenFetchResult[1];
        Thread waiter = new Thread(() -> awaited[0] = pending.await());
        waiter.start();
        // Spins until the waiter is blocked inside await, so cancel reaches a waiting thread
        // rather than one not yet started.
        while (waiter.getState() != Thread.State.WAITING)
            Thread.sleep(5);

        pending.cancel();
        waiter.join(5000);

        assertEquals(16, awaited[0].getStatus().getStatusCode());
        assertTrue(pending.isCanceled());
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void anInterruptedAwaitGives14() {
        // With the interrupt flag already set, await returns at once with 14 instead of blocking.
        Thread.currentThread().interrupt();
        AuthTokenFetchResult result = pending.await();

        assertEquals(14, result.getStatus().getStatusCode());
        assertNull(result.getAuthCode());
    }

    /**
     * The timeout fails the test rather than hanging should the timed await not return.
     */
    @Test(timeout = 5000)
    public void aTimedAwaitGivesUpWith15() {
        assertEquals(15, pending.await(10, TimeUnit.MILLISECONDS).getStatus().getStatusCode());
    }
}
