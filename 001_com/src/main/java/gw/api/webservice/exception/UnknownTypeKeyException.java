/*
 * Sender-side data error for an unrecognised type key; it carries only a message.
 */
package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class UnknownTypeKeyException extends DataConversionException {

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public UnknownTypeKeyException(String message){
    super(message);
  }
}
