/*
 * Builds the outgoing message from a two-digit name length, the name, a three-digit exponent, the
 * currency code, a percent separator and the suffix. awaitsReply keeps the base default of false.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class RequestDCCCurrencySelectionOutput extends OutputMessage
{
	String currencyName;
	private int nameLength;
	int exponent;
	String currencyCode;
	String separator;
	String suffix;

	public RequestDCCCurrencySelectionOutput()
	{
		separator = "%";
		messageType = MessageCode.RequestDCCCurrencySelectionOutput;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// String concatenation renders an unassigned currencyName, currencyCode or suffix as the
		// text null.
		msgData += String.format("%02d", nameLength);
		msgData += currencyName;
		msgData += String.format("%03d", exponent);
		msgData += currencyCode;
		msgData += separator;
		msgData += suffix;
		return msgData.getBytes();
	}

	public void setCurrencyName(String name)
	{
		currencyName = name;
		// The length is kept in step with the name and counts characters, so "Euro" yields
		// "04Euro".
		nameLength = name.length();
	}
}
