/*
 * Static, stateless helpers for finding the device's first non-loopback IPv4 address, hex-encoding
 * an MD5 digest, packing an int into big-endian bytes and parsing hex text into bytes; they can be
 * called independently in any order.
 */
package com.garnenor.tablet.util;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {

    /**
     * Returns the first non-loopback address, in interface enumeration order, whose text form is
     * IPv4; loopback-only or IPv6-only devices, or a SocketException, give null.
     */
    public static String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4)
                            return sAddr;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            Log.e("Utils", ex.toString());
        }
        return null;
    }

    public static String md5Hex (byte[] buf) {
        // Null or empty input skips hashing and returns this fixed constant in lowercase.
        if (buf==null || buf.length==0) return "D41D8CD98F00B204E9800998ECF8427E".toLowerCase();

        StringBuffer md5HexString = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(buf);
            byte[] digest = md5.digest();
            for (int i = 0; i < digest.length; i++) {
                // Masking turns a byte of -1 into 255, so the result is "ff" and not "ffffffff".
                String hexString = Integer.toHexString(0xFF & digest[i]);
                // A byte such as 0x0A gives "a", so the zero pad keeps each byte at two
                // characters.
                if (hexString.length() == 1)
                    md5HexString.append("0");
                md5HexString.append(hexString.toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5HexString.toString();
    }

    public static byte[] intToBytes(int value) {
        byte[] buf = new byte[4]; //an int (in java) is of 4 bytes (no unsigned numbers in java.)
        for (int i=0; i<4; i++) {
            // For 0x01020304, i=0 shifts by 24 to give 1 and i=3 shifts by 0 to give 4, so buf is
            // {1,2,3,4}.
            buf[i] = (byte)((value>>((3-i)*8)) & 0xFF); //from MSB, by shifting to right.
        }
        return buf;
    }

    /**
     * Each pair of hex digits becomes one byte, e.g. "1aFF" gives {0x1A, -1}; an odd length makes
     * charAt(i+1) throw StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }
        return data;
    }
}
