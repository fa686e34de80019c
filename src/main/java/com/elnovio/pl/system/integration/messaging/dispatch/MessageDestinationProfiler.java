package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.profiler.GroupFrameProfilerBase;

import gw.api.profiler.ProfilerTag;

import java.io.BufferedReader;
import java.io.IOException;

import typekey.ProfilerConfig;

/**
 * Profiler for one message destination, keyed by destination name. Profiler config is loaded only
 * when a name is present.
 */
public class MessageDestinationProfiler extends GroupFrameProfilerBase
{
  private final String _destination;

  MessageDestinationProfiler(String destinationName)
  {
    super();
    _destination = destinationName;

    if (_destination != null)
    {

      loadProfilerConfig(ProfilerConfig.TC_MDPROFILERCONFIG, _destination);

    }
  }

  /**
   * @param messageWriter the writer whose destination is profiled
   */
  @Deprecated
  MessageDestinationProfiler(MessageWriter messageWriter)
  {
    super();
    int destinationID = messageWriter.getDestinationID();
    // This is null for an unknown destination id, in which case no profiler config is loaded.
    _destination = getEntryPointName(destinationID);

    if (_destination != null)
    {
      loadProfilerConfig(ProfilerConfig.TC_MDPROFILERCONFIG, _destination);
    }
  }

  /**
   * Creates a profiler from previously written data, without a destination.
   */
  @Deprecated
  MessageDestinationProfiler(BufferedReader dataInput) throws IOException
  {
    super(dataInput);
    // With no destination name, maybeEnterProfiling passes null as the name.
    _destination = null;
  }

  /**
   * Get name of specified message destination.
   *
   * @param destID the destination id
   * @return the destination name, or null if there is no such destination
   */
  public static String getEntryPointName(int destID)
  {

    DestinationConfig dest = PLDependencies.getMessagingConfiguration().getDestination(destID);

    if (dest == null)
    {
      return null;
    }

    return getEntryPointName(dest.getName());
  }

  /**
   * Get name of specified message destination.
   */
  public static String getEntryPointName(String destination)
  {
    // The entry-point name is the destination name itself.
    return destination;
  }

  public void maybeEnterProfiling()
  {
    maybeEnterProfiling(ProfilerTag.MESSAGE_WRITER, _destination);
  }

}
