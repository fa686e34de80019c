package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The superclass for the Elnovio web service exceptions that are
 * caused by bad data or behaviour in the sender of a message or the user generating the message.
 */
@PublishInGosu
public class SOAPSenderException extends SOAPException {

  /**
   * Protected, so only subclasses can be built without a message.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  protected SOAPSenderException(){}

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SOAPSenderException(String message) {
    super(message);
  }
}
