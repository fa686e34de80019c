package gw.plugin.logging;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Message;

import gw.lang.PublishInGosu;
import gw.logging.TraceabilityIDCreationPoint;

import java.util.Optional;

/**
 * A plugin used for creating trace aware service ids. This is a singleton plugin.
 */
@PublishInGosu
public interface TraceabilityIDPlugin extends InternalPlugin {

  /**
   * Generate a log service ID
   * @param serviceType the creation point indicating the service type
   * @param parentServiceId the parent service ID
   * @return the new service ID
   */
  public String withTraceabilityID(TraceabilityIDCreationPoint serviceType, Optional<String> parentServiceId);

  /**
   * Generate a log service ID
   * @param serviceType the creation point indicating the service type
   * @param parentServiceId the parent service ID
   * @param message an optional sent message (for outbound messages)
   * @return the new service ID
   */
  public String withTraceabilityID(TraceabilityIDCreationPoint serviceType, Optional<String> parentServiceId, Optional<Message> message);

  /**
   * @param serviceType the creation point indicating the service type
   * @param signature a unique signature identifying the operation (if any)
   * @param parentServiceId the parent service ID
   * @return the new service ID
   */
  public String withTraceabilityID(TraceabilityIDCreationPoint serviceType, Optional<String> parentServiceId, String signature);
}
