package gw.api.rest.validation;

/**
 * Created by an IRestValidatorFactory for a parameter or for its items; problems are reported
 * through the context's addError.
 */
public interface SwaggerParameterValidator
{
  /**
   * Validate an input value against a swagger query parameter schema.
   *
   * @param parameterName   The name of the parameter which is being validated.
   * @param inputValue      The user-inputted parameter value, from the parsed JSON body of the request.
   * @param context         The current validation context, which can be used to add errors to the JSON validation result for the
   *                        input for this parameter, or to obtain information about the parameter or context the parameter is
   *                        currently being validated under (e.g. the request URL path or the get/post/etc. operation).
   */
  public void validate( String parameterName, Object inputValue, ParameterValidatorContext context );
}
