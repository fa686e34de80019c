package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Exception thrown to indicate that the sender identifies some object that
 * is in a different state than what it thought.
 */
@PublishInGosu
public class EntityStateException extends SOAPSenderException {
  /**
   * Extends SOAPSenderException directly, so catching DataConversionException misses it. The
   * no-argument form has a null message.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public EntityStateException(){}

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public EntityStateException(String message){
    super(message);
  }
}
