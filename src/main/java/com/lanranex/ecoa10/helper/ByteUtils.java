/*
 * Static, stateless helpers for byte arrays, hex text, big-endian integer packing and date
 * strings; intToHex builds on intToBytes and toHexString, and hexToAscii builds on hexToBytes.
 */
package com.lanranex.ecoa10.helper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ByteUtils
{

	/**
	 * Indices past the end of source are skipped, so a 5-byte source with offset 3 and length 4
	 * yields only bytes 3 and 4.
	 */
	public static byte[] copyRange(byte[] source, int offset, int length)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for (int i = offset; i < (offset + length); i++)
		{
			if (i < source.length)
				bos.write(source[i]);
		}

		return bos.toByteArray();
	}

	public static String toHexString(byte[] array)
	{
		return toHex(array, array.length);
	}

	/**
	 * Each byte becomes two uppercase digits, high nibble first: 0xAB is 171, 171 >>> 4 = 10 gives
	 * 'A', and 171 & 0x0F = 11 gives 'B'.
	 */
	public static String toHex(byte[] array, int length)
	{
		final char[] alphabet = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		final char[] c = new char[length * 2];
		int i;

		for (int ix = 0; ix < length; ++ix)
		{
			i = array[ix] & 0xFF;
			c[ix * 2] = alphabet[i >>> 4];
			c[ix * 2 + 1] = alphabet[i & 0x0F];
		}

		return new String(c);
	}

	/**
	 * Reads two hex digits per byte; an odd-length string throws when the last substring runs past
	 * the end.
	 */
	public static byte[] hexToBytes(String hexValue)
	{
		byte[] array = new byte[hexValue.length() / 2];

		for (int i = 0; i < hexValue.length(); i += 2)
			array[i / 2] += (byte) Integer.parseInt(hexValue.substring(i, i + 2), 16);

		return array;
	}

	/**
	 * Reads four bytes from offset in big-endian order, which is ByteBuffer's default: bytes 00 00
	 * 01 02 give 258.
	 */
	public static final int readInt(byte[] input, int offset)
	{
		byte[] array = new byte[4];

		System.arraycopy(input, offset, array, 0, 4);

		return ByteBuffer.wrap(array).getInt();
	}

	public static final short readShort(byte[] input, int offset)
	{
		byte[] array = new byte[2];

		System.arraycopy(input, offset, array, 0, 2);

		return ByteBuffer.wrap(array).getShort();
	}

	/**
	 * Returns the default time zone's offset in the Z pattern's form, such as +0100.
	 */
	public static final String getTimezoneOffset()
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("Z");
		
		return sdf.format(new Date());
	}

	public static final String formatNow(String pattern)
	{
		final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		final Date now = new Date();
		
		return sdf.format(now);
	}

	/**
	 * Formats the current date as a UTC date.
	 */
	public static final String formatUtcNow(String pattern)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		return sdf.format(new Date());
	}

	public static final String hexToAscii(String value)
	{
		final byte[] array = hexToBytes(value);
		return new String(array);
	}

	public static final String intToHex(int value)
	{
		return toHexString(intToBytes(value));
	}

	/**
	 * Returns the index of the first occurrence of toFind, or -1.
	 */
	public static int indexOfByte(byte[] source, int sourceLength, byte toFind)
	{
		return indexOfBytes(source, sourceLength, new byte[] { toFind });
	}

	/**
	 * Returns the index of the first occurrence of toFind, or -1.
	 */
	public static int indexOfBytes(byte[] source, int sourceLength, byte[] toFind)
	{
		if (toFind.length == 0)
			return -1;

		for (int i = 0; i < sourceLength - toFind.length + 1; ++i)
		{
			boolean found = true;
			for (int j = 0; j < toFind.length; ++j)
			{
				if (source[i + j] != toFind[j])
				{
					found = false;
					break;
				}
			}
			if (found)
				return i;
		}
		return -1;
	}

	public static byte[] concat(byte[]... arrays)
	{
		int length = 0;
		for (byte[] array : arrays)
			length += array.length;
		byte[] result = new byte[length];
		int pos = 0;
		for (byte[] array : arrays)
		{
			System.arraycopy(array, 0, result, pos, array.length);
			pos += array.length;
		}
		return result;
	}
	
	/**
	 * position is 1-based: input 4 with position 3 shifts right by 2 to get 1, so the bit is set.
	 */
	public static boolean isBitSet(int input, int position)
		{
			return ((input >> position - 1 & 1) < 1) ? false : true;
		}

	/**
	 * Big-endian, the inverse of readInt: 258 becomes 00 00 01 02.
	 */
	public static final byte[] intToBytes(int v)
	{
		return new byte[] {
			(byte) (v >>> 24),
			(byte) (v >>> 16),
			(byte) (v >>> 8),
			(byte) (v) };
	}

	public static final byte[] shortToBytes(short v)
	{
		return new byte[] { (byte) (v >>> 8), (byte) (v) };
	}
}
