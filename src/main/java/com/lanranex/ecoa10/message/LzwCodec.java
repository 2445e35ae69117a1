/*
 * Compresses and restores byte arrays with LZW using fixed 12-bit codes, packing two codes into
 * each three output bytes. Compression keeps an open-addressed hash table that maps a (prefix
 * code, next byte) key to its code. Decompression keeps an array of prefix/suffix entries indexed
 * by code and rebuilds each string by walking back through prefixes. Both sides assign new codes
 * upward from 256 and stop adding at 4096, and each returns an empty array on empty input or on
 * any exception.
 */
package com.lanranex.ecoa10.message;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

class LzwCodec {

  /**
   * Hash table slot; a key of -1 marks the slot as empty.
   */
  static class LzwSlot {
    public int key;
    public int value;
  }

  /**
   * Decoder entry: the string for a code is the string of prefix followed by the suffix byte.
   */
  static class LzwEntry {

    public int prefix;
    public int suffix;
  }

  public static byte[] compress(byte[] source) {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    boolean firstNybble = false;
    int dictSize = 256;
    int prefix = -1;

    int index = 0;
    try {
      LzwSlot[] dict = new LzwSlot[4099];
      for (int i = 0; i < 4099; i += 1) {
        dict[i] = new LzwSlot();
        dict[i].key = -1;
      }
      AtomicInteger nibble = new AtomicInteger(-1);

      for (int i = 0; i < 256; i += 1) {
        addEntry(dict, -1, i);
      }

      if (source.length > 0) {
        prefix = source[index++] & 0xFF;
      }
      // Main loop; reads in all input bytes
      while (index < source.length) {
        int next = source[index++] & 0xFF;
        // Prefix is below 4096, so shifting by 8 gives each (code, byte) pair a distinct key, e.g.
        // prefix 0x141 and byte 0x42 give 0x14142.
        int combined = (prefix << 8) + next;
        int entry = lookup(dict, combined);
        if (entry != -1) {
          prefix = entry;
        } else {
          // Write prefix code to output
          firstNybble = writeCode(prefix, firstNybble, nibble, result);
          // Add new dictionary entry
          if (dictSize < 4096) {
            // Capping at 4096 keeps every code within 12 bits; once full, the dictionary is frozen
            // and existing codes keep being used.
            addEntry(dict, combined, dictSize);
            dictSize += 1;
          }
          prefix = next;
        }
      }

      // Write the last prefix code
      if (source.length > 0 && writeCode(prefix, firstNybble, nibble, result)) {
        // An odd number of codes leaves the last code's low nibble pending; it is written as the
        // high half of a final byte whose low half is zero.
        result.write(nibble.get() << 4);
      }
    } catch (Exception e) {
      // addEntry throws on a duplicate key or a full table, so any failure gives an empty result
      // instead of a partial stream.
      result = new ByteArrayOutputStream();
    }

    return result.toByteArray();
  }

  private static void addEntry(LzwSlot[] dict, int prefix, int suffix) throws Exception {
    int pIndex = findSlot(dict, prefix);

    if (dict[pIndex].key == -1) {
      dict[pIndex].key = prefix;
      dict[pIndex].value = suffix;
    } else if (dict[pIndex].key == prefix) {
      throw new Exception("LZW, duplicate value");
    } else {
      throw new Exception("LZW, table full");
    }
  }

  private static int findSlot(LzwSlot[] dict, int key) {
    // Linear probing starts at key modulo 4099, with negative keys starting at slot 0; after a
    // full cycle with no match or empty slot it returns the start slot, so callers must check that
    // slot's key.
    int pIndex = key % 4099;
    if (pIndex < 0) {
      pIndex = 0;
    }
    int startIndex = pIndex;

    while ((dict[pIndex].key != -1) && (dict[pIndex].key != key)) {
      pIndex += 1;
      pIndex %= 4099;

      if (pIndex == startIndex) {
        break;
      }
    }

    return pIndex;
  }

  // Returns the code associated with the given key,
  // or -1 if no such association exists.
  private static int lookup(LzwSlot[] dict, int key) {
    // Search for a matching entry
    int entry = findSlot(dict, key);

    if ((dict[entry].key != -1) && (dict[entry].key == key)) {
      return dict[entry].value;
    } else {
      return -1;
    }
  }

  /**
   * firstNybble true means a low nibble is pending from the previous code. Codes 0x123 then 0x456
   * write 0x12 and keep 3, then write 0x34 and 0x56; the returned value is the new pending state.
   */
  private static boolean writeCode(int code, boolean firstNybble, AtomicInteger nibble, ByteArrayOutputStream output) {
    if (firstNybble) {
      output.write((byte) ((nibble.get() << 4) + (code >> 8)));
      output.write((byte) (code & 0xFF));
    } else {
      nibble.set(code & 0x0F);
      output.write((byte) (code >> 4));
    }

    return !firstNybble;
  }

  public static byte[] decompress(byte[] source) {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    int code;
    LzwEntry[] entries = new LzwEntry[4096];

    try {
      AtomicBoolean flag = new AtomicBoolean(false);
      AtomicInteger nibble = new AtomicInteger(-1);
      AtomicInteger index = new AtomicInteger(0);
      AtomicInteger newStringSize = new AtomicInteger(-1);
      int codeCount = 256;

      AtomicIntegerArray newString = new AtomicIntegerArray(4096);
      // The first code is written out as one byte and seeds newString as the previous string.
      int oldCode = readCode(source, flag, nibble, index);

      if (oldCode < 0) {
        return result.toByteArray();
      }

      newStringSize.set(0);
      newString.set(0, oldCode);
      result.write((byte) newString.get(0));

      while ((code = readCode(source, flag, nibble, index)) >= 0) {
        if (code < codeCount) {
          emitString(entries, code, newString, newStringSize, result);

          // Add new entry
          if (codeCount < 4096) {
            entries[codeCount] = new LzwEntry();
            entries[codeCount].prefix = oldCode;
            // newString[newStringSize] is the first byte of the string just emitted, so the new
            // entry is the previous code plus that byte.
            entries[codeCount].suffix = newString.get(newStringSize.get());
            codeCount += 1;
          }
        } else {
          // A code not yet in the table is the one being defined now, so it is added first, from
          // the previous string's first byte, and then emitted.
          entries[codeCount] = new LzwEntry();
          entries[codeCount].prefix = oldCode;
          entries[codeCount].suffix = newString.get(newStringSize.get());
          codeCount += 1;
          emitString(entries, code, newString, newStringSize, result);
        }
        oldCode = code;
      }
    } catch (Exception e) {
      result.reset();
    }
    return result.toByteArray();
  }

  // Return the next 12-bit code in the input bit stream,
  // or -1 if we hit EOF.
  private static int readCode(byte[] source, AtomicBoolean flag, AtomicInteger nibble, AtomicInteger index) {
    if (index.get() >= source.length) {
      return -1;
    }

    int firstOctet = source[index.getAndIncrement()] & 0xFF;
    int result;
    int secondOctet;
    if (flag.get()) {
      // Second code of a pair: the nibble kept from the shared middle byte supplies its high four
      // bits; a trailing half byte is never read because index has already reached the end.
      result = (nibble.get() << 8) + firstOctet;
    } else {
      secondOctet = source[index.getAndIncrement()] & 0xFF;
      nibble.set(secondOctet & 0x0F);
      result = ((firstOctet & 0xFF) << 4) + (secondOctet >> 4);
    }

    flag.set(!flag.get());

    return result;
  }

  // Writes the string for the given code to the output.
  private static void emitString(LzwEntry[] entries, int code, AtomicIntegerArray newString, AtomicInteger newStringSize, ByteArrayOutputStream output) {
    // Walking prefixes collects bytes from last to first, so the array is filled backwards and
    // written in reverse, leaving the first byte at index newStringSize.
    newStringSize.set(-1);

    while (code >= 256) {
      newString.set(newStringSize.incrementAndGet(), entries[code].suffix);
      code = entries[code].prefix;
    }

    newString.set(newStringSize.incrementAndGet(), code);

    for (int i = newStringSize.get(); i >= 0; i -= 1) {
      output.write((byte) newString.get(i));
    }
  }
}
