package com.dravalor.jpos.request;

import android.util.Log;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

/**
 * Printer Response 
 * 
 * 
 */
public class BlockingReadStatus {
	private InputStream is;
	private int timeOut;
	private RequestQueue queue;

	/**
	 * Constructor
	 * 
	 */
	public BlockingReadStatus() {
		// The default wait is 4000 milliseconds.
		this(4000);
	}

	/**
	 * Constructor
	 * 
	 * @param timeOut : Waiting time for a response from the printer
	 */
	public BlockingReadStatus(int timeOut) {
		this.timeOut = timeOut;
		queue = RequestQueue.getInstance();
		is = PortMediator.getInstance().getIs();
	}

	/**
	 * Reads incoming data from printer in a separate thread.
	 * 
	 * @param data
	 *            Buffer
	 * @return Read complete: length of buffer Read fail: -1
	 * @throws InterruptedException
	 */
	public int readData(byte[] data) throws InterruptedException {
		// Returns the number of bytes copied into data, at most data.length, or -1 when nothing
		// arrived in time. The reader thread is stopped on timeout and takes no bytes from the
		// stream afterwards.
		ReadStatusThread readStatus = new ReadStatusThread();
		Thread thread = new Thread(readStatus);
		thread.start();

		long t0 = System.currentTimeMillis();
		// These first 400 ms count toward timeOut, so every call waits at least that long.
		Thread.sleep(400);

		while (thread.isAlive()
				&& (System.currentTimeMillis() - t0) <= this.timeOut) {
			Thread.sleep(100);
		}

		if (thread.isAlive()) {
			thread.interrupt();
			thread.join();
		}

		byte[] readBuffer = readStatus.getBuffer();

		if( readBuffer==null ) {
			// When there is no response, this 3-byte request is queued before -1 is returned.
			queue.addRequest( new byte[] { 0x10, 0x04, 0x01 });
			Thread.sleep(100);
			return -1;			
		}
		else {				
			if( readBuffer.length>data.length ) {
				System.arraycopy(readBuffer, 0, data, 0, data.length);
				return data.length;
			}				
			else {
				System.arraycopy(readBuffer, 0, data, 0, readBuffer.length);
				return readBuffer.length;
			}				
		}
		
	}

	/**
	 * Inner Class
	 * 
	 * 
	 */
	class ReadStatusThread implements Runnable {
		private static final String TAG = "WiFiPortConnection RThread";

		private byte[] readData;

		public ReadStatusThread() {
	
		}

		@Override
		public void run() {
			// This is a single read of up to 259 bytes, so a response split across reads is only
			// partly captured.
			byte[] buf = new byte[259];
			try {
				Thread.sleep(100);
				while (is.available() == 0)
					Thread.sleep(10);
				int length = is.read(buf, 0, 259);
								
				if(length>0)
					setBuffer(buf,0,length);
					

			} catch (IOException e) {
				Log.e(TAG, "run() : " + e.getMessage());
			} catch (InterruptedException e) {
				Log.e(TAG, "run() : " + e.getMessage());
			}
		}

		public synchronized byte[] getBuffer() {
			return readData;
		}

		public synchronized void setBuffer(byte[] buffer, int offset, int length) {
			readData = new byte[length-offset];
			System.arraycopy(buffer, offset, readData, 0, length);
		}
	}
}
