/*
 * Builds the outgoing message from a two-digit PIN length followed by pinData. It keeps the base
 * default of not awaiting a reply.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class RequestPINOnlineOutput extends OutputMessage
{
	// Member variables.
	int pinLength;
	String pinData;

	public RequestPINOnlineOutput()
	{
		pinLength = 0;
		pinData = "";
		messageType = MessageCode.RequestPINOnlineOutput;
	}

	public void setPinLength(int pinLength)
	{
		// A negative length is ignored, and the previous value is kept.
		if (pinLength < 0)
		{
			return;
		}
		this.pinLength = pinLength;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// A length of 4 gives "04"; values of 100 or more widen the field.
		msgData += String.format("%02d", pinLength);
		msgData += pinData;
		return msgData.getBytes();
	}
}
