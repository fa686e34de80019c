package com.elnovio.pl.system.cluster;

import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;

/**
    An operation to be executed on a cluster channel.
 */
public interface ChannelOperation {
  public Object run() throws ChannelClosedException, ChannelNotConnectedException; 
}
