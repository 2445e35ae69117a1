/*
 * Serial Port Profile link to a paired Bluetooth device, implementing DeviceChannel over an RFCOMM
 * socket. connect checks the adapter and opens the socket, first by service UUID and then on
 * channel 1. It then takes the socket's streams, marks the channel Connected and registers a
 * broadcast receiver, which calls disconnect when the system reports that the link to this
 * device's address has dropped. disconnect unregisters the receiver and closes the streams and
 * socket. write and read refuse to run unless isConnected holds.
 */
package com.lanranex.ecoa10.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

final class BluetoothConnection extends DeviceChannel
{
	private final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // Serial Port Profile
	private BroadcastReceiver disconnectReceiver = null;
	private BluetoothSocket socket; 
	private InputStream inputStream;
	private OutputStream outputStream; 
	/**
	 * Null on hardware without Bluetooth. In that case isHardwareReady throws before connect uses
	 * the adapter.
	 */
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();  
	/**
	 * Time in milliseconds of the last enable request. Because it starts at 0, the first request
	 * is made immediately.
	 */
	private long lastEnableAttempt;
	
	@Override
	public Device getDevice() {
		return getBluetoothDevice();
	}

	public BluetoothConnection(DeviceBluetooth device) throws IllegalArgumentException
	{
		super(device);
		Log2.log(LogLevel.Debug, "Bluetooth Device Created");		
	}
	
	@Override
	public boolean connect() throws IllegalArgumentException
	{
		Log2.log(LogLevel.Info, "Communicating with BT device");
		
		if (isHardwareReady())
		{
			// Cancel any ongoing discovery before connecting
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
			
			// Checked after discovery is cancelled, so a repeated connect on a live link returns
			// true without opening a new socket.
			if (isConnected()) {
				Log2.log(LogLevel.Info, "Already connected");
				return true;
			}
	
			try
			{
				// getRemoteDevice throws IllegalArgumentException for a malformed address, which
				// ends in the outer catch.
				BluetoothDevice target = adapter.getRemoteDevice(getBluetoothDevice().getAddress());
				if (BluetoothScanner.isEligible(target))
				{
					setState(ConnectionState.Connecting);
					
					try
					{
						try 
						{
							socket = target.createRfcommSocketToServiceRecord(SPP_UUID);
							socket.connect();
						}
						catch (IOException ex) 
						{
							// The first socket is closed after its failed connect, before the
							// channel-1 fallback replaces it.
							if (socket != null) {
								try { socket.close(); } catch (IOException closeEx) { }
							}
							// Fall back to RFCOMM channel 1 through reflection
							socket = (BluetoothSocket) target.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(target, 1);						
							socket.connect();
						}					
						
						// Streams are taken only after a successful connect; isStreamOpen needs
						// the socket and both streams to be set.
						inputStream = socket.getInputStream();
				        outputStream = socket.getOutputStream();
				        
				        setState(ConnectionState.Connected);				        
				        // Registered only once the state is Connected, so a later ACL disconnect
				        // broadcast for this address returns the channel to Disconnected.
				        registerDisconnectReceiver();
				        
						return true;
					} 
					catch (Exception exception)
					{
						// Reached when both socket attempts fail or the reflective call throws.
						// The socket is closed and the state reset, so isConnected stays false.
						if (socket != null) {
							try { socket.close(); } catch (IOException closeEx) { }
						}
						setState(ConnectionState.Disconnected);
						Log2.log(LogLevel.Error, "Unable to open a connection to " + getBluetoothDevice().getName());
					}
				}
				else
				{
					Log2.log(LogLevel.Error, "Bluetooth device not capable");
				}
			}
			catch (Exception ex)
			{
				Log2.log(LogLevel.Error, "Device address not valid");
			}
		}
		else
		{
			Log2.log(LogLevel.Error, "Hardware is not ready");
		}
		return false;
	}
		
	@Override
	public boolean disconnect() 
	{
		// Runs before anything is closed. When disconnect is called from the receiver, this also
		// removes that same receiver.
		unregisterDisconnectReceiver();
		
		try
		{
			// Streams close before the socket. If a field is null or a close throws, the remaining
			// closes are skipped and the error is only logged, yet the state still ends
			// Disconnected and true is returned.
			setState(ConnectionState.Disconnecting);
			outputStream.close();
			inputStream.close();
			socket.close();
		}
		catch (Exception ex)
		{
			Log2.log(LogLevel.Debug, "Connection already closed");
		}
		setState(ConnectionState.Disconnected);
		return true;
	}

	@Override
	public boolean write(byte[] buffer) throws IOException
	{		
		if (isConnected())
		{
			logOutgoing(buffer);
			outputStream.write(buffer);
			return true;
		}
		else
		{
			throw new IOException("Not connected");
		}
	}
	
	@Override
	public int read(byte[] buffer) throws IOException 
	{
		if (isConnected())
		{			
			// Does not block: with no bytes waiting it returns -1, so callers must poll. Otherwise
			// it reads up to buffer.length bytes and logs only the bytes read.
			if (inputStream.available() > 0) {
				int len = inputStream.read(buffer, 0, buffer.length);
				logIncoming(buffer, len);
				return len;
			} else {
				return -1;
			}
		}
		else
		{
			throw new IOException("Not connected");
		}
	}

	@Override
	protected boolean isStreamOpen(){
		return inputStream != null && outputStream != null && socket != null;
	}
	
	public DeviceBluetooth getBluetoothDevice() 
	{
		return (DeviceBluetooth)super.getDevice();
	}

	@Override
	protected boolean isHardwareReady()
	{
		if (adapter == null) { //hardware requirement
			throw new UnsupportedOperationException("Device does not support bluetooth");
		}
		
		if (adapter.isEnabled()) {			
			return true;
		}
		else {
			// Enabling is asynchronous, so this call still returns false. For example, after an
			// attempt at t=10000 ms, calls before t=15000 just return false, and the next call
			// after that issues a new enable request.
			if (lastEnableAttempt + 5000 < System.currentTimeMillis()) // Try enabling at most once every 5 seconds
			{
				adapter.enable();
				lastEnableAttempt = System.currentTimeMillis();
			}
			return false;
		}
	}
	
	private void registerDisconnectReceiver()
	{
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		
		disconnectReceiver = new BroadcastReceiver() 
		{				 
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if (intent != null && intent.getAction() != null)
				{
					// ACTION_ACL_DISCONNECT_REQUESTED is in the filter but not acted on. Only a
					// completed disconnect of a device with the same address closes this channel.
					if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
					{
						try 
						{
							BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							if (getBluetoothDevice().getAddress().equals(device.getAddress()))
							{
								BluetoothConnection.this.disconnect();
							} 
						}
						catch (Exception ex) 
						{
						}					
					}			
				}
			}
		};
		
		EcoA10Core.getContext().registerReceiver(disconnectReceiver, filter);
	}
	
	private void unregisterDisconnectReceiver()
	{
		try
		{
			if (disconnectReceiver != null)
				EcoA10Core.getContext().unregisterReceiver(disconnectReceiver);
		}
	    catch (IllegalArgumentException ex)
	    {
	    	// The field is cleared only when the receiver was not registered. After a successful
	    	// unregister it still holds the old receiver, so a later call unregisters it again and
	    	// clears the field through this catch.
	    	disconnectReceiver = null;
	    } 

	}

}
