/*
 * Lists the phone's bonded Bluetooth devices as DeviceBluetooth entries. This is done either
 * synchronously or on a background thread whose result reaches a listener through EventDispatcher.
 */
package com.lanranex.ecoa10.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.Events;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothScanner 
{		
	public final static List<DeviceBluetooth> listPairedDevices()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ArrayList<DeviceBluetooth> devices = new ArrayList<DeviceBluetooth>();
		// Without a Bluetooth adapter an empty list is returned, never null.
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				if (isEligible(device))
					devices.add(new DeviceBluetooth(device.getName(), device.getAddress()));
			}
		}
		return devices;		
	}
	
	@Deprecated
	public final static void fetchPairedDevices(Events.Bluetooth listener)
	{
		// The listener is set before the task is queued, so it is in place when the result is
		// dispatched.
		EventDispatcher.getInstance().setBluetoothListener(listener);
		
		Runnable task = new Runnable() {
					public void run() {
						List<DeviceBluetooth> devices = listPairedDevices();
						EventDispatcher.getInstance().onGetPairedDevicesFinished(devices);
			}
		};
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(task);
		// shutdown lets the queued task finish and then ends the thread; this method returns
		// without waiting for the result.
		executor.shutdown();
	}

	
	/**
	 * Every device currently passes. BluetoothConnection.connect also checks this before opening
	 * a socket.
	 */
	public static final boolean isEligible(BluetoothDevice device)
	{
		return true;
	}
	
}
