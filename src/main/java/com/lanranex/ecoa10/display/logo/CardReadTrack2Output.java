/*
 * Builds an outgoing message whose body is the four-character code of a Track2ReadResult, sent
 * without awaiting a reply. result has no default, so setResult must precede serialize.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class CardReadTrack2Output extends OutputMessage
{
	// Member variables.
	private Track2ReadResult result;

	public CardReadTrack2Output()
	{
		messageType = MessageCode.CardReadTrack2Output;
		awaitsReply = false;
	}

	public void setResult(Track2ReadResult result)
	{
		this.result = result;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// INCORRECT, for example, serializes to the bytes of "0002".
		msgData += result.getCode();
		return msgData.getBytes();
	}

	// Nested classes and enums.
	public enum Track2ReadResult
	{
		ACCEPTED("0001"),
		INCORRECT("0002"),
		ACCEPTED_SHOW_WAIT_MESSAGE("0003");

		private final String code;

		private Track2ReadResult(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
