/*
 * A profiler stack that can also serialize itself to a CheckedPrintWriter.
 */
package com.elnovio.commons.profiler;

import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.profiler.ProfilerStack;

public interface ProfilerStackInternal extends ProfilerStack
{
  void write(CheckedPrintWriter writer);
}
