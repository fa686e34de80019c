/*
 * Collects errors raised while validators are being built and records them on a wrapped
 * JsonValidationResult. Every public addError overload casts its schema element to
 * BaseJsonParseObject and passes it to the private addError. That method takes the element's
 * source locations, so reported positions point into the schema rather than into the document
 * being validated.
 */
package gw.api.rest.validation;

import com.elnovio.pl.json.base.BaseJsonParseObject;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.json.schema.JsonSchemaItems;
import gw.api.json.schema.JsonSchemaProperty;
import gw.api.rest.swagger.SwaggerItems;
import gw.api.rest.swagger.SwaggerOperation;
import gw.api.rest.swagger.SwaggerParameter;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Wrapper for a regular JSON validation result which allows the addition of specific
 * items for context which generate source locations from the Json schema, rather than from the actual document
 * where data comes from.  This context may be one of several different JSON schema elements (property, items,
 * parameter, operation, etc.).
 */
public class ValidatorFactoryValidationResult
{
  /**
   * Bundle named in the PropertyKey annotations, so message keys can be checked against
   * locale.display.
   */
  @NonNls private static final String BUNDLE = "locale.display";

  /**
   * Issues are added directly to this instance, so whoever passed it to the constructor sees them
   * in the result they hold.
   */
  private JsonValidationResult _validationResult;

  public ValidatorFactoryValidationResult( @NotNull JsonValidationResult validationResult )
  {
    _validationResult = validationResult;
  }

  /**
   * Catch-all overload for context objects of other types; the cast throws ClassCastException if
   * the object is not a BaseJsonParseObject.
   */
  public void addError( @NotNull Object context, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args )
  {
    addError( (BaseJsonParseObject) context, message_key, message_args );
  }

  public void addError( @NotNull JsonSchemaProperty property, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args )
  {
    addError( (BaseJsonParseObject) property, message_key, message_args );
  }

  public void addError( @NotNull JsonSchemaDefinition definition, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args )
  {
    addError( (BaseJsonParseObject) definition, message_key, message_args );
  }

  public void addError( @NotNull JsonSchemaItems items, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args )
  {
    addError( (BaseJsonParseObject) items, message_key, message_args );
  }

  /**
   * Swagger elements are cast the same way, so implementations passed here must also extend
   * BaseJsonParseObject.
   */
  public void addError( @NotNull SwaggerParameter parameter, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args )
  {
    addError( (BaseJsonParseObject) parameter, message_key, message_args );
  }

  public void addError( @NotNull SwaggerOperation operation, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args )
  {
    addError( (BaseJsonParseObject) operation, message_key, message_args );
  }

  public void addError( @NotNull SwaggerItems items, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args )
  {
    addError( (BaseJsonParseObject) items, message_key, message_args );
  }

  /**
   * Every issue is recorded with Error severity at all the locations the context object reports.
   */
  private void addError( BaseJsonParseObject context, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args )
  {
    // The context is dereferenced directly, so a null context throws NullPointerException here.
    List<JsonLocation> errorLocations = context.getLocation().getLocations();
    _validationResult.addIssue( new JsonValidationIssue( errorLocations, JsonValidationIssueSeverity.Error, message_key, message_args ) );
  }

}
