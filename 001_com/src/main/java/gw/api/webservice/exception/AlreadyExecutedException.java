/*
 * Sender-side SOAP exception that carries only a message; its constructor is hidden from Gosu.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class AlreadyExecutedException extends SOAPSenderException {
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public AlreadyExecutedException(String message) {
    super(message);
  }
}
