package com.dravalor.jpos.request;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queue of printer requests (command bytes), shared by every printer object.
 * The printers add requests; the port's request handler takes them in order and writes them.
 */
public class RequestQueue {
	private static final RequestQueue instance = new RequestQueue();

	private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

	private RequestQueue() {
	}

	public static RequestQueue getInstance() {
		return instance;
	}

	/**
	 * Add a request at the end of the queue
	 * 
	 * @param request : bytes to send to the printer
	 */
	public void addRequest(byte[] request) {
		queue.add(request);
	}

	/**
	 * Take the first request
	 * 
	 * @param timeOut : milliseconds to wait for one
	 * @return the request, or null when none arrived in time
	 */
	public byte[] getRequest(long timeOut) throws InterruptedException {
		return queue.poll(timeOut, TimeUnit.MILLISECONDS);
	}
}
