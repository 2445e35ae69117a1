/*
 * A TCPIP Device that carries the reader's IP address and port, both fixed at construction and not
 * checked here.
 */
package com.lanranex.ecoa10;

/**
 * Lector accesible por TCP/IP.
 */
public class DeviceTcpip extends Device {
    private final String ipAddress;
    private final int port;

    public DeviceTcpip(String name, String ipAddress, int port) {
        super(Type.TCPIP, name);
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public String getIpAddress() { return ipAddress; }
    public int getPort() { return port; }
}
