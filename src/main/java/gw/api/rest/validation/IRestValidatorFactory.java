/*
 * Plugin contract that turns schema elements into lists of validators: JSON properties and array
 * items yield property validators, definitions yield object validators, and Swagger parameters and
 * their items yield parameter validators. Each call also receives a result for reporting errors
 * found in the schema element itself.
 */
package gw.api.rest.validation;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.json.schema.JsonSchemaItems;
import gw.api.json.schema.JsonSchemaProperty;
import gw.api.rest.swagger.SwaggerItems;
import gw.api.rest.swagger.SwaggerOperation;
import gw.api.rest.swagger.SwaggerParameter;

import java.util.List;

@MultiplePlugin
public interface IRestValidatorFactory extends InternalPlugin
{
  List<? extends JsonPropertyValidator> createPropertyValidators( JsonSchemaProperty valueSchema, ValidatorFactoryValidationResult result );

  List<? extends JsonPropertyValidator> createItemValidators( JsonSchemaItems valueItems, ValidatorFactoryValidationResult result );

  List<? extends JsonObjectValidator> createObjectValidators( JsonSchemaDefinition modelSchema, ValidatorFactoryValidationResult result );

  List<? extends SwaggerParameterValidator> createParameterValidators( SwaggerOperation swaggerParameters, SwaggerParameter parameter, ValidatorFactoryValidationResult result );

  /**
   * Overload of the JSON-items variant; the extra operation and parameter arguments select this
   * one, for the items of a Swagger parameter within an operation.
   */
  List<? extends SwaggerParameterValidator> createItemValidators( SwaggerOperation swaggerOperation, SwaggerParameter parameter, SwaggerItems items, ValidatorFactoryValidationResult result );
}
