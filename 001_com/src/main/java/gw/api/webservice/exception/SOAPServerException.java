package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The superclass of exceptions caused by a problem on the server side.
 */
@PublishInGosu
public class SOAPServerException extends SOAPException {    
  /**
   * Root of server-side faults. It is a sibling of the sender branch, so a catch for one never
   * sees the other.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SOAPServerException() {
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SOAPServerException(String message) {
    super(message);
  }
}
