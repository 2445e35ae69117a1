package com.dravalor.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravalor.jpos.request.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * ESC/POS receipt printer: each call queues its ESC/POS commands on the request queue.
 * Text goes out in ISO-8859-1, the charset the print screens prepare their text in.
 */
public class ESCPOSPrinter {
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");
	private static final byte ESC = 0x1b;
	private static final byte GS = 0x1d;

	private RequestQueue requestQueue;

	public ESCPOSPrinter() {
		requestQueue = RequestQueue.getInstance();
	}

	/**
	 * Print text in the current mode
	 * 
	 * @param data : text ("\n" ends the line)
	 */
	public void printNormal(String data) {
		requestQueue.addRequest( data.getBytes(CHARSET) );
	}

	/**
	 * Print text with its own alignment, mode and size; the normal mode is restored afterwards.
	 * 
	 * @param data : text
	 * @param alignment : 0 left, 1 centre, 2 right (ESC a)
	 * @param attribute : print mode bits (ESC !): 1 font B, 8 bold, 16 double height, 32 double width, 128 underline
	 * @param size : character size (GS !): high nibble width - 1, low nibble height - 1
	 */
	public void printText(String data, int alignment, int attribute, int size) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(ESC); buffer.write('a'); buffer.write(alignment);
		buffer.write(ESC); buffer.write('!'); buffer.write(attribute);
		buffer.write(GS); buffer.write('!'); buffer.write(size);
		byte[] text = data.getBytes(CHARSET);
		buffer.write(text, 0, text.length);
		buffer.write(ESC); buffer.write('!'); buffer.write(0);
		buffer.write(GS); buffer.write('!'); buffer.write(0);
		buffer.write(ESC); buffer.write('a'); buffer.write(0);
		requestQueue.addRequest( buffer.toByteArray() );
	}

	/**
	 * Print an image file as a raster bit image (GS v 0); dark pixels print black.
	 * A file that cannot be read as an image prints nothing.
	 * 
	 * @param path : image file
	 * @param alignment : 0 left, 1 centre, 2 right (ESC a)
	 */
	public void printBitmap(String path, int alignment) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		byte[] raster = toRaster(bitmap);
		int widthBytes = (width + 7) / 8;

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(ESC); buffer.write('a'); buffer.write(alignment);
		buffer.write(GS); buffer.write('v'); buffer.write('0'); buffer.write(0);
		buffer.write(widthBytes & 0xff); buffer.write(widthBytes >> 8);
		buffer.write(height & 0xff); buffer.write(height >> 8);
		buffer.write(raster, 0, raster.length);
		buffer.write(ESC); buffer.write('a'); buffer.write(0);
		requestQueue.addRequest( buffer.toByteArray() );
	}

	/**
	 * Image to 1-bit rows, 8 pixels a byte, most significant bit first, 1 = black.
	 * Shared with CPCLPrinter.
	 */
	static byte[] toRaster(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int widthBytes = (width + 7) / 8;
		byte[] raster = new byte[widthBytes * height];
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int pixel = row[x];
				int luminance = (((pixel >> 16) & 0xff) * 299 + ((pixel >> 8) & 0xff) * 587 + (pixel & 0xff) * 114) / 1000;
				if ((pixel >>> 24) >= 128 && luminance < 128)
					raster[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
			}
		}
		return raster;
	}

	/**
	 * Feed paper (ESC d n)
	 * 
	 * @param lines : number of lines
	 */
	public void lineFeed(int lines) {
		requestQueue.addRequest( new byte[] { ESC, 'd', (byte) lines } );
	}

	/**
	 * Cut the paper (GS V 0)
	 * 
	 */
	public void cutPaper() {
		requestQueue.addRequest( new byte[] { GS, 'V', 0 } );
	}
}
