/*
 * Parses the reply to a software update request at fixed offsets. Status is one character at 0,
 * fileLength eight digits at 1, blockSize three at 9, fileName eight at 12, versionTag four at 20,
 * and the major and minor versions two each at 24 and 26. data therefore needs at least 28 bytes.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

final class UpdateSoftwareInput extends PupInputMessage
{
	// Member variables.
	SoftwareUpdateStatus status;
	int fileLength;
	int blockSize;
	String fileName;
	String versionTag;
	int majorVersion;
	int minorVersion;

	public UpdateSoftwareInput(byte[] rawData)
	{
		super(rawData);
		status = SoftwareUpdateStatus.DENIED;
		fileLength = 0;
		blockSize = 0;
		fileName = "";
		versionTag = "";
		majorVersion = 0;
		minorVersion = 0;
		messageCode = MessageCode.UpdateSoftwareInput;
		parse();
	}

	@Override
	protected void parse()
	{
		// An unrecognized code makes fromCode return null, overwriting the DENIED default.
		status = SoftwareUpdateStatus.fromCode(new String(data, 0, 1));
		// parseInt accepts leading zeros, so "00001024" gives 1024. Any non-digit text throws
		// NumberFormatException from the constructor.
		fileLength = Integer.parseInt(new String(data, 1, 8));
		blockSize = Integer.parseInt(new String(data, 9, 3));
		fileName = new String(data, 12, 8);
		versionTag = new String(data, 20, 4);
		majorVersion = Integer.parseInt(new String(data, 24, 2));
		minorVersion = Integer.parseInt(new String(data, 26, 2));
	}

	// Nested classes and enums.
	public enum SoftwareUpdateStatus
	{
		ACCEPTED("0"), ACCEPTED_RETRY("1"), RFU("2"), DENIED("3");
		private final String code;

		private SoftwareUpdateStatus(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}

		public static SoftwareUpdateStatus fromCode(String code)
		{
			// Searches linearly over the constants and returns the first whose code equals the
			// input exactly.
			for (SoftwareUpdateStatus statusCode : SoftwareUpdateStatus.values())
			{
				if (statusCode.getCode().equals(code))
				{
					return statusCode;
				}
			}
			return null;
		}
	}
}
