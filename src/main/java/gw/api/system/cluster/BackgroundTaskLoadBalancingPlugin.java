package gw.api.system.cluster;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import java.util.List;

/**
 * Defines how background task components -- startable plugins, message destinations and message preprocessors --
 * are balanced across the cluster.
 *
 * <p>The system performs balancing by calling these respective balancing functions:
 *
 * <ul>
 *    <li>{@link #rebalanceStartablePlugins(LoadBalancingContext)}</li>
 *    <li>{@link #rebalanceMessageDestinations(LoadBalancingContext)}</li>
 *    <li>{@link #rebalanceMessageProcessors(LoadBalancingContext)}</li>
 * </ul>
 *
 * <p>The system makes the following calls to determine which components to start immediately:
 *
 * <ul>
 *    <li>{@link #selectStartablePluginsToStartNow(List, LoadBalancingContext)}</li>
 *    <li>{@link #selectMessageDestinationsToStartNow(List, LoadBalancingContext)}</li>
 *    <li>{@link #selectMessageProcessorsToStartNow(List, LoadBalancingContext)}</li>
 * </ul>
 */
public interface BackgroundTaskLoadBalancingPlugin extends InternalPlugin {
  /**
   * Specifies how to balance startable plugins over a set of roles
   * @param context The balancing context
   * @return Transfer requests and promotions resulting from the evaluation of the current load
   */
  LoadBalancingResult rebalanceStartablePlugins(LoadBalancingContext context);

  /**
   * Specifies how to balance message destinations over a set of roles
   * @param context The balancing context
   * @return Transfer requests and promotions resulting from the evaluation of the current load
   */
  LoadBalancingResult rebalanceMessageDestinations(LoadBalancingContext context);

  /**
   * Specifies how to balance message preprocessors over a set of roles
   * @param context The balancing context
   * @return Transfer requests and promotions resulting from the evaluation of the current load
   */
  LoadBalancingResult rebalanceMessageProcessors(LoadBalancingContext context);

  /**
   * Specifies a set of startable plugins whose instances should be started immediately in order of the highest priority
   *
   * @param candidates The current, usually empty, list of startable plugins proposed for immediate start
   * @param context The balancing context
   * @return A resulting list of startable plugins
   */
  List<ComponentInfo> selectStartablePluginsToStartNow(List<ComponentInfo> candidates, LoadBalancingContext context);

  /**
   * Specifies a set of message destinations whose instances should be started immediately in order of the highest
   * priority
   *
   * @param candidates The current, usually empty, list of message destinations proposed for immediate start
   * @param context The balancing context
   * @return A resulting list of message destinations
   */
  List<ComponentInfo> selectMessageDestinationsToStartNow(List<ComponentInfo> candidates, LoadBalancingContext context);


  /**
   * Specifies a set of message preprocessors whose instances should be started immediately in order of the highest
   * priority
   *
   * @param candidates The current, usually empty, list of message preprocessors proposed for immediate start
   * @param context The balancing context
   * @return A resulting list of message preprocessors
   */
  List<ComponentInfo> selectMessageProcessorsToStartNow(List<ComponentInfo> candidates, LoadBalancingContext context);
}
