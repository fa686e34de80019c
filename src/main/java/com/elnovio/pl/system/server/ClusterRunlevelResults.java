package com.elnovio.pl.system.server;

import gw.api.system.server.Runlevel;
import gw.pl.util.ArgCheck;
import gw.util.Pair;

import java.util.Iterator;
import java.util.List;

/**
 * A simple utility class to record and report the results of a cluster runlevel query.  It holds one runlevel
 * response per server.
 */
public class ClusterRunlevelResults {

  ///////////////  Fields  //////////////////////////////////////////////////////////////////////////

  private List<ClusterRunlevelResponse> _clusterRunlevelResponses;

  //////////////  Constructors  ////////////////////////////////////////////////////////////////////

  public ClusterRunlevelResults(List<ClusterRunlevelResponse> clusterRunlevels) {
    // At least one response is required, because getHighestRunlevel calls next() without checking
    // hasNext().
    ArgCheck.longerThan(clusterRunlevels, 0, "clusterRunlevels");
    _clusterRunlevelResponses = clusterRunlevels;
  }

  //////////////  Properties and Methods  //////////////////////////////////////////////////////////

  /**
   * Return the server id and runlevel of the server with the highest runlevel.
   */
  public Pair<String, Runlevel> getHighestRunlevel() {

    Iterator<ClusterRunlevelResponse> i = _clusterRunlevelResponses.iterator();
    ClusterRunlevelResponse currVal;
    ClusterRunlevelResponse retVal = i.next();
    while (i.hasNext()) {
      currVal = i.next();
      // The current leader is replaced only when its runlevel is earlier than the candidate's. The
      // first response in list order starts as the leader.
      if (retVal.getRunlevel().isEarlier(currVal.getRunlevel())) {
        retVal = currVal;
      }
    }

    return new Pair<String, Runlevel>(retVal.getServerUniqueId(), retVal.getRunlevel());
  }

  /**
   * Return the list of runlevel responses.
   */
  public List<ClusterRunlevelResponse> getResponseList() {
    // Returns the stored list itself, so changes through it affect later results.
    return _clusterRunlevelResponses;
  }

}
