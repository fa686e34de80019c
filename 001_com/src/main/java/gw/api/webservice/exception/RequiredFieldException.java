package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Exception thrown for when the sender does not provide a required field.
 */
@PublishInGosu
public class RequiredFieldException extends DataConversionException {    
  /**
   * A missing required field is treated as invalid sender data.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public RequiredFieldException(String message){
    super(message);
  }
}
