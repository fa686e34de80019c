package com.elnovio.pl.cluster.internal.nbio;

import com.google.common.io.ByteArrayDataOutput;

/**
 * Interface implemented by callbacks that can write an object to a data output.
 */
public interface WriteHandler {
  /**
   * Writes a block of data for this object
   * @param output The data output to write the object
   */
  void write(ByteArrayDataOutput output);
}
