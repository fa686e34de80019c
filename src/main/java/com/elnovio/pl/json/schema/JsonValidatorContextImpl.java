/*
 * Holds where one validation step stands: the schema definition, property and items, plus the line
 * numbers of the JSON object and property. Errors are written into a shared JsonValidationResult.
 * withItems copies the context with different items but keeps the same result and line numbers, so
 * nested checks all report into one result.
 */
package com.elnovio.pl.json.schema;

import gw.api.json.JsonValidationResult;
import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.json.schema.JsonSchemaItems;
import gw.api.json.schema.JsonSchemaProperty;
import gw.api.rest.validation.JsonValidatorContext;

import org.jetbrains.annotations.NotNull;

public class JsonValidatorContextImpl implements JsonValidatorContext
{
  private final JsonSchemaDefinitionImpl _schemaDefinition;
  private final JsonSchemaPropertyImpl _schemaProperty;
  private final JsonSchemaItemsImpl _schemaItems;
  private final Integer _objectLineNumber;
  private final Integer _propertyLineNumber;
  private final JsonValidationResult _validationResult;

  public JsonValidatorContextImpl( JsonSchemaDefinitionImpl schemaDefinition, JsonSchemaPropertyImpl schemaProperty, JsonSchemaItemsImpl schemaItems,
                                   Integer objectLineNumber, Integer propertyLineNumber, JsonValidationResult validationResult )
  {
    _schemaDefinition = schemaDefinition;
    _schemaProperty = schemaProperty;
    _schemaItems = schemaItems;
    _objectLineNumber = objectLineNumber;
    _propertyLineNumber = propertyLineNumber;
    _validationResult = validationResult;
  }

  public JsonValidatorContextImpl withItems( JsonSchemaItemsImpl schemaItems )
  {
    return new JsonValidatorContextImpl( _schemaDefinition, _schemaProperty, schemaItems, _objectLineNumber, _propertyLineNumber, _validationResult );
  }

  @Override
  public void addPropertyError( @NotNull String messageKey, @NotNull Object... messageArgs )
  {
    // A property error falls back to the object's line when no property line is known; both may be
    // null, and a null line is passed on as is.
    Integer lineNumber = _propertyLineNumber != null ? _propertyLineNumber : _objectLineNumber;
    _validationResult.addError( lineNumber, messageKey, messageArgs );
  }

  @Override
  public void addObjectError( @NotNull String messageKey, @NotNull Object... messageArgs )
  {
    // Object errors always use the object's line, even when a property line is known.
    _validationResult.addError( _objectLineNumber, messageKey, messageArgs );
  }

  @Override
  public void addError( @NotNull String messageKey, @NotNull Object... messageArgs )
  {
    // Generic errors are treated as property errors, with the same line fallback.
    addPropertyError( messageKey, messageArgs );
  }

  @Override
  public JsonSchemaDefinition getSchemaDefinition()
  {
    return _schemaDefinition;
  }

  @Override
  public JsonSchemaProperty getSchemaProperty()
  {
    return _schemaProperty;
  }

  @Override
  public JsonSchemaItems getSchemaItems()
  {
    return _schemaItems;
  }
}
