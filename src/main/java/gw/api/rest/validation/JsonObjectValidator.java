package gw.api.rest.validation;

import gw.api.json.JsonObject;

/**
 * Runs for each JSON object checked against a schema definition; errors about the whole object go
 * through the context's addObjectError.
 */
public interface JsonObjectValidator
{
  /**
   * Validate data from a JSON document against a Json schema definition in the form of a callback method called during recursive validation of
   * a target JSON document.
   *
   * @param data    The hash map of JSON values, as parsed from the currently validating portion of the JSON document.
   * @param context The current validation context, which can be used to add errors to the JSON validation result for the
   *                target JSON document, or to obtain additional schema information from the context in which the data object
   *                is validated.
   */
  public void validate( JsonObject data, JsonValidatorContext context );
}
