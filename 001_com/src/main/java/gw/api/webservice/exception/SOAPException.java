package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.rmi.RemoteException;

/**
 * Superclass of all Elnovio web services exceptions.
 * A generic SOAPException may be thrown to indicate an exception
 * not described by the more specific subclasses.  All exceptions
 * are <code>RemoteException</code>s to allow them to be thrown
 * from web services.
 */
@PublishInGosu
public class SOAPException extends RemoteException {
  /**
   * getMessage returns this field rather than the RemoteException detail, so setMessage changes
   * what callers see.
   */
  private String _message;
  /**
   * Extra text beyond the main message, set only through setOtherMessages.
   */
  private String _otherMessages;

  /**
   * Leaves the message null.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SOAPException() {
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SOAPException(Exception e) {
    // Copies only the message. The given exception is not kept as the cause.
    super(e.getMessage());
    _message = e.getMessage();

  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public SOAPException(String message) {
    super(message);
    _message = message;
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String getMessage() {
    return _message;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setMessage(String message) {
    _message = message;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getOtherMessages() {
    return _otherMessages;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setOtherMessages(String otherMessages) {
    _otherMessages = otherMessages;
  }
}
