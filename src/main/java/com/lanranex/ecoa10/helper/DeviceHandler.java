/*
 * Base class for device handlers. The constructor stores the display mode and the device, then
 * builds a DeviceChannel for that device. The static factory picks the concrete handler, and
 * subclasses supply initialize, performTransaction, printImage and terminate.
 */
package com.lanranex.ecoa10.helper;

import android.graphics.Bitmap;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.display.logo.DefaultDeviceHandler;

import java.util.HashMap;

public abstract class DeviceHandler {
    protected Device device;
    protected DeviceChannel connection;

    DisplayMode mode;

    protected DeviceHandler(DisplayMode mode, Device device) {
        this.mode = mode;
        this.device = device;
        // The channel is built before any subclass constructor body runs, so subclasses find
        // connection already set.
        connection = DeviceChannel.create(device);
    }

    public static DeviceHandler create(Device device) {
        // Every device gets a DefaultDeviceHandler; no other subclass is chosen here.
        return new DefaultDeviceHandler(device);
    }

    public abstract void terminate();

    public abstract void printImage(Bitmap bitmap);

    public enum DisplayMode {
        DISPEXT,
        PUP,
    }

    public abstract void initialize(HashMap<String,String> data);

    public abstract void performTransaction(HashMap<String,String> data);
}
