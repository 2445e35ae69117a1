/*
 * Builds the outgoing card-read request from a ten-digit zero-padded amount, a two-space filler
 * and an optional two-digit timeout. A reply is expected.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class RequestCardReadOutput extends OutputMessage
{
	// Member variables.
	long amount;
	String filler;
	int timeout;

	public RequestCardReadOutput()
	{
		amount = 0;
		filler = "  ";
		timeout = -1;
		messageType = MessageCode.RequestCardReadOutput;
		awaitsReply = true;
	}
	
	public void setAmount(long amount)
	{
		this.amount = amount;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		msgData += String.format("%010d", amount);
		msgData += filler;

		// The default of -1 means the timeout is omitted. Amount 1500 with timeout 30 gives
		// "0000001500  30".
		if (timeout > -1)
		{
			msgData += String.format("%02d", timeout);
		}

		return msgData.getBytes();
	}
}
