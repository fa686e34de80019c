package gw.api.soap;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Observes and/or modifies soap calls.
 *
 * {@see OutboundHeaders}
 * {@see InboundHeaders}
 */
@PublishInGosu
public interface CallHandler {
  /**
   * Implement to modify the outbound soap call before it is sent to the remote service.
   *
   * @param operationName method to be invoked
   * @param args arguments to the method
   * @param headers soap headers for the request
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void beforeRequest(String operationName, Object[] args, OutboundHeaders headers);

  /**
   *
   * Implement to process the result of the call.
   *
   * @param operationName method that was invoked
   * @param returnValue result of the call
   * @param headers soap headers from the result
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void afterRequest(String operationName, Object returnValue, InboundHeaders headers);
}
