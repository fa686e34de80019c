package gw.api.webservice.exception;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Exception thrown when a field value is malformed
 */
@PublishInGosu
public class FieldFormatException extends DataConversionException {
    /**
     * The message is the only detail carried about the malformed field.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public FieldFormatException(String message) {
        super(message);
    }
}
