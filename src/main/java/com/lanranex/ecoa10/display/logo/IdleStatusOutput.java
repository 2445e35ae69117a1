/*
 * Builds a fixed outgoing message that always serializes to the four characters "0001" and expects
 * a reply.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class IdleStatusOutput extends OutputMessage
{

	public IdleStatusOutput()
	{
		messageType = MessageCode.IdleStatusOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// With no arguments, format returns the literal unchanged.
		msgData += String.format("0001");
		return msgData.getBytes();
	}
}
