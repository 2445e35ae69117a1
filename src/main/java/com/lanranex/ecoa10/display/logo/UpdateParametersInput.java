/*
 * Parses the reply to a parameter update. The first four characters of data are mapped to an
 * UpdateParametersResult, and parse runs at the end of construction.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class UpdateParametersInput extends PupInputMessage
{
	//Member variables.
	UpdateParametersResult result;

	public UpdateParametersInput(byte[] rawData)
	{
		super(rawData);
		messageCode = MessageCode.UpdateParametersInput;
		parse();
	}

	@Override
	protected void parse()
	{
		int resultID;
		// data must hold at least four bytes; otherwise the String constructor throws
		// IndexOutOfBoundsException.
		String resultCode = new String(data, 0, 4);
		
		// "0001", "0002" and "0003" map first to indexes 0, 1 and 2, and the second switch turns
		// those into results.
		switch(resultCode)
		{
			case "0001":
				resultID = 0;
				break;
			case "0002":
				resultID = 1;
				break;
			case "0003":
				resultID = 2;
				break;
			// Any other code gives -1, which matches no case, so result is left unassigned (null).
			default:
				resultID = -1;
		}
		
		switch(resultID)
		{
			case 0:
				result = UpdateParametersResult.UPDATE_OK;
				break;
			case 1:
				result = UpdateParametersResult.ERROR_UPDATING_PARAMETERS;
				break;
			case 2:
				result = UpdateParametersResult.ERROR_UPDATING_PUBLIC_KEYS;
				break;
		}
	}

	// Nested classes and enums.
	public enum UpdateParametersResult
	{
		UPDATE_OK,
		ERROR_UPDATING_PARAMETERS,
		ERROR_UPDATING_PUBLIC_KEYS
	}
}
