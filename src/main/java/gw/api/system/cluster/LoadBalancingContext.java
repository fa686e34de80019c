package gw.api.system.cluster;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Provides information about the components and the cluster that is necessary to implement load-balancing {@link ComponentLoadBalancer}.
 */
public interface LoadBalancingContext {

  /**
   * Returns a list of all components provided by the load balancer.
   */
  List<ComponentInfo> getAllComponents();

  /**
   * Requests the component to transfer to this server unless
   * {@linkplain #isAllowedToStartOnThisServer(ComponentInfo) starting it on this node} is not allowed.
   *
   * @return whether component start was initiated on this node
   * (i.e. it was neither running nor already been transferred here, and starting it on this node is permitted by {@link #isAllowedToStartOnThisServer(ComponentInfo)}).
   */
  boolean requestTransferToThisServer(ComponentInfo component);

  /**
   * Returns whether requested component is allowed to be started on this node.
   * If it returns <code>true</code> component can be started by {@link ComponentLoadBalancer} in response to
   * cluster size changes or once an operator explicitly starts the component ("Transfer to this Server" action).
   *
   * @see LoadBalancingContext#requestTransferToThisServer(ComponentInfo)
   */
  boolean isAllowedToStartOnThisServer(ComponentInfo component);

  /**
   * Returns current transfer information for requested component.
   * The information will be actual at the latest at the time of the call, but is not guaranteed to be up to date
   * during invocation of returned object methods or afterwards.
   *
   * @return transfer information for requested component or <code>null</code> if requested component
   * is not {@linkplain ComponentInfo#isRunning() running} or being transferred from one node to another.
   */
  TransferInfo getTransferInfo(ComponentInfo component, TimeUnit timeUnit, long transferDeadline);

  /**
   * Schedules execution of availability check for one of the components provided by this load balancer after a delay.
   *
   * @param timeout maximum amount of time to wait or a value less or equal to 0 to execute immediately
   * @param timeUnit the time unit of the {@code timeout} argument
   *
   * @see ComponentLoadBalancer#checkAvailability(ComponentInfo)
   */
  void scheduleComponentAvailabilityCheck(long timeout, TimeUnit timeUnit);

  /**
   * We use interface a little different from CCF,
   * which requires information about transfer to be requested either for running components only ({@link ComponentInfo#getOwningServerId()}) or for components transferred from a known source server ({@link ComponentInfo#getTransferringFromServerId()}).
   * The reason is that CCF might rebalance a component from one owning server to another in the time between {@link ComponentLoadBalancer} gets a list of all components and this method gets called.
   * This situation is accounted for by this interface: the current target server of the transfer is also provided.
   * <p>
   * So {@link ComponentLoadBalancer} can safely request for transfer info only for a valid source or target of transfer without a technical problem of ambiguity
   * when target and source are the same server.
   */
  interface TransferInfo {
    /**
     * Returns the current source server to transfer component from (preparing to shutdown or failed to shutdown).
     * It might be different from server running the component.
     */
    String getCurrentOwner();

    /**
     * Returns current target server to transfer the component to (currently ready to accept the component).
     */
    String getTargetOwner();
  }
}
