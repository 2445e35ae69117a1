package com.lanranex.ecoa10.message;

/**
 * Dirección de un host de autorización (DELCO_HOST_IPn : DELCO_HOST_PORT).
 */
class HostAddress {
    public final String host;
    public final int port;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
