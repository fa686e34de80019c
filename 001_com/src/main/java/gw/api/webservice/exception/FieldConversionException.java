package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Exception thrown when a field value cannot be converted
 */
@PublishInGosu
public class FieldConversionException extends DataConversionException {
    /**
     * The message is the only detail carried to the caller about the failed conversion.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public FieldConversionException(String message) {
        super(message);
    }
}
