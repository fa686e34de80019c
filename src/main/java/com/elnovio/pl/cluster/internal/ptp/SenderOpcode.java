/*
 * Links each opcode to its one-byte value. forByteValue looks a byte up in a table filled once in
 * the static block and returns null for an unknown byte.
 */
package com.elnovio.pl.cluster.internal.ptp;

import java.util.HashMap;
import java.util.Map;

public enum SenderOpcode {
  OPCODE_SERIALIZED_MESSAGE_REQUEST(1),
  OPCODE_CLOSING(2);

  private final byte _byteValue;

  private static final Map<Byte, SenderOpcode> _opcodesByByteValue = new HashMap<>();
  static {
    for (SenderOpcode sendOpcode : values()) {
      _opcodesByByteValue.put(sendOpcode.byteValue(), sendOpcode);
    }
  }

  SenderOpcode(final int byteValue) {
    // The cast keeps the low 8 bits, so the values 1 and 2 pass through unchanged.
    _byteValue = (byte) byteValue;
  }

  public byte byteValue() {
    return _byteValue;
  }

  public static SenderOpcode forByteValue(byte byteValue) {
    return _opcodesByByteValue.get(byteValue);
  }
}
