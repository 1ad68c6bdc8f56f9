// Stand-in for Google Play services' GoogleApiClient (play-services-base talks only to the Play
// services app, which these machines lack). connect() succeeds when the device has the package
// com.google.android.gms installed and fails with SERVICE_MISSING otherwise.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private final Context _context;
    private final Map<Api<?>, Object> _apis;
    private final List<ConnectionCallbacks> _connectionCallbacks;
    private final List<OnConnectionFailedListener> _connectionFailedListeners;
    private boolean _connected;

    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private GoogleApiClient(Builder builder) {
        _context = builder._context;
        _apis = builder._apis;
        _connectionCallbacks = builder._connectionCallbacks;
        _connectionFailedListeners = builder._connectionFailedListeners;
    }

    public Context getContext() {
        return _context;
    }

    /** The options the client was built with for api, or null when it was built without them. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) _apis.get(api);
    }

    /**
     * The sign-in mode is ignored, and the listeners or callbacks run before connect returns,
     * unlike Play services, where connect returns at once and reports the outcome later.
     */
    public void connect(int signInMode) {
        try {
            _context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            for (OnConnectionFailedListener listener : _connectionFailedListeners)
                listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            return;
        }

        _connected = true;
        for (ConnectionCallbacks callbacks : _connectionCallbacks)
            callbacks.onConnected(null);
    }

    public void disconnect() {
        _connected = false;
    }

    public boolean isConnected() {
        return _connected;
    }

    public boolean hasConnectedApi(@NonNull Api<?> api) {
        return _connected && _apis.containsKey(api);
    }

    public static final class Builder {
        private final Context _context;
        private final Map<Api<?>, Object> _apis = new HashMap<>();
        private final List<ConnectionCallbacks> _connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> _connectionFailedListeners = new ArrayList<>();

        public Builder(@NonNull Context context) {
            _context = context;
        }

        public Builder addApi(@NonNull Api<?> api) {
            _apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(@NonNull Api<O> api, @NonNull O options) {
            _apis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(@NonNull ConnectionCallbacks callbacks) {
            _connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
            _connectionFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
