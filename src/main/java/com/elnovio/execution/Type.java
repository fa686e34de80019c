package com.elnovio.execution;

/**
 * Kinds of thread pool an inbound integration can run on.
 */
public enum Type {
  FIXED,
  CACHED,
  SINGLE,
  FORKJOIN,
  J2EE_MANAGED
}
