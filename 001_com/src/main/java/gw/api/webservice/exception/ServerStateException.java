package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Exception thrown to indicate that the server could not successfully perform
 * an operation because of the state of its environment.
 */
@PublishInGosu
public class ServerStateException extends SOAPServerException {
  /**
   * The server environment, not the input, caused the failure. The no-argument form leaves the
   * message null.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ServerStateException(){}

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ServerStateException(String message){
    super(message);
  }
}
