/*
 * Builds an outgoing message that gathers tagged fields through appendField and then serializes
 * them behind a length prefix, followed by a result code. The result defaults to ERROR, and the
 * caller chooses whether a reply is awaited. Call appendField and setResult before serialize.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.helper.ByteUtils;
import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class CardReadEMVOutput extends OutputMessage
{
	// Member variables.
	int length;
	/**
	 * Holds every appended field as one concatenated string, and length always mirrors its
	 * character count.
	 */
	String data;
	EMVReadResult result;

	public CardReadEMVOutput(boolean awaitsReply)
	{
		data = "";
		length = 0;
		result = EMVReadResult.ERROR;
		messageType = MessageCode.CardReadEMVOutput;
		this.awaitsReply = awaitsReply;
	}

	public void setResult(EMVReadResult result)
	{
		this.result = result;
	}

	public void appendField(String tag, String data)
	{
		// An empty value is skipped entirely, so no field with a zero length is ever written.
		if (data.length() > 0)
		{
			// Tag, then the byte length of the data, then the data.
			this.data += tag + ByteUtils.intToHex(data.length() / 2).substring(6) + data;
			// length counts characters, not bytes. The data is read as hex text, two characters
			// per byte, so "A0B1" reports a byte length of 2.
			this.length = this.data.length();
		}
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// Data length.
		msgData += String.format("%04d", length);
		// Data.
		msgData += data;
		// Result.
		msgData += result.getCode();
		
		// The layout is a four-digit zero-padded length, then all fields, then the four-character
		// result code. A length above 9999 widens the prefix.
		return msgData.getBytes();
	}

	// Nested classes and enums.
	public enum EMVReadResult
	{
		ERROR("0000"),
		READ_RECEIVED_NO_ACTIONS("0001"),
		READ_RECEIVED_REQUEST_DIGITAL_SIGNATURE("0002"),
		TRANSACTION_APPROVED("0003"),
		TRANSACTION_APPROVED_REQUEST_DIGITAL_SIGNATURE("0004");
		
		private final String code;

		private EMVReadResult(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
