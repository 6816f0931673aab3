/*
 * Finds the machine's IPv4 address and the MAC of the interface that carries it, and checks
 * whether an http(s) URL serves an image. Both address methods use one scan that returns the first
 * IPv4 address on an up, non-loopback interface, so the MAC comes from the interface whose address
 * getLocalInetAddress reports. The image check runs its HTTP request on a new thread and waits at
 * most IMAGE_CHECK_TIMEOUT. Each finished answer is stored in a concurrent map keyed by URL, so a
 * request that outlives the wait still serves later calls.
 */
package com.raltafen.yunhis_patient.util;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本机地址，以及图片地址是否可用。
 */
public class NetworkUtil {

    /** 检查一个图片地址最多等多久（毫秒） **/
    private static final int IMAGE_CHECK_TIMEOUT = 3000;

    /** 检查过的图片地址及结果：列表每次刷新都会再问同一地址，不再重复请求 **/
    private static final Map<String, Boolean> checkedImages = new ConcurrentHashMap<String, Boolean>();

    /**
     * 第一块启用的、非回环网卡的 IPv4 地址，如 "192.168.1.5"；没有时返回 ""。
     */
    public static String getLocalInetAddress() {
        InetAddress address = findLocalInetAddress();
        return address == null ? "" : address.getHostAddress();
    }

    /**
     * getLocalInetAddress 那块网卡的 MAC 地址，小写、冒号分隔，如 "02:00:00:4c:4f:4f"；
     * 没有网卡或系统不给出 MAC 时返回 ""。
     */
    public static String getLocalMacAddressFromIp() {
        try {
            InetAddress address = findLocalInetAddress();
            if (address == null) {
                return "";
            }
            // The interface is looked up again from the address. getByInetAddress and
            // getHardwareAddress may each return null, and both cases are handled below as having
            // no MAC.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i > 0) {
                    builder.append(':');
                }
                // Masking with 0xff turns the signed byte into 0–255 before formatting, so byte -1
                // prints as "ff" rather than as a negative number.
                builder.append(String.format("%02x", mac[i] & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static InetAddress findLocalInetAddress() {
        try {
            // Interfaces are taken in enumeration order and the first match wins. Any exception
            // during the scan is printed and yields null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface that carries only IPv6 is passed
                    // over.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * url 是否是能取到的图片：http(s) 地址，应答 2xx 且 Content-Type 为 image/*。
     * 调用方在界面线程上用它决定是否交给 Glide 加载，所以请求放在另一线程里做，这里最多等
     * IMAGE_CHECK_TIMEOUT 毫秒；超时算作 false（那次请求完成后的结果会记下，下次直接用）。
     * null、空串和本地路径返回 false。
     */
    public static boolean isImagesTrue(final String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        // A stored answer, true or false, is returned without a new request. Failures are stored
        // too, so a URL that was unreachable once stays false.
        Boolean checked = checkedImages.get(url);
        if (checked != null) {
            return checked;
        }
        // Each uncached call starts its own thread, so two callers asking for the same new URL at
        // once each send a request, and the later put replaces the earlier one.
        Thread check = new Thread(new Runnable() {
            @Override
            public void run() {
                checkedImages.put(url, answersWithImage(url));
            }
        });
        check.start();
        try {
            // An interrupt ends the wait early and sets the interrupt flag again; the lookup below
            // then sees whatever has been stored so far.
            check.join(IMAGE_CHECK_TIMEOUT);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // If the thread has not finished within the wait, the entry is still absent and the answer
        // is false. The thread's later put is what serves the next call.
        checked = checkedImages.get(url);
        return checked != null && checked;
    }

    private static boolean answersWithImage(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(IMAGE_CHECK_TIMEOUT);
            connection.setReadTimeout(IMAGE_CHECK_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            String contentType = connection.getContentType();
            // Redirects are followed, so the code and type come from the final response. A 304, a
            // text/html type, or any exception such as a timeout all give false.
            return code >= 200 && code < 300 && contentType != null
                    && contentType.toLowerCase().startsWith("image/");
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
