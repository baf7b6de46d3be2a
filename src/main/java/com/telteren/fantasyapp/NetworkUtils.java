/*
 * Checks the device's network interfaces for one that is up and is not loopback, without
 * contacting any server.
 */
package com.telteren.fantasyapp;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Whether the device has a network to download from.
 */
final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when a network interface other than the loopback one is up.
     */
    static boolean isOnline() {
        try {
            for (NetworkInterface networkInterface
                    : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface state is checked, so an interface that is up but has no route
                // out still gives true.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces is printed and counts as offline.
            e.printStackTrace();
        }
        return false;
    }
}
