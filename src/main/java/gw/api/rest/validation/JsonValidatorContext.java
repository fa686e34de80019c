package gw.api.rest.validation;

import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.json.schema.JsonSchemaItems;
import gw.api.json.schema.JsonSchemaProperty;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Special kind of validation context used during JSON schema/document validation.  A JSON validator context adds the
 * ability to add errors to the JSON validation result being computed for a target JSON document.  Certain methods
 * may be OK to call from within a particular kind of JSON validator (one registered for a validator factory that returns
 * a list of particular validators), while other methods may only be OK to call from other JSON validators.
 */
public interface JsonValidatorContext extends ValidatorContext
{
  @NonNls String BUNDLE = "locale.display";

  /**
   * Add a particular issue/error message to the JSON validation result being computed for a target JSON document.
   * This method may be called from within particular kinds of JSON validators, such as a property validator or an
   * array/items validator.
   *
   * @param message_key   The string key indicating the message to place in the JSON validation result
   * @param message_args  Arguments separate from the message key, which represent the values to interpolate into the resolved error message.
   */
  public void addPropertyError( @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args );

  /**
   * Add a particular issue/error message to the JSON validation result being computed for a target JSON document.
   * This method may be called from within particular kinds of JSON validators, such as an object validator.
   *
   * @param message_key   The string key indicating the message to place in the JSON validation result
   * @param message_args  Arguments separate from the message key, which represent the values to interpolate into the resolved error message.
   */
  public void addObjectError( @NotNull @PropertyKey( resourceBundle = BUNDLE ) String message_key, @NotNull Object... message_args );

  /**
   * Get the JSON schema definition object for the object containing property currently being validated (if we are in the
   * process of validating properties against that schema definition).
   *
   * @return the schema definition being currently validated
   */
  public JsonSchemaDefinition getSchemaDefinition();

  /**
   * Get the JSON schema property object for the property currently being validated (if we are in the process of validating
   * data against the property schema).
   *
   * @return the schema property which has its data currently being validated
   */
  public JsonSchemaProperty getSchemaProperty();

  /**
   * Get the JSON schema items object for the array items property currently being validated (if we are in the process of validating
   * each item of an array against the same property schema).
   *
   * @return the schema items which has its data currently being validated
   */
  public JsonSchemaItems getSchemaItems();

}
