package com.elnovio.pl.system.cluster;

import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;

/**
 * Utility for running Cluster Channel operations. Will retry the channel operation
 * in edge cases where a ChannelClosedException or ChannelNotConnectedException is thrown.
 * The number of attempts and the delay between them are passed by the caller.
 */

public abstract class ClusterChannelUtil {

  /**
   * Runs the operation, retrying after the given delay while the channel is closed or not
   * connected, up to the given number of attempts.
   * @return the result of the operation, or null if no attempt succeeded
   */
  public static Object runChannelOperation(ChannelOperation operation, int numAttempts, int retryDelay) {
    Object retVal = null;
    for (int i = 0; i < numAttempts; i++) {
      try {
        retVal = operation.run();
        break;
      } catch (ChannelClosedException e) {
      } catch (ChannelNotConnectedException e) {
      }
      try {
        Thread.sleep(retryDelay);
      } catch (InterruptedException e) {
      }
    }
    return retVal;
  }
}
