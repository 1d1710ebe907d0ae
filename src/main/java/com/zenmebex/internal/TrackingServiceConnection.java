/*
 * Tracks whether an Android service binding is live: a connect sets the public connected flag, and
 * a disconnect clears it and then calls the owner's onConnectionLost. The IBinder passed on
 * connect is not kept, and owner must be non-null by the time a disconnect arrives.
 */
package com.zenmebex.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class TrackingServiceConnection implements ServiceConnection {

    public boolean connected = false;
    public ConnectionOwner owner;

    public TrackingServiceConnection(ConnectionOwner owner) {
        this.owner = owner;
    }

    public ConnectionOwner getOwner () {
        return owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.connected = true;
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.connected = false;
        owner.onConnectionLost();
    }

    public boolean isConnected () {
        return connected;
    }


}
