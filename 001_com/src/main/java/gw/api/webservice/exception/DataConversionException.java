package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The root class of exceptions caused by the use of invalid data by the
 * caller of the Elnovio web services.
 */
@PublishInGosu
public class DataConversionException extends SOAPSenderException {

  /**
   * The no-argument form leaves getMessage() null, since SOAPException records only a message
   * passed to it.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DataConversionException(){
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DataConversionException(String message){
    super(message);
  }
}
