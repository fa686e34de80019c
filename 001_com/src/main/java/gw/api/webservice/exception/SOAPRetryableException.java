package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * A superclass of exceptions caused by temporary conditions.  Senders
 * may choose to resend messages with this type of exception at
 * a later time.
 */
@PublishInGosu
public class SOAPRetryableException extends SOAPException {    
  /**
   * Marks temporary conditions that senders may resend later. It is unrelated to the sender and
   * server branches, so catching either misses it.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SOAPRetryableException(){}

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SOAPRetryableException(String message) {
    super(message);
  }
}
