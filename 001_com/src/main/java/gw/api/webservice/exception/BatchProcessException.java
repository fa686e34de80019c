/*
 * Server-side exception for batch process failures, built with or without a message.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Server-side exception related to batch processes.
 */
@PublishInGosu
public class BatchProcessException extends SOAPServerException {
  /**
   * This form leaves getMessage returning null, because no message is stored.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public BatchProcessException(){}

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public BatchProcessException(String message){
    super(message);
  }
}
