package com.elnovio.pl.system.lease;

import gw.api.system.cluster.BackgroundTaskLoadBalancingPlugin;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.LoadBalancingContext;
import gw.api.system.cluster.LoadBalancingResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handler for the result of a load balancing strategy, as well as handler of the LeaseAwareComponentInfoFactory instance
 * used to access LeaseInfo objects from within an implementation of the BackgroundTaskLoadBalancingPlugin.
 *
 */
public interface LoadBalancingHandler {
  /** Result to use when load balancing is suspended */
  LoadBalancingResult SUSPEND_MODE_RESULT = LoadBalancingResult.repeatAfter(TimeUnit.MINUTES, 1);

  /**
   * After the strategy algorithm runs, this method will be called to inform us of the strategy result.
   * @param loadBalancingPlugin the load balancing plugin
   * @param context the load balancing context
   * @return a load balancing result
   */
  LoadBalancingResult rebalance(BackgroundTaskLoadBalancingPlugin loadBalancingPlugin, LoadBalancingContext context);

  /**
   * Ask the LeaseMgr to select components to start.
   * @param loadBalancingPlugin the load balancing plugin
   * @param componentsToStart list of components which can/should be started by this server
   * @param context the load balancing context
   * @return list of component to start now
   */
  List<ComponentInfo> selectToStartNow(BackgroundTaskLoadBalancingPlugin loadBalancingPlugin, List<ComponentInfo> componentsToStart, LoadBalancingContext context);

  /**
   * Used by LeaseAwareComponentInfoFactory
   * @param comp the component in question
   * @return if this component could currently be run
   */
  boolean isAllowedToStartOnThisServer(ComponentInfo comp);

  /**
   * @return a ComponentInfo factory
   */
  LeaseAwareComponentInfoFactory getComponentInfoFactory();

  /**
   * Used by LeaseAwareComponentInfoFactory to report load balancing exceptions
   * @param msg a message
   * @param thrown an exception
   */
  void loadBalancingException(String msg, Throwable thrown);
}
