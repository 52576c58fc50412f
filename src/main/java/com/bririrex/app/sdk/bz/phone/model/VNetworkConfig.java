/*
 * isInternetWifi holds whether the current network is Wi-Fi with validated internet. initNetwork
 * reads the active network once, and requestNetWork keeps the value current through a Wi-Fi
 * callback.
 */
package com.bririrex.app.sdk.bz.phone.model;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * Follows whether the connected Wi-Fi reaches the internet (a camera Wi-Fi does not).
 */
public class VNetworkConfig {
    /**
     * Volatile because the network callback writes it on a connectivity thread while other threads
     * read it.
     */
    public volatile boolean isInternetWifi;
    private final ConnectivityManager connMgr;

    public VNetworkConfig(ConnectivityManager connMgr) {
        this.connMgr = connMgr;
    }

    public void initNetwork() {
        Network network = connMgr.getActiveNetwork();
        isInternetWifi = isInternetWifi(network == null ? null : connMgr.getNetworkCapabilities(network));
    }

    public void requestNetWork() {
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        connMgr.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
                isInternetWifi = isInternetWifi(caps);
            }

            @Override
            public void onLost(Network network) {
                // Losing any Wi-Fi network clears the flag until a later capabilities change sets
                // it again.
                isInternetWifi = false;
            }
        });
    }

    private static boolean isInternetWifi(NetworkCapabilities caps) {
        // A cellular network fails the Wi-Fi test, and a Wi-Fi the system has not validated fails
        // the second test.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
