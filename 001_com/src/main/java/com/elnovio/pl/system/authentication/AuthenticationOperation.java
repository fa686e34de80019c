/*
 * Wraps one AuthenticationRequest, built once from the session ID, as a ChannelOperation; each run
 * casts that same request to the cluster through the getter's channel and returns the cast result,
 * which AuthenticationHandler reads as an RspList.
 */
package com.elnovio.pl.system.authentication;

import com.elnovio.pl.system.cluster.ChannelOperation;
import com.elnovio.pl.system.cluster.ClusterChannelGetter;

import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;

public class AuthenticationOperation implements ChannelOperation {
  private AuthenticationRequest _request ;
  private ClusterChannelGetter _channelGetter ;

  public AuthenticationOperation( String sessionID, ClusterChannelGetter channelGetter ) {
    _request = new AuthenticationRequest( sessionID );
    _channelGetter = channelGetter ;
  }

  /**
   * {@inheritDoc}
   */
  public Object run() throws ChannelClosedException, ChannelNotConnectedException {
    return _channelGetter.getClusterChannel().castMessage( _request );
  }

}
