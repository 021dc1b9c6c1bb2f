// Stand-in for the Baidu location SDK LocationClient: there is no positioning device here, so a started client reports nothing until a fix is set with LocationClient.setLocation(BDLocation).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** The device's current fix, or null while there is none. */
    private static BDLocation currentFix;
    private static final List<LocationClient> startedClients = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts listening; a fix already set is delivered at once (on the main thread).
     */
    public void start() {
        BDLocation fix;
        synchronized (LocationClient.class) {
            if (!started) {
                started = true;
                startedClients.add(this);
            }
            fix = currentFix;
        }
        if (fix != null) {
            deliver(fix);
        }
    }

    public void stop() {
        synchronized (LocationClient.class) {
            started = false;
            startedClients.remove(this);
        }
    }

    /**
     * Sets the device's position fix (null clears it). Every started client reports it to its
     * listeners on the main thread, and clients started later get it on start.
     */
    public static void setLocation(BDLocation fix) {
        List<LocationClient> clients;
        synchronized (LocationClient.class) {
            currentFix = fix;
            clients = new ArrayList<>(startedClients);
        }
        if (fix != null) {
            for (LocationClient client : clients) {
                client.deliver(fix);
            }
        }
    }

    private void deliver(final BDLocation fix) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    synchronized (LocationClient.class) {
                        if (!started) {
                            return;
                        }
                    }
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
