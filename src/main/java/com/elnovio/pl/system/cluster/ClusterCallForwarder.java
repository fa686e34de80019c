package com.elnovio.pl.system.cluster;

import com.elnovio.pl.system.dependency.Startable;

import gw.pl.persistence.core.Key;

import java.lang.reflect.Method;

/**
 * Forwards method calls to another node in the Cluster.
 */
public interface ClusterCallForwarder extends Startable {

  /**
   * Process the arguments and make a forwarding call to the correct server.
   *
   * @param serverId the id of the server that should process the call.
   * @param type the class to invoke the method on
   * @param method the method to call
   * @param args the arguments to the method.  These must all be serializable!
   * @param userID the user ID. May be null.
   * @return the result of the method that ran
   * @throws ClusterException if the serverId can not be matched to a node
   * @throws IllegalArgumentException if one of the arguments or the method's return type is not serializable
   */
  Object forwardCallToServer(String serverId, Class type, Method method, Object[] args, Key userID)
      throws ClusterException, IllegalArgumentException;
}
