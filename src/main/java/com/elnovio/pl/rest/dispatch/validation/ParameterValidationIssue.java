/*
 * Holds one validation problem for a request parameter in one of three forms: a constraint error,
 * a JSON validation result, or a display-key message with arguments, and each constructor fills
 * exactly one of them. toErrorDetails turns whichever form is present into RequestErrorDetails
 * carrying the parameter name and location.
 */
package com.elnovio.pl.rest.dispatch.validation;

import com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidationError;

import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.rest.exceptions.RequestErrorDetails;
import gw.api.rest.swagger.SwaggerParameter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Wraps a validation issue to be tagged with a particular parameter name and location. When the request dispatcher
 * throws a {@link gw.api.rest.exceptions.BadInputException}, it needs to include the location of the error within
 * the request.
 */
public class ParameterValidationIssue
{
  @NonNls public static final String BUNDLE = "locale.display";

  private final String _name;
  private final SwaggerParameter.ParameterLocation _in;

  /**
   * At most one of the constraint error, JSON result and message key is set per instance; the
   * other two stay null.
   */
  private ConstraintValidationError _constraintValidationError;
  private JsonValidationResult _jsonValidationResult;

  private String _messageKey;
  private Object[] _messageArgs;

  public ParameterValidationIssue( String name, SwaggerParameter.ParameterLocation in,
                                   ConstraintValidationError constraintValidationError )
  {
    _name = name;
    _in = in;
    _constraintValidationError = constraintValidationError;
  }

  public ParameterValidationIssue( String name, SwaggerParameter.ParameterLocation in, JsonValidationResult jsonValidationResult )
  {
    _name = name;
    _in = in;
    _jsonValidationResult = jsonValidationResult;
  }

  public ParameterValidationIssue( String name,
                                   SwaggerParameter.ParameterLocation in,
                                   @NotNull @PropertyKey( resourceBundle = BUNDLE )
                                     String messageKey,
                                   Object... messageArgs )
  {
    _name = name;
    _in = in;
    _messageKey = messageKey;
    _messageArgs = messageArgs;
  }

  /**
   * Checks the forms in the order constraint error, JSON result, message key; the last branch
   * relies on a message key having been given.
   */
  public List<RequestErrorDetails> toErrorDetails()
  {
    if( _constraintValidationError != null )
    {
      return Collections.singletonList( new RequestErrorDetails( _name, _in, null,
                                                     _constraintValidationError.localizeMessage() ) );
    }
    else if( _jsonValidationResult != null )
    {
      // Yields one detail per JSON issue, so a result with three issues gives three details and
      // one with none gives an empty list; the line number is filled in only when the issue has a
      // location.
      return _jsonValidationResult.getIssues().stream()
        .map( i -> new RequestErrorDetails( _name, _in, i.getLocation() == null
                                                        ? null
                                                        : i.getLocation().getLineNumber(),
                                            i.localizeMessage() ) )
        .collect( Collectors.toList() );
    }
    else
    {
      return Collections.singletonList( new RequestErrorDetails( _name, _in, null,
                                                                 DisplayKey.get( _messageKey, _messageArgs ) ) );
    }
  }
}
