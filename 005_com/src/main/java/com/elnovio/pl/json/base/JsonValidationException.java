/*
 * Defines an unchecked exception that carries one or more source locations, a display-key message
 * and its arguments. Parsing code can throw it and later turn it into an error entry in a
 * validation result with addIssueToResult. The message text is looked up from the key each time
 * getMessage is called.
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
  private final List<JsonLocation> _locations;
  private final String _messageKey;
  private final Object[] _messageArgs;

  @DisplayKey.ResolveKeyMethod
  public JsonValidationException(@NotNull JsonParseObjectLocation location,
    @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
    @NotNull Object... messageArgs)
  {
    // Takes every object location the parse location holds, so a location merged from combined
    // documents reports all of its positions.
    _locations = location.getObjectLocations();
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

  public void addIssueToResult(@NotNull JsonValidationResult result)
  {
    // The issue is always recorded at Error severity, whatever caused the exception.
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

  @Override
  public String getMessage()
  {
    // No message is passed to the superclass, so this override is the only source of the text; it
    // is resolved from the key and arguments on each call.
    return DisplayKey.get(_messageKey, _messageArgs);
  }
}
