/*
 * Profiles one destination's message writer under the destination's configured name. The writer
 * constructor looks that name up from the destination ID and sets the profiler config only when
 * such a destination exists. The reader constructor restores a saved session and holds no
 * destination. maybeEnterProfiling passes the name under the MESSAGE_WRITER tag.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.profiler.GroupFrameProfilerBase;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;

import gw.api.profiler.ProfilerTag;

import java.io.BufferedReader;
import java.io.IOException;

public class MessageDestinationProfiler extends GroupFrameProfilerBase {

  private final String _destination;

  /**
   * For creating a new profiling session.
   */
  MessageDestinationProfiler(MessageWriter messageWriter) {
    int destinationID = messageWriter.getDestinationID();
    _destination = getEntryPointName(destinationID);
    if (_destination != null) {
      setProfilerConfig(ProfilerConfigIntSubtype.TC_MDPROFILERCONFIG.get(), _destination);
    }
  }

  /**
   * For parsing a possibly saved session.
   */
  MessageDestinationProfiler(BufferedReader bufferedReader) throws IOException {
    super(bufferedReader);
    // A parsed session has no destination, so maybeEnterProfiling passes null.
    _destination = null;
  }

  public static String getEntryPointName(int destID) {
    DestinationConfig destinationConfig =
        PLDependencies.getMessagingConfiguration().getDestination(destID);
    if (destinationConfig == null) {
      // An unknown ID yields null, and the writer constructor then skips setting the profiler
      // config.
      return null; // No configured destination for this id
    }
    return getEntryPointName(destinationConfig.getName());
  }

  public static String getEntryPointName(String destination) {
    // The entry point name is the destination name, unchanged.
    return destination;
  }

  public void maybeEnterProfiling() {
    maybeEnterProfiling(ProfilerTag.MESSAGE_WRITER, _destination);
  }

}
