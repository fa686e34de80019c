/*
 * Holds a display key and its arguments for a failed constraint, deferring localization until
 * localizeMessage looks the key up through DisplayKey.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import gw.api.locale.DisplayKey;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class ConstraintValidationError {
    @NonNls
    public final static String BUNDLE = "locale.display";
    private final String _messageKey;
    private final Object[] _messageArgs;

    public ConstraintValidationError(@NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
        _messageKey = messageKey;
        //noinspection AssignmentToCollectionOrArrayFieldFromParameter
        _messageArgs = messageArgs;
    }

    public String localizeMessage() {
        return DisplayKey.get(_messageKey, _messageArgs);
    }

    public String getMessageKey() {
        return _messageKey;
    }

    public Object[] getMessageArgs() {
        return _messageArgs;
    }
}
