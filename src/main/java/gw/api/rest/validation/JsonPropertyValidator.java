package gw.api.rest.validation;

import gw.api.json.JsonObject;

/**
 * An individual validator function which can be included in a list of validators that will be invoked for a particular
 * data element being validated against a JSON schema.
 */
public interface JsonPropertyValidator
{
  /**
   * Validate data from a JSON document.  The custom JSON validator can add additional error messages to the validation
   * result for the target JSON document.  Additional information about the document and current context of validation (e.g.
   * such as the nature of this validator being invoked as part of validating an object property, or an array item, can be
   * obtained from the given validation context.
   *
   * @param value    The value held by the property of a user-defined object (JSON object) being validated.
   * @param data     The hash map of JSON values, as parsed from the currently validating portion of the JSON document.
   * @param context  The current validation context, which can be used to add errors to the JSON validation result for the
   *                 target JSON document, or to obtain additional schema information from the context in which the data object
   *                 is validated.
   */
  public void validate( Object value, JsonObject data, JsonValidatorContext context );
}
