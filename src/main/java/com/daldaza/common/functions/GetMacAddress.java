package com.daldaza.common.functions;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Reads the hardware address of the Wi-Fi interface.
 */
public class GetMacAddress {

    /**
     * The address of wlan0 as colon-separated hex pairs, or "" when there is no such interface or
     * it has no address; never null.
     */
    public static String getMacAddress() {
        StringBuilder builder = new StringBuilder();
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null) {
                for (byte b : address) {
                    // %02x pads to two digits and prints a negative byte unsigned, e.g. 10 gives
                    // "0a" and (byte)-1 gives "ff".
                    builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
            }
        } catch (SocketException e) {
            // Both calls that can throw come before any append, so the result is "".
            e.printStackTrace();
        }
        return builder.toString();
    }
}
