/*
 * Builds the outgoing message for loading key material. The body is the type code and key index,
 * followed by keys chosen by the type. INITIALIZATION and RENEW_KEYS send key one, two and three,
 * then the pin, mac and data keys. RENEW_PIN_KEY leaves out keys two and three. Any other type
 * sends only the type and index. Every field starts as an empty string, so keys left unset add
 * nothing.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class LoadTDESKeysOutput extends OutputMessage
{
	// Member variables.
	String type;
	String keyIndex;
	String keyOne;
	String keyTwo;
	String keyThree;
	String pinKey;
	String macKey;
	String dataKey;

	public LoadTDESKeysOutput()
	{
		type = "";
		keyIndex = "";
		keyOne = "";
		keyTwo = "";
		keyThree = "";
		pinKey = "";
		macKey = "";
		dataKey = "";
		messageType = MessageCode.LoadTDESKeysOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		msgData += type;
		msgData += keyIndex;

		// The comparison is by string, so setType must receive the code. Passing "401" matches
		// RENEW_PIN_KEY; passing the enum name would fall through to the type-and-index-only body.
		if (type.equals(TDESKeyLoadType.INITIALIZATION.getCode()) || type.equals(TDESKeyLoadType.RENEW_KEYS.getCode()) || type.equals(TDESKeyLoadType.RENEW_PIN_KEY.getCode()))
		{
			msgData += keyOne;
			// Only the two full loads reach this point. With type "401" and index "01", the body
			// is "40101" plus keyOne, pinKey, macKey and dataKey.
			if (type.equals(TDESKeyLoadType.INITIALIZATION.getCode()) || type.equals(TDESKeyLoadType.RENEW_KEYS.getCode()))
			{
				msgData += keyTwo;
				msgData += keyThree;
			}
			msgData += pinKey;
			msgData += macKey;
			msgData += dataKey;
		}

		return msgData.getBytes();
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setKeyIndex(String keyIndex)
	{
		this.keyIndex = keyIndex;
	}

	public void setKeyOne(String keyOne)
	{
		this.keyOne = keyOne;
	}

	public void setKeyTwo(String keyTwo)
	{
		this.keyTwo = keyTwo;
	}

	public void setKeyThree(String keyThree)
	{
		this.keyThree = keyThree;
	}

	public void setPinKey(String pinKey)
	{
		this.pinKey = pinKey;
	}

	public void setMacKey(String macKey)
	{
		this.macKey = macKey;
	}

	public void setDataKey(String dataKey)
	{
		this.dataKey = dataKey;
	}

	// Nested classes and enums.
	public enum TDESKeyLoadType
	{
		INITIALIZATION("201"), RENEW_KEYS("301"), RENEW_PIN_KEY("401");
		private final String code;

		private TDESKeyLoadType(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
