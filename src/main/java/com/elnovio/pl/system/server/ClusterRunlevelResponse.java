package com.elnovio.pl.system.server;

import com.elnovio.util.ArgCheck;

import gw.api.system.server.Runlevel;

import java.io.Serializable;

/**
 * This class represents a response to a query from another cluster member as to
 * what runlevel a particular member has acheived.
 */
public class ClusterRunlevelResponse implements Serializable {

  /** The server unique identifier for this response. */
  private String _serverUniqueId;

  /** The Runlevel for this response. */
  private Runlevel _runlevel;

  /**
   * Leaves both fields null.
   */
  public ClusterRunlevelResponse() {
  }

  /**
   * Constructs an instance of ClusterRunlevelResponse with the specfied information.
   *
   * @param serverUniqueId server's unique identifier
   * @param runlevel the Runlevel to respond with
   */
  public ClusterRunlevelResponse(String serverUniqueId, Runlevel runlevel) {
    // Only the runlevel is required; serverUniqueId may be null.
    ArgCheck.nonNull(runlevel, "runlevel");

    _serverUniqueId = serverUniqueId;
    _runlevel = runlevel;
  }

  public String getServerUniqueId() {
    return _serverUniqueId;
  }

  public Runlevel getRunlevel() {
    return _runlevel;
  }
}
