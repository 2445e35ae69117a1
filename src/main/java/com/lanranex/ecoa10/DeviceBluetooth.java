/*
 * A BLUETOOTH Device that adds a fixed address; the name can still be changed through the base
 * class.
 */
package com.lanranex.ecoa10;

/**
 * Lector emparejado por Bluetooth (SPP).
 */
public class DeviceBluetooth extends Device {
    private final String address;

    public DeviceBluetooth(String name, String address) {
        super(Type.BLUETOOTH, name);
        this.address = address;
    }

    public String getAddress() { return address; }
}
