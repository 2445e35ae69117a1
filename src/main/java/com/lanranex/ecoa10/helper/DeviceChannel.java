/*
 * Base of the device transports. create picks the Bluetooth, serial or TCP/IP subclass from a
 * Device's type, and each subclass implements connect, read, write and disconnect. The base keeps
 * the connection state, which subclasses change only through setState so that every change is
 * logged, and it provides hex logging of traffic in both directions.
 */
package com.lanranex.ecoa10.helper;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.DeviceSerial;
import com.lanranex.ecoa10.DeviceTcpip;
import com.lanranex.ecoa10.LogLevel;

import java.io.IOException;

public abstract class DeviceChannel
{
	private Device device;
	private ConnectionState state = ConnectionState.Disconnected;

	protected DeviceChannel(Device source)
	{
		this.device = source;
	}
	
	/**
	 * Returns null rather than throwing for a null device or an unhandled type, so callers must
	 * check the result.
	 */
	public static DeviceChannel create(Device source)
	{	
		if (source == null)
		{
			Log2.log(LogLevel.Error, "Device parameter is missing");
			return null;
		}
		
		switch (source.getType())
		{
			case BLUETOOTH: return new BluetoothConnection((DeviceBluetooth)source);
			case SERIAL: return new SerialConnection((DeviceSerial)source);			
			case TCPIP: return new TcpipSocketDevice((DeviceTcpip)source);
			default: return null;
		}
	}
	
	public Device getDevice() 
	{
		return device;
	}
	
	public abstract boolean connect();	
	public abstract boolean write(byte[] buffer) throws IOException;	
	public abstract int read(byte[] buffer) throws IOException;
	public abstract boolean disconnect();

	protected void onStateChanged(ConnectionState newState) 
	{
		Log2.log(LogLevel.Info, "Device connection status is " + newState.name());
	}
	
	protected abstract boolean isHardwareReady();
	protected abstract boolean isStreamOpen();
	
	protected final void setState(ConnectionState newState) 
	{
		state = newState;
		onStateChanged(newState);
	}
	
	/**
	 * The recorded state and the subclass's stream check must both agree; a Connected state with
	 * closed streams counts as not connected.
	 */
	public boolean isConnected()
	{
		return (state == ConnectionState.Connected && isStreamOpen());
	}
	
	protected void logOutgoing(byte[] data) 
	{
		logData(data, "=>");
	}
	
	protected void logIncoming(byte[] data, int length) 
	{
		// Only the first length bytes are logged. For example, a 256-byte buffer with 5 bytes read
		// is logged as [5].
		byte[] readBuffer = ByteUtils.copyRange(data, 0, length);
		logData(readBuffer, "<=");
	}
	
	private void logData(byte[] data, String way)
	{
		try
		{
			Log2.log(LogLevel.Verbose, way + " [" + Integer.toString(data.length) + "] " + ByteUtils.toHexString(data));		
		}
		catch (Exception ex)
		{
			Log2.log(LogLevel.Debug, "=> Error writing data on Log");
		}
	}
}
