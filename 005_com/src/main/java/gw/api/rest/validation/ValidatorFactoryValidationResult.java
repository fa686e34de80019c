/*
 * Wraps a JSON validation result so that validator plugins can record errors against parsed JSON
 * schema and Swagger elements. Each public addError overload accepts one element kind, casts it to
 * BaseJsonParseObject and hands it to the private addError. That method reads the element's object
 * locations and appends an Error-severity issue carrying the message key and arguments. The
 * constructor keeps the result it is given rather than a copy, so issues added here show up in the
 * caller's result.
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
 * Object exposed to plugin implementations via ValidatorFactory so that they can add errors
 * to the validation result.
 */
public class ValidatorFactoryValidationResult {

  /**
   * Named constant so that the PropertyKey annotations below tie every message key to the
   * locale.display bundle.
   */
  @NonNls private static final String BUNDLE = "locale.display";

  /**
   * Holds the caller's instance; every addError call mutates it directly.
   */
  private JsonValidationResult _validationResult;

  public ValidatorFactoryValidationResult(@NotNull JsonValidationResult validationResult) {
    _validationResult = validationResult;
  }

  /**
   * Adds an error to the ValidatorFactoryValidationResult at the location of the provided context.
   * @param context the JsonParseObject for which the error was found
   * @param messageKey the message key for the error
   * @param messageArgs arguments for the error message
   */
  @SuppressWarnings("UnusedDeclaration")
  public void addError(@NotNull Object context, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    // Accepts any object, so a context that is not a BaseJsonParseObject fails here with a
    // ClassCastException instead of at compile time.
    addError((BaseJsonParseObject) context, messageKey, messageArgs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void addError(@NotNull JsonSchemaProperty property, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    // The typed overloads give callers compile-time checking of the element kind, but each still
    // casts, so the instance passed in must extend BaseJsonParseObject.
    addError((BaseJsonParseObject) property, messageKey, messageArgs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void addError(@NotNull JsonSchemaDefinition definition, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    addError((BaseJsonParseObject) definition, messageKey, messageArgs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void addError(@NotNull JsonSchemaItems items, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    addError((BaseJsonParseObject) items, messageKey, messageArgs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void addError(@NotNull SwaggerParameter parameter, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    addError((BaseJsonParseObject) parameter, messageKey, messageArgs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void addError(@NotNull SwaggerOperation operation, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    addError((BaseJsonParseObject) operation, messageKey, messageArgs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void addError(@NotNull SwaggerItems items, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    addError((BaseJsonParseObject) items, messageKey, messageArgs);
  }

  private void addError(BaseJsonParseObject context, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, @NotNull Object... messageArgs) {
    // An element can report several object locations; all of them go onto the single issue, so one
    // error can point at more than one place in the JSON.
    List<JsonLocation> errorLocations = context.getLocation().getObjectLocations();
    // Severity is always Error here, and the key and arguments are passed on as given.
    _validationResult.addIssue(new JsonValidationIssue(errorLocations, JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }
}
