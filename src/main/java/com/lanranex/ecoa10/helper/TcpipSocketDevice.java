/*
 * Carries a DeviceChannel over TCP/IP. connect opens a socket to the device's IP address and port
 * with a one-second timeout and keeps its input and output streams. write and read throw
 * IOException unless connected. disconnect closes the streams and socket, then clears them. Each
 * state change goes through setState.
 */
package com.lanranex.ecoa10.helper;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceTcpip;
import com.lanranex.ecoa10.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

final class TcpipSocketDevice extends DeviceChannel {
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    @Override
    protected boolean isHardwareReady() {
        // No hardware check applies to a network socket, so connect never takes the "Hardware is
        // not ready" branch.
        return true;
    }

    @Override
    public Device getDevice() {
        return getTcpipDevice();
    }

    @Override
    public boolean connect() throws IllegalArgumentException {
        Log2.log(LogLevel.Info, "Communicating with TCPIP device");
        if (this.isHardwareReady()) {
            if (isConnected()) {
                Log2.log(LogLevel.Info, "Already connected");
                return true;
            }
            else {

                this.setState(ConnectionState.Connecting);
                try {
                    socket = new Socket();
                    // The attempt gives up after 1000 milliseconds, and any failure, a timeout
                    // included, lands in the catch below and returns false.
                    socket.connect(new InetSocketAddress(
                            this.getTcpipDevice().getIpAddress(),
                            this.getTcpipDevice().getPort()
                    ), 1000);
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    this.setState(ConnectionState.Connected);
                    return true;

                }
                catch (Exception e) {
                    this.setState(ConnectionState.Disconnected);
                    // Failures are logged, not thrown, so callers see only the false return.
                    Log2.log(LogLevel.Error, "Unable to open a connection to " + this.getTcpipDevice().getName());
                }
            }
        } else {
            Log2.log(LogLevel.Error, "Hardware is not ready");
        }

        return false;
    }

    @Override
    public boolean disconnect() {
        if (isConnected()) {
            try {
                this.setState(ConnectionState.Disconnecting);
                this.output.close();
                this.input.close();
                this.socket.close();
            }
            catch (Exception e) {
                Log2.log(LogLevel.Debug, "Connection already closed");
            }
        }
        // Fields are cleared and the state set to Disconnected even if closing threw or no
        // connection existed, so disconnect always returns true.
        output = null;
        input = null;
        socket = null;
        this.setState(ConnectionState.Disconnected);
        return true;
    }

    @Override
    public boolean write(byte[] data) throws IOException {
        if(!this.isConnected()) {
            throw new IOException("Not connected");
        }
        this.logOutgoing(data);
        output.write(data);
        return true;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if(!this.isConnected()) {
            throw new IOException("Not connected");
        }
        // This is a non-blocking check, so -1 here means nothing is buffered yet, not that the
        // stream has ended.
        if (input.available() <= 0) {
            // no data available
            return -1;
        }

        int received = input.read(buffer, 0, buffer.length);

        this.logIncoming(buffer, received);

        return received;
    }

    @Override
    protected boolean isStreamOpen() {
        // True only when all three fields are set; disconnect nulls them together.
        return(input != null && output != null && socket != null);
    }

    public TcpipSocketDevice(DeviceTcpip device) throws IllegalArgumentException {
        super(device);
        Log2.log(LogLevel.Debug, "Socket Device Created");
    }

    public DeviceTcpip getTcpipDevice() {
        return (DeviceTcpip)super.getDevice();
    }
}
