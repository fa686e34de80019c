package com.elnovio.pl.system.lease.impl;

import gw.api.system.cluster.BackgroundTaskLoadBalancingPlugin;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.LoadBalancingContext;
import gw.api.system.cluster.LoadBalancingResult;

import java.util.List;

/**
 * The load balancing plugin registered by default. It does what the load balancing handlers do
 * without a plugin: every available component is started now, and nothing is rebalanced, so no
 * repeat is requested.
 */
public class DefaultBackgroundTaskLoadBalancingPlugin implements BackgroundTaskLoadBalancingPlugin {

  public LoadBalancingResult rebalanceStartablePlugins(LoadBalancingContext context) {
    return LoadBalancingResult.neverRepeat();
  }

  public LoadBalancingResult rebalanceMessageDestinations(LoadBalancingContext context) {
    return LoadBalancingResult.neverRepeat();
  }

  public LoadBalancingResult rebalanceMessageProcessors(LoadBalancingContext context) {
    return LoadBalancingResult.neverRepeat();
  }

  public List<ComponentInfo> selectStartablePluginsToStartNow(List<ComponentInfo> candidates, LoadBalancingContext context) {
    return candidates;
  }

  public List<ComponentInfo> selectMessageDestinationsToStartNow(List<ComponentInfo> candidates, LoadBalancingContext context) {
    return candidates;
  }

  public List<ComponentInfo> selectMessageProcessorsToStartNow(List<ComponentInfo> candidates, LoadBalancingContext context) {
    return candidates;
  }
}
