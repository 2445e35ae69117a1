package com.dravalor.jpos.printer;

import java.io.UnsupportedEncodingException;

public class ZPLRFIDPrinter extends ZPLPrinter {
	public ZPLRFIDPrinter() {
		 
	}
	
	/**
	 * Setup RFID tag mode
	 * 
	 */
	public void setupTagMode() {
		StringBuffer buffer = new StringBuffer();		
		buffer.append("^RS,,,3,N");
		buffer.append("^RR10");
		buffer.append("^SZ2^JMA");
		
		// When no ^XA format is already open, these settings are wrapped in their own ^XA/^XZ
		// pair. Otherwise they join the open format.
		if(!startXA)
			requestQueue.addRequest( new String("^XA").getBytes() );
		requestQueue.addRequest( buffer.toString().getBytes() );		
		if(!startXA)
			requestQueue.addRequest( new String("^XZ").getBytes() );
	}
	
	/**
	 * Wite RFID Tag
	 * 
	 * @param tagData - Tag data
	 * @param format - value appended after ^SF
	 * @param variable - value appended after format
	 * @param read - True : ^RFL mode, False : ^RFW mode    
	 */
	public void writeTagFormat(String tagData, String format, String variable, boolean read) { 
		
		// The third header byte is the data length in 8-character blocks, rounded up. 20
		// characters give 2 full blocks plus a remainder, so 3. The byte cast wraps past 255
		// blocks.
		int length = tagData.length()/8;
		byte em[] = { (byte) 0xe1, 0x10, (byte) ( tagData.length()%8>0 ? length+1 : length), 0x10 };
		
		StringBuffer buffer = new StringBuffer();
		
		if(read)
			buffer.append("^RFL,A^FD");		
		else
			buffer.append("^RFW,A^FD");
		
		// The command prefix, the 4-byte header and the data are queued as three separate requests
		// and must stay in this order.
		requestQueue.addRequest( buffer.toString().getBytes() );
		
		requestQueue.addRequest( em );
		
		buffer = new StringBuffer();
		buffer.append( tagData );
		
		// ^SF is appended only when both format and variable are non-null.
		if(format!=null && variable!=null) {
			buffer.append("^SF");
			buffer.append(format);
			buffer.append(",");
			buffer.append(variable);
		}
		buffer.append("^FS");
		requestQueue.addRequest( buffer.toString().getBytes() );
	}

	/**
	 * Wite RFID Tag
	 * 
	 * @param tagData - Tag data
	 * @param read - True : ^RFL mode, False : ^RFW mode    
	 */
	public void writeTag(String tagData, boolean read) {
		writeTagFormat(tagData, null, null, read);
	}
	
	/**
	 * Write Hex data to Tag
	 * 
	 * @param hexData - Hex data
	 * @param read - True : ^RFL mode, False : ^RFW mode
	 */
	public void writeHexTag(String hexData, boolean read) {
		StringBuffer buffer = new StringBuffer();
		
		if(read)
			buffer.append("^RFL,H^FD");		
		else
			buffer.append("^RFW,H^FD");
		
		buffer.append(hexData);
		buffer.append("^FS");
		requestQueue.addRequest( buffer.toString().getBytes() );
	}

	/**
	 * Start page
	 * 
	 */
	public void startTagPage() {
		startPage();		
	}
	
	/**
	 * End Page
	 * 
	 * @param pageCount : Number of pages
	 */
	public void endTagPage(int pageCount) throws UnsupportedEncodingException  {
		endPage(pageCount,0,1,"Y");		
	}
	
	/**
	 * RFID Validation
	 * 
	 */
	public void checkTAGWrite() {		
		requestQueue.addRequest( new byte[] {0x1c, 0x56} );		
	}
}
