/*
 * USB serial transport for DeviceChannel. connect first finds a supported USB device matching the
 * DeviceSerial, copies its model name and ids into it, and obtains user permission, blocking until
 * the system answers. It then opens the device and a UsbSerialPort with fixed line settings. write
 * and read go through the port once isConnected holds, and read passes a timeout of 200.
 * disconnect closes the port and connection and clears both fields.
 */
package com.lanranex.ecoa10.helper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceSerial;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.helper.usbserial.UsbSerialPort;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

final class SerialConnection extends DeviceChannel
{
	private UsbManager usbManager;
	private UsbDevice usbDevice;
	private UsbDeviceConnection connection;
	private UsbSerialPort port;
	
	@Override
	public Device getDevice() {
		return getSerialDevice();
	}

	public SerialConnection(DeviceSerial device) throws IllegalArgumentException
	{
		super(device);
		usbManager = (UsbManager)EcoA10Core.getContext().getSystemService(Context.USB_SERVICE);			
		Log2.log(LogLevel.Debug, "Serial Device Created");		
	}

	@Override
	public boolean connect()
	{
		Log2.log(LogLevel.Info, "Communicating with serial device");

		// attachUsbDevice runs on every connect, so the device is looked up and its permission
		// checked again even when the channel is already connected.
		if (attachUsbDevice())
		{
			
			// isHardwareReady throws instead of returning false. connect does not catch that
			// exception, so it reaches the caller.
			if (isHardwareReady())
			{
				if (isConnected()) {
					Log2.log(LogLevel.Info, "Already connected");
					return true;
				}
				
				setState(ConnectionState.Connecting);	
				
				// Both fields are set before the port check. The failure branch below closes and
				// clears the connection so that isStreamOpen stays false.
				connection = usbManager.openDevice(usbDevice);
				port = UsbSerialPort.open(usbDevice, connection);
				if (port.isOpened())
				{
					// 9600 baud, 8 data bits, 1 stop bit, no parity
					port.setBaudRate(9600);
		        	port.setDataBits(8);
		        	port.setStopBits(1);
		        	port.setParity(0);
					
					setState(ConnectionState.Connected);					
					return true;
				}
				else
				{
					setState(ConnectionState.Disconnected);	
					Log2.log(LogLevel.Error, "Unable to open a connection to serial device");
					if (connection != null)
					{
						connection.close();
					}
					connection = null;
				}	
			}
			else
			{
				Log2.log(LogLevel.Error, "Hardware is not ready");
			}
		}
		else
		{
			Log2.log(LogLevel.Error, "Unable to communicate with this device");
		}
		return false;
	}
		
	@Override
	public boolean disconnect() 
	{
		// Only a live channel is closed; otherwise the fields are just cleared. Either way the
		// state ends Disconnected and true is returned.
		if (isConnected())
		{
			try
			{
				setState(ConnectionState.Disconnecting);
				port.close();
			}
			catch (Exception ex)
			{
				Log2.log(LogLevel.Debug, "Connection already closed");
			}
			finally
			{
				// Runs even if port.close throws, so the USB connection is still released.
				if (connection != null)
				{
					connection.close();
				}
			}
		}
		port = null;
		connection = null;
		setState(ConnectionState.Disconnected);
		return true;
	}

	@Override
	public boolean write(byte[] buffer) throws IOException
	{		
		if (isConnected())
		{
			logOutgoing(buffer);
			port.write(buffer, 0);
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
			// The count from port.read is returned unchanged, and only a positive count is logged.
			int timeout = 200;				
			int count = port.read(buffer, timeout);
			if (count > 0)
			{
				logIncoming(buffer, count);
			}
			return count;				
		}
		else
		{
			throw new IOException("Not connected");
		}
	}

	@Override
	protected boolean isStreamOpen(){
		return connection != null && port != null;		
	}
	
	public DeviceSerial getSerialDevice() 
	{
		return (DeviceSerial)super.getDevice();
	}
	
	@Override
	protected boolean isHardwareReady()
	{
		// hardware requirements
		if (usbManager == null 
				|| usbDevice == null) { 
			// A missing service or a device that was never found both throw, so a successful
			// attachUsbDevice is a precondition.
			throw new UnsupportedOperationException("Serial port device is not available");
		}
		if (usbManager.hasPermission(usbDevice)){			
			return true;
		}
		else {
			throw new UnsupportedOperationException("User has not given permission to serial port device");
		}
	}
	
	private boolean attachUsbDevice()
	{
		usbDevice = findUsbDevice(getSerialDevice());
		if (usbDevice != null)
		{
			// Copying the ids means a DeviceSerial created with vendor id 0 later matches this
			// exact device by vendor and product id.
			getSerialDevice().setName(DeviceModelNames.getModelName(usbDevice.getVendorId(), usbDevice.getProductId()));
			getSerialDevice().setVendorId(usbDevice.getVendorId());
			getSerialDevice().setProductId(usbDevice.getProductId());			
			if (requestUsbPermission(usbDevice)) {
				return true;
			}
		}
		return false;
	}
	
	private UsbDevice findUsbDevice(DeviceSerial device)
	{
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		if (!deviceList.isEmpty()) {			
			for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
				UsbDevice adapter = entry.getValue();
				// An adapter matches in one of two cases, because && binds tighter than ||. It
				// matches if it is from a known vendor while the DeviceSerial has vendor id 0, or
				// if it has the same vendor and product ids. The first match in the HashMap's
				// iteration order wins, and that order is not defined.
				if (UsbSerialPort.isSupported(adapter) ){
					if (device.getVendorId() == 0 && DeviceModelNames.isKnownModel(adapter.getVendorId()) 
							|| (adapter.getVendorId() == device.getVendorId() && adapter.getProductId() == device.getProductId()))
						return adapter;
				}
			}
		}
		return null;
	}

	private boolean requestUsbPermission(final UsbDevice usbDevice)
	{
		final AtomicBoolean done = new AtomicBoolean(false);
		final AtomicBoolean granted = new AtomicBoolean(false);
		
		// An existing grant skips the broadcast round trip entirely.
		if (usbManager.hasPermission(usbDevice)) // for this USB device
		{
			granted.set(true);
		}
		else
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lanranex.ecoa10.USB_PERMISSION");
			// granted is set before done so the waiting task reads the final answer. The receiver
			// then unregisters itself, so it handles a single reply.
			BroadcastReceiver usbReceiver = new BroadcastReceiver() 
			{
			  public void onReceive(Context context, Intent intent) 
			  {
			      String action = intent.getAction();
			      if (action.equals("com.lanranex.ecoa10.USB_PERMISSION")) 
			      {
			         if(intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED)) 
			         {	 
			        	 granted.set(true);
			         }
			         else 
			         {
			        	 granted.set(false);
			         }
			         
			         done.set(true);
			         EcoA10Core.getContext().unregisterReceiver(this);
			      }
			      
			   }
			};
			
			EcoA10Core.getContext().registerReceiver(usbReceiver, filter);
				
			// The broadcast carries the same custom action the receiver is filtered on.
			PendingIntent permissionIntent = PendingIntent.getBroadcast(EcoA10Core.getContext(), 0, new Intent(
					"com.lanranex.ecoa10.USB_PERMISSION"), 0);
			usbManager.requestPermission(usbDevice, permissionIntent);
			
			ExecutorService executor = Executors.newSingleThreadExecutor();
			
			// Blocks the calling thread until the permission request is answered
			try 
			{
				// The task spins on done with no timeout, and any exception from waiting is
				// ignored.
				Callable<Boolean> task = new Callable<Boolean>() {
					public Boolean call() throws Exception 
					{
						while (!done.get());
						return granted.get();
					}
				};
							
				Future<Boolean> future = executor.submit(task);
				future.get();
			} 
			catch (Exception e) 
			{
			}
			finally
			{
				executor.shutdown();
			}
		}
		
		// False when the user refused, or when the wait ended with an exception before an answer
		// arrived.
		return granted.get();
	}
	
}
