package com.belvilor.android.firebull;

import android.net.InetAddresses;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * InetAddresses.isNumericAddress as Android has it: true for an IPv4 or IPv6 literal only.
 * Robolectric's own answer resolves the name, so "localhost" counted as numeric and the OSS client
 * (which takes no https endpoint by IP) refused the backend's object store. Registered in
 * robolectric.properties.
 */
@Implements(InetAddresses.class)
public class ShadowNumericAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        if (address == null || !(address.contains(":") || address.matches("\\d{1,3}(\\.\\d{1,3}){3}"))) {
            return false;
        }
        try {
            InetAddress.getByName(address);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
