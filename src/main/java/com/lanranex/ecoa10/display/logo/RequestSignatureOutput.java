/*
 * Builds the outgoing message whose body is requestCode. The constructor fixes it at "0001" and
 * provides no setter, and the message is sent without awaiting a reply.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class RequestSignatureOutput extends OutputMessage
{
	// Member variables.
	String requestCode;

	public RequestSignatureOutput()
	{
		requestCode = "0001";
		messageType = MessageCode.RequestSignatureOutput;
		awaitsReply = false;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		msgData += requestCode;
		return msgData.getBytes();
	}
}
