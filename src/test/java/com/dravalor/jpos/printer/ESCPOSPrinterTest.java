/*
 * Checks the exact bytes that ESCPOSPrinter and ZPLRFIDPrinter leave in the shared RequestQueue
 * singleton. Each test first drives a printer. It then drains the queue with cola() and compares
 * the result with a sequence built by bytes(). The queue is also drained before every test, so
 * requests left by an earlier test never prefix the result.
 */
package com.dravalor.jpos.printer;

import static org.junit.Assert.assertArrayEquals;

import com.dravalor.jpos.request.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

/** Bytes the printer classes queue for the port, for the sequences the print screens use. */
public class ESCPOSPrinterTest {

	@Before
	public void vaciaCola() throws Exception {
		// The drained bytes are discarded here. Only the emptying matters, because the queue is
		// process-wide.
		cola();
	}

	private static byte[] cola() throws InterruptedException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] request;
		// Appends every queued request in queue order until getRequest(0) returns null.
		while ((request = RequestQueue.getInstance().getRequest(0)) != null)
			out.write(request, 0, request.length);
		return out.toByteArray();
	}

	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			// Strings become ISO-8859-1 bytes. Any other part must already be a byte[], or the
			// cast throws.
			byte[] b = part instanceof String ? ((String) part).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) part;
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	@Test
	public void pieDeTicketTipo3() throws Exception {
		// ImprimiendoBT3 footer: a "d" row through printText, then feed and cut.
		ESCPOSPrinter escposPrinter = new ESCPOSPrinter();
		escposPrinter.printNormal("      Población: Señal\n");
		escposPrinter.printText("Gracias\n", 0, 10, 31);
		escposPrinter.lineFeed(4);
		escposPrinter.cutPaper();

		// The 0, 10 and 31 passed to printText show up in the sequence placed before "Gracias\n".
		// printText also appends a sequence after the text, ahead of the feed and cut bytes.
		assertArrayEquals(bytes("      Poblaci", new byte[] {(byte) 0xF3}, "n: Se", new byte[] {(byte) 0xF1}, "al\n",
				new byte[] {0x1B, 'a', 0, 0x1B, '!', 10, 0x1D, '!', 31}, "Gracias\n",
				new byte[] {0x1B, '!', 0, 0x1D, '!', 0, 0x1B, 'a', 0},
				new byte[] {0x1B, 'd', 4}, new byte[] {0x1D, 'V', 0}), cola());
	}

	@Test
	public void etiquetaRFID() throws Exception {
		ZPLRFIDPrinter printer = new ZPLRFIDPrinter();
		printer.startTagPage();
		printer.setupTagMode();
		printer.writeTag("12345678ABCDEFGH1234", false);
		printer.endTagPage(2);
		// Outside a page the tag settings get their own ^XA/^XZ.
		printer.setupTagMode();

		// The second setupTagMode, called after endTagPage, repeats the same settings wrapped in
		// their own "^XA" and "^XZ".
		assertArrayEquals(bytes("^XA", "^RS,,,3,N^RR10^SZ2^JMA", "^RFW,A^FD",
				new byte[] {(byte) 0xE1, 0x10, 3, 0x10}, "12345678ABCDEFGH1234^FS", "^PQ2,0,1,Y^XZ",
				"^XA", "^RS,,,3,N^RR10^SZ2^JMA", "^XZ"), cola());
	}
}
