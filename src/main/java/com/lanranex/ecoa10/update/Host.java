package com.lanranex.ecoa10.update;

/**
 * Dirección de un host de telecarga (UPDATE_HOST_IPn : UPDATE_HOST_PORT).
 */
class Host {
    public final String address;
    public final int port;

    public Host(String address, int port) {
        this.address = address;
        this.port = port;
    }
}
