package com.elnovio.commons.profiler;

import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.ProfilerFrame;

/**
 * Profiler frame that can write itself to a CheckedPrintWriter.
 */
public interface ProfilerFrameInternal extends ProfilerFrame {

  /**
   * Writes the contents of the stack frame into the printWriter provided.
   * @param writer the writer to write the frame into
   */
  void write(CheckedPrintWriter writer);
}
