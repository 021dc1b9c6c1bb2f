/*
 * Recomputes on each broadcast whether a wifi or mobile connection is up, and writes the result to
 * the shared static AppPaths.networkAvailable. It then reports that value to an optional listener.
 * Below API 23 it queries the two legacy network types directly, and from API 23 on it scans
 * getAllNetworks. The static flag is written before the listener runs, so both see the same value.
 */
package com.lorrera.recruit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.lorrera.recruit.utils.AppPaths;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private NetworkStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < 23) {
            // < android 6.0
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A null info counts as not connected. For example, wifi disconnected and mobile
            // connected gives true.
            AppPaths.networkAvailable = (wifiInfo != null && wifiInfo.isConnected()) || (mobInfo != null && mobInfo.isConnected());
        } else {
            // >= android 6.0
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            // An empty array skips the loop, and networkAvailable is set to false below.
            if (networks.length > 0) {
                // The first connected wifi or mobile network ends the loop with true. Any other
                // entry sets false, which a later connected wifi or mobile entry can override.
                for (Network network : networks) {
                    // For example, with [connected VPN, connected wifi] the VPN entry sets false,
                    // then the wifi entry sets true and ends the loop.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnected()
                            && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                        AppPaths.networkAvailable = true;
                        break;
                    } else {
                        AppPaths.networkAvailable = false;
                    }
                }
            } else {
                AppPaths.networkAvailable = false;
            }
        }
        // Only one listener is held, and the last setListener call replaces any earlier one.
        if (listener != null)
            listener.onNetworkStateChanged(AppPaths.networkAvailable);
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean networkAvailable);
    }
}
