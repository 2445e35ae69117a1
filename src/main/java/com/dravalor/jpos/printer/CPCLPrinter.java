package com.dravalor.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravalor.jpos.request.RequestQueue;

import java.nio.charset.Charset;

/**
 * CPCL label/receipt printer: each call queues its CPCL commands on the request queue.
 */
public class CPCLPrinter {
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");

	private RequestQueue requestQueue;

	public CPCLPrinter() {
		requestQueue = RequestQueue.getInstance();
	}

	private void send(String command) {
		requestQueue.addRequest( command.getBytes(CHARSET) );
	}

	/**
	 * Start a form ("! offset hRes vRes height qty")
	 * 
	 * @param hOffset : horizontal offset of the whole form
	 * @param hRes : horizontal resolution (dpi)
	 * @param vRes : vertical resolution (dpi)
	 * @param height : form height in dots
	 * @param qty : number of copies
	 */
	public void setForm(int hOffset, int hRes, int vRes, int height, int qty) {
		send("! " + hOffset + " " + hRes + " " + vRes + " " + height + " " + qty + "\r\n");
	}

	/**
	 * Paper type
	 * 
	 * @param media : 0 label with gaps (GAP-SENSE), 1 black mark (BAR-SENSE), 2 continuous (JOURNAL)
	 */
	public void setMedia(int media) {
		switch (media) {
		case 0:
			send("GAP-SENSE\r\n");
			break;
		case 1:
			send("BAR-SENSE\r\n");
			break;
		default:
			send("JOURNAL\r\n");
			break;
		}
	}

	/**
	 * Print an image file (EG, hexadecimal graphics); dark pixels print black.
	 * A file that cannot be read as an image prints nothing.
	 * 
	 * @param path : image file
	 * @param x : horizontal position in dots
	 * @param y : vertical position in dots
	 */
	public void printBitmap(String path, int x, int y) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return;
		byte[] raster = ESCPOSPrinter.toRaster(bitmap);
		int widthBytes = (bitmap.getWidth() + 7) / 8;
		StringBuilder buffer = new StringBuilder(raster.length * 2 + 40);
		buffer.append("EG ").append(widthBytes).append(' ').append(bitmap.getHeight())
				.append(' ').append(x).append(' ').append(y).append(' ');
		for (byte b : raster)
			buffer.append(String.format("%02X", b & 0xff));
		buffer.append("\r\n");
		send(buffer.toString());
	}

	/**
	 * End the form and print it
	 * 
	 */
	public void printForm() {
		send("FORM\r\nPRINT\r\n");
	}
}
