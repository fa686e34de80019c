/*
 * Captures the operating system's environment variables as a named chunk: the constructor hands
 * the fixed chunk name to the base class, and getMap returns the process environment as is,
 * ignoring the client callback.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.runtime;

import com.elnovio.pl.perfdownload.platform.collector.internal.SimpleMapSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;

import java.util.Map;

/**
 * Purpose:
 *
 * The operating system's environment variables.
 *
 */
public class SystemEnvironmentSnapshotTaker extends SimpleMapSnapshotTaker<RuntimeEnvironmentInfoDownloadClientCallback> {

  public static String CHUNK_NAME = "SystemEnvironment";

  public SystemEnvironmentSnapshotTaker() {
    super(CHUNK_NAME);
  }

  @Override
  protected Map<String, String> getMap(RuntimeEnvironmentInfoDownloadClientCallback clientCallback) {
    return System.getenv();
  }

}
