/*
 * Base class for outgoing messages. Subclasses set messageType and awaitsReply in their
 * constructors and implement serialize. toFrames serializes the message, doubles each DLE byte,
 * cuts the result into blocks sized from frameSize, and wraps each block in a PupFrame tagged
 * single, head, body or end. clone goes through copy, which gives a shallow field copy.
 */
package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.display.logo.PupFrame.ControlCode;
import com.lanranex.ecoa10.display.logo.PupFrame.FrameType;
import com.lanranex.ecoa10.display.logo.PupFrame.MessageCode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

abstract class OutputMessage implements Cloneable
{
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return copy();
	}

	//Member variables.
	protected MessageCode messageType;
	protected Boolean awaitsReply;

	protected OutputMessage()
	{
		messageType = MessageCode.Unknown;
		awaitsReply = false;
	}

	public List<PupFrame> toFrames(int frameSize)
	{
		List<PupFrame> frames = new ArrayList<PupFrame>();
		FrameType frameType;
		
		try
		{
			byte[] serializedFrameData = serialize();
			// This is measured before escaping, so it counts the serialized bytes without the
			// extra DLE copies. Every frame receives the same value.
			int headerLength = serializedFrameData.length;
			byte[] frameEscapedData = escapeDle(serializedFrameData);
			List<byte[]> byteFrames = splitBlocks(frameSize, frameEscapedData);
			
			for(int i = 0; i < byteFrames.size(); i++)
			{
				if(i == 0)
				{
					// One block becomes SingleFrame. Three blocks become MultipartHead,
					// MultipartBody, MultipartEnd.
					frameType = (byteFrames.size() > 1) ? FrameType.MultipartHead : FrameType.SingleFrame;
				}
				else
				{
					if(i > 0 && i == byteFrames.size() - 1)
					{
						frameType = FrameType.MultipartEnd;
					}
					else
					{
						frameType = FrameType.MultipartBody;
					}
				}
				
				frames.add(new PupFrame(messageType, headerLength, frameType, byteFrames.get(i)));
			}
		}
		catch (Exception ex)
		{
			// Any exception during serializing or splitting produces an empty list instead of
			// propagating, so callers must treat an empty result as failure.
			frames = new ArrayList<PupFrame>();
		}
		
		return frames;
	}
	
	private byte[] escapeDle(byte[] source)
	{
		ByteArrayOutputStream escapedData = new ByteArrayOutputStream();
		
		for(int i = 0; i < source.length; i++)
		{
			// A DLE byte is written twice and every other byte once, so [DLE, 0x41] becomes [DLE,
			// DLE, 0x41].
			if(source[i] == ControlCode.DLE.getValue())
			{
				escapedData.write(ControlCode.DLE.getValue());
			}
			
			escapedData.write(source[i]);
		}
		
		return escapedData.toByteArray();
	}
	
	private List<byte[]> splitBlocks(int frameSize, byte[] source)
	{
		ArrayList<byte[]> chunks = new ArrayList<byte[]>();
		ByteArrayOutputStream parcialBlock = new ByteArrayOutputStream();
		boolean isFirstBlock;
		boolean isEscapedDLE;
		int i;
		int m;
		
		for(i = 0; i < source.length; i++)
		{
			// The block size is recomputed per byte because the first block's capacity is smaller
			// than that of later blocks.
			isFirstBlock = chunks.isEmpty();
			m = blockSize(frameSize, isFirstBlock);
			isEscapedDLE = (source[i] == ControlCode.DLE.getValue() && source[i + 1] == ControlCode.DLE.getValue()) ? true : false;

			// The current block is flushed when it is full, or when a doubled DLE pair would not
			// fit in it. With m = 10 and 9 bytes buffered, a pair triggers a flush, so the pair is
			// never split and no block exceeds m bytes.
			if (parcialBlock.size() == m || (isEscapedDLE && parcialBlock.size() + 2 > m))
			{
				// Add block.
				chunks.add(parcialBlock.toByteArray());

				// Reset buffer.
				parcialBlock.reset();
			}
			
			// Add byte
			parcialBlock.write(source[i]);
			
			// Check for escaped byte.
			if (isEscapedDLE)
			{
				// The pre-increment consumes the pair's second byte, so the loop does not treat it
				// as the start of another pair.
				parcialBlock.write(source[++i]);
			}
			
		}
		
		// The message was processed and there are no more bytes to fill the rest of the last frame block, create a new block with remaining data.
		if (parcialBlock.size() > 0)
		{
			chunks.add(parcialBlock.toByteArray());
		}

		return chunks;
	}

	protected OutputMessage copy()
	{
		try
		{
			// Object.clone copies the fields shallowly, so the copy shares referenced arrays and
			// strings with the original.
			return (OutputMessage) super.clone();
		}
		catch (Exception e)
		{
			// Returns null on failure, so clone also returns null instead of throwing.
			return null;
		}
	}
	
	private int blockSize(int frameSize, boolean isFirstBlock)
	{
		// Payload capacity of a block; the first block reserves more bytes than the following ones.
		int reducedSize = frameSize - 2;
		// For a frameSize of 100, reducedSize is 98. The first block then holds 98 - 12 = 86 bytes
		// and later blocks hold 98 - 4 = 94.
		return isFirstBlock ? reducedSize - 4 - 4 - 2 - 2 : reducedSize - 2 - 2;
	}
	
	//Abstract methods.
	protected abstract byte[] serialize();
}
