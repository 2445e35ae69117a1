// Stand-in for the pinpad SDK's bundled USB-serial driver (a device link; no served library has it):
// it supports no USB device, so SerialConnection finds none and reports "Unable to communicate with
// this device"; a port opened anyway stays closed and its reads and writes fail.
package com.lanranex.ecoa10.helper.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public class UsbSerialPort {
    private UsbSerialPort() {
    }

    public static boolean isSupported(UsbDevice device) {
        return false;
    }

    public static UsbSerialPort open(UsbDevice device, UsbDeviceConnection connection) {
        return new UsbSerialPort();
    }

    public boolean isOpened() {
        return false;
    }

    public void setBaudRate(int baudRate) {
    }

    public void setDataBits(int dataBits) {
    }

    public void setStopBits(int stopBits) {
    }

    public void setParity(int parity) {
    }

    public void write(byte[] data, int timeoutMs) throws IOException {
        throw new IOException("No USB serial port");
    }

    public int read(byte[] buffer, int timeoutMs) throws IOException {
        throw new IOException("No USB serial port");
    }

    public void close() {
    }
}
