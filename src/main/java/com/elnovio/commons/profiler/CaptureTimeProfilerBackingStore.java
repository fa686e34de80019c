package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;

import java.io.IOException;

/**
 * Where the frames of a profiler stack go while the stack is being captured, until the entry point
 * frame is read back.
 */
interface CaptureTimeProfilerBackingStore
{
  void write( ProfilerFrame frame );

  StoredProfilerFrame retrieveEntryPointProfilerFrame() throws IOException;

  void close();
}
