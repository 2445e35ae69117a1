/*
 * Builds the outgoing message whose whole body is the code of one EMVOfflineResult. The result
 * defaults to ERROR until setResult replaces it, and the message is sent without waiting for a
 * reply.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class CardReadEMVOfflineOutput extends OutputMessage
{
	// Member variables.
	EMVOfflineResult result;

	public CardReadEMVOfflineOutput()
	{
		result = EMVOfflineResult.ERROR;
		messageType = MessageCode.CardReadEMVOfflineOutput;
		awaitsReply = false;
	}

	public void setResult(EMVOfflineResult result)
	{
		this.result = result;
	}

	@Override
	public byte[] serialize()
	{
		String msgData = "";
		// The body is exactly the four-character code, so DIGITAL_SIGNATURE_RECEIVED serializes to
		// the bytes of "0002".
		msgData += result.getCode();
		return msgData.getBytes();
	}

	// Nested classes and enums.
	public enum EMVOfflineResult
	{
		ERROR("0000"), READ_RECEIVED_NO_ACTIONS("0001"), DIGITAL_SIGNATURE_RECEIVED("0002");
		private final String code;

		private EMVOfflineResult(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}
	}
}
