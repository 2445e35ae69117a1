/*
 * Builds an outgoing message whose body is the four-character code of a ManualReadResult, with no
 * reply awaited. result starts unset, so setResult must run before serialize.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class CardReadManualOutput extends OutputMessage
{
	// Member variables.
	private ManualReadResult result;

	public CardReadManualOutput()
	{
		messageType = MessageCode.CardReadManualOutput;
		awaitsReply = false;
	}

	public void setResult(ManualReadResult result)
	{
		this.result = result;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		msgData += result.getCode();
		return msgData.getBytes();
	}

	// Nested classes and enums.
	public enum ManualReadResult
	{
		ERROR("0000"),
		ACCEPTED("0001"),
		/**
		 * No constant uses "0002", so the codes that can be sent are 0000, 0001 and 0003.
		 */
		ACCEPTED_SHOW_WAIT_MESSAGE("0003");

		private final String code;

		private ManualReadResult(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
