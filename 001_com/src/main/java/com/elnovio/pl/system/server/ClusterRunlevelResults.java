package com.elnovio.pl.system.server;

import com.elnovio.util.ArgCheck;

import gw.api.system.server.Runlevel;

import java.util.Iterator;
import java.util.List;

/**
 * Object that holds the results of a Runlevel query from a cluster server, which
 * is a list of ClusterRunlevelResponse object, one for each cluster member that responded
 * to the query.
 */
public class ClusterRunlevelResults {

  /** List of ClusterRunlevelResponse objects from each cluster member. */
  private List _clusterRunlevelResponses;

  /**
   * Constructs an instance of ClusterRunlevelResults with the specified information.
   *
   * @param clusterRunlevels the list of one or more ClusterRunlevelResponse objects
   */
  public ClusterRunlevelResults(List clusterRunlevels) {
    // At least one element is required, so getHighestRunlevel can call next() without checking
    // hasNext. Every element must be a ClusterRunlevelResponse, or getHighestRunlevel throws
    // ClassCastException.
    ArgCheck.longerThan(clusterRunlevels, 0, "clusterRunlevels");

    _clusterRunlevelResponses = clusterRunlevels;
  }

  /**
   * Gets the highest Runlevel of the cluster members, where highest means furthest along in
   * startup (and shallowest in shutdown.)
   *
   * @return the highest Runlevel from the cluster members
   */
  public Runlevel getHighestRunlevel() {
    Iterator iterator = _clusterRunlevelResponses.iterator();
    ClusterRunlevelResponse retVal = (ClusterRunlevelResponse) iterator.next();
    while (iterator.hasNext()) {
      ClusterRunlevelResponse currVal = (ClusterRunlevelResponse) iterator.next();
      // Replaced only when strictly later, so on ties the earliest response in the list wins.
      if (retVal.getRunlevel().isEarlier(currVal.getRunlevel())) {
        retVal = currVal;
      }
    }
    return retVal.getRunlevel();
  }

  /**
   * Gets the list of ClusterRunlevelResponse objects from all cluster members who responded
   * to the query.
   *
   * @return the list of ClusterRunlevelResponse objects.
   */
  public List getResponseList() {
    // Returns the list that was passed in, not a copy.
    return _clusterRunlevelResponses;
  }
}
