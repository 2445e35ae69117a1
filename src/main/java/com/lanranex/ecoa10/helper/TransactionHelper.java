/*
 * Derives how a card transaction was verified, encodes results and maps types to protocol codes.
 * resolveValidationMethod picks a validation method from the transaction type, reading type,
 * authentication code and PIN flag, and requiresSignature reduces that choice to a yes or no.
 * buildResultCode turns a finished result into a short letter code. A transaction identifier is
 * kept in the AppConfig singleton; it is created on first request and cleared by writing an empty
 * string.
 */
package com.lanranex.ecoa10.helper;

import com.lanranex.ecoa10.TransactionReadingType;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.TransactionValidationMethod;
import com.lanranex.ecoa10.message.TransactionCodes;

import java.util.Arrays;

public class TransactionHelper 
{
	
	public static TransactionValidationMethod resolveValidationMethod(
		TransactionType transactionType,
		TransactionReadingType readingType,
		String authenticationCode,
		boolean replyWithPin
	) {
		// REQUEST_SIGNATURE is the fallback for every sale-like path that sets nothing else,
		// including chip values or contactless prefixes not listed below.
		TransactionValidationMethod result = TransactionValidationMethod.REQUEST_SIGNATURE;

		switch (transactionType)
		{
			case SALE:
			case REFUND:
			case PREAUTHORIZATION:
			case PREAUTHORIZATION_CONFIRMATION:
			case PREAUTHORIZATION_CANCELLATION:
			case PREAUTHORIZATION_SUBSTITUTION:
				switch (readingType)
				{
					case MAGSTRIPE:
						if (replyWithPin)
							result = TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY;
						else
							result = TransactionValidationMethod.REQUEST_SIGNATURE;
						break;
					case MANUAL:
						result = TransactionValidationMethod.REQUEST_SIGNATURE;
						break;
					case CHIP:
					case CONTACTLESS_CHIP:
						// Chip codes shorter than six characters fall back to a signature; a
						// non-hex first pair makes parseInt throw NumberFormatException.
						if(authenticationCode.length() < 6)
						{
							result = TransactionValidationMethod.REQUEST_SIGNATURE;
							break;
						}

						// Only the low six bits of the first byte are compared: a code starting
						// "42" gives 0x42 & 0x3F = 0x02, which maps to
						// WITH_PIN_SIGNATURE_NOT_NECESSARY.
						final byte activeCardholderVerificationMethod = (byte) (ByteUtils.hexToBytes(authenticationCode.substring(0, 2))[0] & (byte) 0x3F);

						if(activeCardholderVerificationMethod == (byte) 0x01 || activeCardholderVerificationMethod == (byte) 0x04)
							result = TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY;
						else if(activeCardholderVerificationMethod == (byte) 0x02)
							result = TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY;
						else if(activeCardholderVerificationMethod == (byte) 0x03 || activeCardholderVerificationMethod == (byte) 0x05)
							result = TransactionValidationMethod.WITH_PIN_REQUEST_SIGNATURE;
						else if(activeCardholderVerificationMethod == (byte) 0x1E)
							result = TransactionValidationMethod.REQUEST_SIGNATURE;
						else if(activeCardholderVerificationMethod == (byte) 0x1F)
							result = TransactionValidationMethod.NO_PIN_NO_SIGNATURE;
						else if(activeCardholderVerificationMethod == (byte) 0x3F)
							result = TransactionValidationMethod.NO_PIN_NO_SIGNATURE;
						else if(activeCardholderVerificationMethod == (byte) 0x30)
						{
							// For 0x30 the first three bytes decide: a code starting 30FF02 gives
							// the device-verified method only for CONTACTLESS_CHIP, and any other
							// 0x30 code stays REQUEST_SIGNATURE.
							if(authenticationCode.startsWith("30FF02"))
								result = (readingType == TransactionReadingType.CONTACTLESS_CHIP) ? TransactionValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE : TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY;
							else if(authenticationCode.startsWith("30FF01"))
								result = TransactionValidationMethod.REQUEST_SIGNATURE;
						}
						break;
					case CONTACTLESS_MAGSTRIPE:
					case CONTACTLESS_NFC:
						if(authenticationCode.length() < 6)
						{
							result = TransactionValidationMethod.REQUEST_SIGNATURE;
							break;
						}

						// These readings compare hex prefixes of the code directly instead of
						// masking a byte, and 30FF02 yields the device-verified method only for
						// CONTACTLESS_NFC.
						if(authenticationCode.startsWith("1F"))
							result = TransactionValidationMethod.NO_PIN_NO_SIGNATURE;
						else if(authenticationCode.startsWith("30FF02"))
							result = (readingType == TransactionReadingType.CONTACTLESS_NFC) ? TransactionValidationMethod.WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE : TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY;
						else if(authenticationCode.startsWith("30FF01"))
							result = TransactionValidationMethod.REQUEST_SIGNATURE;
						else if (authenticationCode.startsWith("02"))
							result = TransactionValidationMethod.WITH_PIN_SIGNATURE_NOT_NECESSARY;
						else if (authenticationCode.startsWith("1EFF00"))
							result = TransactionValidationMethod.REQUEST_SIGNATURE;
						break;
					case NONE:
						result = TransactionValidationMethod.REQUEST_SIGNATURE;
						break;
					default:
						break;
				}
				break;
			case REVERSAL:
			// REVERSAL and any type not listed above need neither PIN nor signature, whatever the
			// reading type.
			default:
				result = TransactionValidationMethod.NO_PIN_NO_SIGNATURE;
				break;
		}

		return result;
	}
	
	public static boolean requiresSignature(
		TransactionType transactionType,
		TransactionReadingType readingType,
		String authenticationCode,
		boolean replyWithPin
	) {
		final TransactionValidationMethod validationMethod = resolveValidationMethod(transactionType, readingType, authenticationCode, replyWithPin);

		// Only the two methods that request a signature return true; any other value returns
		// false.
		switch (validationMethod)
		{
			case NO_PIN_NO_SIGNATURE:
			case WITH_PIN_SIGNATURE_NOT_NECESSARY:
			case WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE:
				return false;
			case REQUEST_SIGNATURE:
			case WITH_PIN_REQUEST_SIGNATURE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Builds one letter for refund versus any other type, one for the reading, then one or two for
	 * validation. A chip sale verified by PIN alone gives "OCP", a manual refund with signature
	 * gives "DMF", and WITH_PIN_REQUEST_SIGNATURE makes a four-letter code.
	 */
	public static String buildResultCode(TransactionResult result)
	{
		String resultCode = "";

		// Resulting transaction type
		if (result.type == TransactionType.REFUND)
			resultCode += "D";
		else
			resultCode += "O";

		// Resulting reading type
		switch (result.readingType)
		{
			case MAGSTRIPE:
			case CONTACTLESS_MAGSTRIPE:
			case CONTACTLESS_NFC:
				resultCode += "B";
				break;
			case MANUAL:
				resultCode += "M";
				break;
			case CHIP:
			case CONTACTLESS_CHIP:
				resultCode += "C";
				break;
			case NONE:
			default:
				resultCode += "*";
				break;
		}

		// Resulting validation method
		switch (result.validationMethod)
		{
			case WITH_PIN_REQUEST_SIGNATURE:
				resultCode += "PF";
				break;
			case WITH_PIN_SIGNATURE_NOT_NECESSARY:
				resultCode += "P";
				break;
			case REQUEST_SIGNATURE:
				resultCode += "F";
				break;
			// WITH_PIN_NO_SIGNATURE_VERIFIED_BY_DEVICE also lands in default and gets "*".
			case NO_PIN_NO_SIGNATURE:
			default:
				resultCode += "*";
				break;
		}

		return resultCode;
	}
	
	/**
	 * An empty stored value, as written by clearTransactionIdentifier, means there is no
	 * identifier.
	 */
	public static boolean hasTransactionIdentifier()
	{
		AppConfig config = AppConfig.getInstance();
		final String id = config.getParameter(AppConfig.ConfigKey.TRANSACTION_IDENTIFIER);
		return id.equals("") ? false : true;
	}

	public static String getOrCreateTransactionIdentifier()
	{
		AppConfig config = AppConfig.getInstance();
		String id = config.getParameter(AppConfig.ConfigKey.TRANSACTION_IDENTIFIER);

		// A missing or empty identifier is replaced by the current local time to the millisecond,
		// 17 digits, and stored so later calls return the same value until it is cleared.
		if(id == null || id.equals(""))
		{
			id = ByteUtils.formatNow("yyyyMMddHHmmssSSS");
			storeTransactionIdentifier(id);
		}

		return id;
	}

	public static void storeTransactionIdentifier(String id)
	{
		AppConfig config = AppConfig.getInstance();
		config.setParameter(AppConfig.ConfigKey.TRANSACTION_IDENTIFIER, id);
	}

	public static void clearTransactionIdentifier()
	{
		AppConfig config = AppConfig.getInstance();
		config.setParameter(AppConfig.ConfigKey.TRANSACTION_IDENTIFIER, "");
	}

	/**
	 * True only for the three contactless reading types when the prefix starts with "4".
	 */
	public static boolean isContactlessFourPrefix(TransactionReadingType readingType, String prefix)
	{
		boolean isContactless = (readingType == TransactionReadingType.CONTACTLESS_CHIP
							|| readingType == TransactionReadingType.CONTACTLESS_MAGSTRIPE
							|| readingType == TransactionReadingType.CONTACTLESS_NFC);

		return isContactless && prefix.startsWith("4");
	}

	/**
	 * Maps each domain type to the protocol constant of the same name; any other constant throws
	 * UnsupportedOperationException.
	 */
	public static TransactionCodes.TransactionType2 toProtocolType(TransactionType type)
	{
		switch (type)
		{
			case SALE:
				return TransactionCodes.TransactionType2.SALE;
			case REFUND:
				return TransactionCodes.TransactionType2.REFUND;
			case PREAUTHORIZATION:
				return TransactionCodes.TransactionType2.PREAUTHORIZATION;
			case PREAUTHORIZATION_CONFIRMATION:
				return TransactionCodes.TransactionType2.PREAUTHORIZATION_CONFIRMATION;
			case PREAUTHORIZATION_CANCELLATION:
				return TransactionCodes.TransactionType2.PREAUTHORIZATION_CANCELLATION;
			case PREAUTHORIZATION_SUBSTITUTION:
				return TransactionCodes.TransactionType2.PREAUTHORIZATION_SUBSTITUTION;
			case REVERSAL:
				return TransactionCodes.TransactionType2.REVERSAL;
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * Exact string match against the nine listed two-character codes; null or any other string
	 * gives false, returned as a boxed Boolean.
	 */
	public static Boolean isSupportedCode(String code)
	{
		String[] supported = { "14", "15", "16", "24", "25", "26", "34", "35", "36" };
		return Arrays.asList(supported).contains(code);
	}
}
