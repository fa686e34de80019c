/*
 * Validation context for Swagger parameters, exposing the operation, parameter and items under
 * validation alongside inherited error reporting.
 */
package gw.api.rest.validation;

import gw.api.rest.swagger.SwaggerItems;
import gw.api.rest.swagger.SwaggerOperation;
import gw.api.rest.swagger.SwaggerParameter;

public interface ParameterValidatorContext extends ValidatorContext
{
  SwaggerOperation getOperation();

  SwaggerParameter getParameter();

  SwaggerItems getItems();
}
