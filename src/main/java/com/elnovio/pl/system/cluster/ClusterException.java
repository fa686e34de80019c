/*
 * Unchecked error for cluster calls, for example an unknown target server or a failed channel
 * call.
 */
package com.elnovio.pl.system.cluster;

public class ClusterException extends RuntimeException {
  public ClusterException(String msg) {
    super(msg);
  }

  public ClusterException(String msg, Throwable t) {
    super(msg, t);
  }
}
