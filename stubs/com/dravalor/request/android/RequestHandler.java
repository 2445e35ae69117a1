// Stand-in for the printer-port library's RequestHandler (a device link, not served): a Runnable
// that takes the printer requests off RequestQueue in order and writes them to the open port's
// output stream (PortMediator); it ends by itself when the port is closed or was never opened.
package com.dravalor.request.android;

import android.util.Log;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.OutputStream;

public class RequestHandler implements Runnable {
	private static final String TAG = "RequestHandler";

	@Override
	public void run() {
		RequestQueue queue = RequestQueue.getInstance();
		PortMediator port = PortMediator.getInstance();
		try {
			while (true) {
				// Taking and writing under the port's lock keeps the order when several handlers
				// run, and lets BluetoothPort.disconnect drain the rest.
				port.getLock().lock();
				try {
					OutputStream os = port.getOs();
					if (os == null)
						return;
					byte[] request = queue.getRequest(100);
					if (request != null) {
						os.write(request);
						os.flush();
					}
				} finally {
					port.getLock().unlock();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "run() : " + e.getMessage());
		} catch (InterruptedException e) {
			Log.e(TAG, "run() : " + e.getMessage());
		}
	}
}
