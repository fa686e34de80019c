/*
 * An unchecked exception that carries a localized message key, its arguments and the JSON
 * locations it concerns. addIssueToResult records it on a validation result as an Error-severity
 * issue. The message text is resolved from the key only when getMessage is called. The
 * constructors accept a parsed-object location, a single location or a list of locations.
 */
package com.elnovio.pl.json.base;

import com.google.common.collect.ImmutableList;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class JsonValidationException extends RuntimeException
{
    @NonNls
    public static final String BUNDLE = "locale.display";

    private final List<JsonLocation>    _locations;
    private final String                _messageKey;
    private final Object[]              _messageArgs;

    @DisplayKey.ResolveKeyMethod
    public JsonValidationException(@NotNull JsonParseObjectLocation location,
        @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
        @NotNull Object... messageArgs)
    {
        // Resolves every stored info at its own path, with no child elements.
        _locations = location.getLocations();
        _messageKey = messageKey;
        _messageArgs = messageArgs;
    }
    @DisplayKey.ResolveKeyMethod
    public JsonValidationException(@NotNull JsonLocation location,
        @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
        @NotNull Object... messageArgs)
    {
        _locations = ImmutableList.of(location);
        _messageKey = messageKey;
        _messageArgs = messageArgs;
    }

    @DisplayKey.ResolveKeyMethod
    public JsonValidationException(@NotNull List<JsonLocation> locations,
        @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
        @NotNull Object... messageArgs)
    {
        // Guava's copyOf makes an immutable snapshot, so later changes to the caller's list do not
        // reach the exception; a null element makes this throw.
        _locations = ImmutableList.copyOf(locations);
        _messageKey = messageKey;
        _messageArgs = messageArgs;
    }


    public void addIssueToResult(@NotNull JsonValidationResult result)
    {
        // Every issue produced this way has Error severity, whatever the message.
        result.addIssue(new JsonValidationIssue(_locations, JsonValidationIssueSeverity.Error, _messageKey, _messageArgs));
    }

    public List<JsonLocation> getLocations()
    {
        return _locations;
    }

    public String getMessageKey()
    {
        return _messageKey;
    }

    @Override public String getMessage()
    {
        // The text is resolved again on each call rather than cached.
        return DisplayKey.get(_messageKey, _messageArgs);
    }
}
