/*
 * Picks one IPv4 address for the local host. getLocalIpAddress first collects site-local IPv4
 * addresses from active physical interfaces named eth* or ens*, and takes a single such address
 * directly. Otherwise it asks for the address the OS would route outgoing UDP from, and failing
 * that uses the first collected address or InetAddress.getLocalHost(). Lookup failures are logged
 * at debug level and fall through to the next strategy.
 */
package com.calnelor.local.base.util;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ip相关的计算或者算法.
 *
 **/
public final class XIpUtils {


    private static final Logger log = LoggerFactory.getLogger(XIpUtils.class);

    /**
     * get local host ipv4 address.
     *
     * @return ip.
     */
    public static String getLocalIp() {

        final InetAddress addr = getLocalIpAddress();
        // Throws NullPointerException when every strategy failed and getLocalIpAddress returned
        // null.
        return Objects.requireNonNull(addr).getHostAddress();
    }

    public static InetAddress getLocalIpAddress() {

        List<Inet4Address> niInet4Addresses = getInet4AddressFromNetworkInterface();
        if (niInet4Addresses.size() == 1) {
            return niInet4Addresses.get(0);
        }

        Optional<Inet4Address> dsInet4Addresses = getInet4AddressByDatagramSocket();
        if(dsInet4Addresses.isPresent()) {
            return dsInet4Addresses.get();
        }

        try {
            // Reached only if the routing lookup failed; with several candidates, the first in
            // interface enumeration order wins.
            return niInet4Addresses.isEmpty() ? InetAddress.getLocalHost():niInet4Addresses.get(0);
        } catch (UnknownHostException e) {
            log.debug("Failed to get local ip address", e);
        }

        return null;
    }

    /**
     * 通过udp连接接口地址.
     * @return
     */
    public static Optional<Inet4Address> getInet4AddressByDatagramSocket() {
        try(DatagramSocket socket = new DatagramSocket()) {
            // Connecting a UDP socket sends no packet; it only fixes a route, so getLocalAddress
            // then reports the source address the OS would use toward that public address.
            socket.connect(InetAddress.getByName("8.8.8.8"), 10002);
            if (socket.getLocalAddress() instanceof Inet4Address) {
                return Optional.of((Inet4Address) socket.getLocalAddress());
            }
        } catch (SocketException | UnknownHostException e) {
            log.debug("Failed to get local ip address of datagram socket", e);
        }

        return Optional.empty();
    }

    /**
     * Keeps only interfaces that are up and not loopback, point-to-point or virtual, and whose
     * names start with eth or ens, so names like docker0 or wlan0 are skipped.
     */
    private static boolean isValidNetworkInterface(NetworkInterface ni) throws SocketException {
        // ignores loopback, point-to-point and virtual interfaces
        return !ni.isLoopback() && !ni.isPointToPoint() && !ni.isVirtual() && ni.isUp() &&
                (ni.getName().startsWith("eth") || ni.getName().startsWith("ens"));
    }

    private static Optional<Inet4Address> getInet4Address(InetAddress address) {

        if (address.isLoopbackAddress()) {
            return Optional.empty();
        }
        // Site-local means the private ranges 10/8, 172.16/12 and 192.168/16; public and
        // link-local IPv4 addresses and all IPv6 addresses are dropped.
        return Optional.ofNullable(address instanceof Inet4Address && address.isSiteLocalAddress() ?
                (Inet4Address) address : null);
    }

    public static List<Inet4Address> getInet4AddressFromNetworkInterface() {

        List<Inet4Address> inet4Addresses = new ArrayList<>();

        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            // getNetworkInterfaces can return null when no interfaces are found, which leaves the
            // list empty.
            if (networkInterfaces != null) {
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    if (!isValidNetworkInterface(networkInterface)) {
                        continue;
                    }
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        getInet4Address(inetAddresses.nextElement()).ifPresent(inet4Addresses::add);
                    }
                }
            }
        } catch (SocketException e) {
            log.debug("Failed to get local ip address of network interface", e);
        }
        return inet4Addresses;
    }
}
