package com.dravalor.jpos.printer;

import com.dravalor.jpos.request.RequestQueue;

import java.io.UnsupportedEncodingException;

/**
 * ZPL label printer: each call queues its ZPL commands on the request queue.
 */
public class ZPLPrinter {
	protected RequestQueue requestQueue;
	// True while a ^XA format is open (between startPage and endPage).
	protected boolean startXA;

	public ZPLPrinter() {
		requestQueue = RequestQueue.getInstance();
	}

	/**
	 * Start page (opens the label format)
	 * 
	 */
	public void startPage() {
		requestQueue.addRequest( "^XA".getBytes() );
		startXA = true;
	}

	/**
	 * End page (print quantity, then closes the label format)
	 * 
	 * @param quantity : Number of labels (^PQ q)
	 * @param pauseCount : Labels between pauses (^PQ p)
	 * @param replicates : Replicates of each serial number (^PQ r)
	 * @param override : "Y" prints without pausing (^PQ o)
	 */
	public void endPage(int quantity, int pauseCount, int replicates, String override) throws UnsupportedEncodingException {
		String command = "^PQ" + quantity + "," + pauseCount + "," + replicates + "," + override + "^XZ";
		requestQueue.addRequest( command.getBytes("ISO-8859-1") );
		startXA = false;
	}
}
