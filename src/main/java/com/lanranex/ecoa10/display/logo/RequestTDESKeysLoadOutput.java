/*
 * Builds the outgoing message by concatenating key type, key index and key data, with no
 * separators or length prefixes. Each field's width therefore comes entirely from the caller's
 * strings. A reply is expected.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class RequestTDESKeysLoadOutput extends OutputMessage
{
	// Member variables.
	String keyType;
	String keyIndex;
	String keyData;

	public RequestTDESKeysLoadOutput()
	{
		keyType = "";
		keyIndex = "";
		keyData = "";
		messageType = MessageCode.RequestTDESKeysLoadOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// Each field starts as an empty string, so unset fields contribute nothing to the body.
		msgData += keyType;
		msgData += keyIndex;
		msgData += keyData;
		return msgData.getBytes();
	}

	public void setKeyType(String keyType)
	{
		this.keyType = keyType;
	}

	public void setKeyIndex(String keyIndex)
	{
		this.keyIndex = keyIndex;
	}

	public void setKeyData(String keyData)
	{
		this.keyData = keyData;
	}
}
