/*
 * Builds an outgoing message whose body is the four-character code of a MagstripeResult, and sends
 * it without awaiting a reply. result has no default, so setResult must be called before
 * serialize.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class CardReadMagstripeOutput extends OutputMessage
{
	// Member variables.
	private MagstripeResult result;

	public CardReadMagstripeOutput()
	{
		messageType = MessageCode.CardReadMagstripeOutput;
		awaitsReply = false;
	}

	public void setResult(MagstripeResult result)
	{
		this.result = result;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// ACCEPTED_SHOW_WAIT_MESSAGE, for example, yields the bytes of "0003".
		msgData += result.getCode();
		return msgData.getBytes();
	}

	// Nested classes and enums.
	public enum MagstripeResult
	{
		ACCEPTED("0001"),
		INCORRECT("0002"),
		ACCEPTED_SHOW_WAIT_MESSAGE("0003");
		
		private final String code;

		private MagstripeResult(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
