// Stand-in for the printer-port library's PortMediator (a device link, not served): holds the
// streams of the printer port that is open now (set by BluetoothPort), for RequestHandler and
// BlockingReadStatus, and the lock that keeps request writes in order.
package com.dravalor.port;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

public class PortMediator {
	private static final PortMediator instance = new PortMediator();

	private InputStream is;
	private OutputStream os;
	// Fair, so BluetoothPort.disconnect gets its turn between two handler polls.
	private final ReentrantLock lock = new ReentrantLock(true);

	public static PortMediator getInstance() {
		return instance;
	}

	public synchronized InputStream getIs() {
		return is;
	}

	public synchronized OutputStream getOs() {
		return os;
	}

	/** Held while a request is taken off the queue and written to the port. */
	public ReentrantLock getLock() {
		return lock;
	}

	/** Streams of the port just opened, or nulls when it closes. */
	public synchronized void setStreams(InputStream is, OutputStream os) {
		this.is = is;
		this.os = os;
	}
}
