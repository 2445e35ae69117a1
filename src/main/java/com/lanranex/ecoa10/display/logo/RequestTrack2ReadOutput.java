/*
 * Builds the outgoing track-read request from the read-type code, a ten-digit zero-padded timeout
 * and a two-space filler. The defaults are REFUND with timeout 0, and a reply is expected.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class RequestTrack2ReadOutput extends OutputMessage
{
	// Member variables.
	TrackReadType readType;
	int timeout;
	String filler;

	public RequestTrack2ReadOutput()
	{
		readType = TrackReadType.REFUND;
		timeout = 0;
		filler = "  ";
		messageType = MessageCode.RequestTrack2ReadOutput;
		awaitsReply = true;
	}

	public void setReadType(TrackReadType readType)
	{
		this.readType = readType;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		msgData += readType.getCode();
		// READING with timeout 30 gives "0002" + "0000000030" + "  ". The defaults give "0001"
		// followed by ten zeros and two spaces.
		msgData += String.format("%010d", timeout);
		msgData += filler;
		return msgData.getBytes();
	}

	// Nested classes and enums.
	public enum TrackReadType
	{
		REFUND("0001"), 
		READING("0002");
		
		private final String code;

		private TrackReadType(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
