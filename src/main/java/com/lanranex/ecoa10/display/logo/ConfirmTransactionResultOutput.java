/*
 * Builds an outgoing message from the result code, then a percent sign, the message text, another
 * percent sign and the suffix. Only the result has a setter; message and suffix are assigned
 * directly by package code. A reply is awaited.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class ConfirmTransactionResultOutput extends OutputMessage
{
	ConfirmResult result;
	String message;
	String suffix;

	public ConfirmTransactionResultOutput()
	{
		result = ConfirmResult.ACCEPTED;
		message = "";
		suffix = "";
		messageType = MessageCode.ConfirmTransactionResultOutput;
		awaitsReply = true;
	}

	@Override
	public byte[] serialize()
	{
		// With the defaults (ACCEPTED and two empty strings), the body is "0000%%". With DENIED
		// and the message "OK", it is "0001%OK%".
		String msgData = "";
		// Result.
		msgData += result.getCode();
		// Separator.
		msgData += "%";
		// Message.
		msgData += message;
		// Separator.
		msgData += "%";
		// Suffix.
		msgData += suffix;
		return msgData.getBytes();
	}

	public void setResult(ConfirmResult result)
	{
		this.result = result;
	}

	// Nested classes and enums.
	public enum ConfirmResult
	{
		ACCEPTED("0000"), DENIED("0001");

		private final String code;

		private ConfirmResult(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
