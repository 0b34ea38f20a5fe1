/*
 * Stand-in for the engine's decoder of hidden strings, which is not part of this project. It
 * decodes nothing: its text is an opaque token made only from the numbers it was given.
 */
package com.miremex.engine.internal;

import java.util.StringJoiner;

/**
 * Stand-in for the decoder of a hidden string.
 */
public class StringDecoder {
  private final long[] data;

  public StringDecoder(long[] data) {
    this.data = data;
  }

  /**
   * The numbers' hexadecimal digits joined by '-'.
   */
  @Override
  public String toString() {
    StringJoiner token = new StringJoiner("-");
    for (long value : data) {
      token.add(Long.toHexString(value));
    }
    return token.toString();
  }
}
