/*
 * Immutable value holding one destination's distributed processing settings: node count, thread
 * count, payload-persist flag and chunk size. Equality and hash code use only the destination ID.
 * Two configs for the same destination therefore compare equal even when their other settings
 * differ.
 */
package com.elnovio.pl.system.integration.messaging.config;

import com.google.common.base.Objects;

public class PreprocessorNodeConfig {
  protected final int _destId;
  protected final int _nodes;
  protected final int _threads;
  protected final boolean _persist;
  protected final int _chunkSize;

  public PreprocessorNodeConfig(int destId, int nodes, int threads, boolean persist, int chunkSize) {
    _destId = destId;
    _nodes = nodes;
    _threads = threads;
    _persist = persist;
    _chunkSize = chunkSize;
  }

  public int getDestId() {
    return _destId;
  }

  public int getNodes() {
    return _nodes;
  }

  public int getThreads() {
    return _threads;
  }

  public boolean isPersist() {
    return _persist;
  }

  public int getChunkSize() {
    return _chunkSize;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    // Comparing classes means a subclass instance never equals a base instance, even with the same
    // ID.
    if (o == null || getClass() != o.getClass())
      return false;

    final PreprocessorNodeConfig that = (PreprocessorNodeConfig) o;
    // A dest id "is equal to" another, if they are
    // referencing the same instance
    // or they have the same id
    return _destId == that._destId;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_destId);
  }
}
