package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Exception thrown when an object with a duplicate publicId key
 * exists in the database.
 */
@PublishInGosu
public class DuplicateKeyException extends DataConversionException {
  /**
   * A duplicate key counts as bad sender data, so catching DataConversionException also catches
   * this.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DuplicateKeyException(String message) {
    super(message);
  }
}
