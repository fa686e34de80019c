/*
 * Walks a `TransformResultImpl` tree into an output tree, where `C` is an object container and `A`
 * is a list container built by subclass hooks. `serializeTransformResult` creates a container and
 * visits error-free properties. `transformValue` converts each value by kind: scalars go through
 * the data converter for the schema's formatted type, objects recurse, and arrays go through
 * `serializeList`. Null and nullability rules decide what gets written. Problems are recorded in
 * the shared `JsonValidationResult` rather than thrown, so callers decide whether to fail.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.runtime.JsonValidationUtils;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.api.json.JsonLocation;
import gw.api.json.JsonSerializationOptions;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class TransformSerializerBase<C, A>
{
  protected TransformSerializerBase( JsonValidationResult validationResult,
                                     JsonSerializationOptions jsonSerializationOptions )
  {
    _validationResult = validationResult;
    // Substituting default options lets every later option lookup skip a null check.
    _jsonSerializationOptions = jsonSerializationOptions != null ? jsonSerializationOptions : new JsonSerializationOptions();
  }

  protected C serializeTransformResult( TransformResultImpl transformResult,
                                        JsonSchemaPropertyImpl schemaProperty,
                                        String propertyName,
                                        boolean arrayElement )
  {
    C container = createContainer( transformResult.getSchemaDefinition(), schemaProperty, propertyName, arrayElement );
    transformResult.forEachPropertyWithoutErrors( (name, value) -> {
      Object propertyValue = transformValue( name, (TransformResultValueImpl)value );
      JsonSchemaPropertyImpl valueSchemaProperty = (JsonSchemaPropertyImpl)value.getSchemaProperty();
      // Validation sees both the raw value and its converted form.
      JsonValidationUtils.validateSerializationConstraints(
        valueSchemaProperty, value.getValue(), propertyValue, _jsonSerializationOptions, _validationResult );
      // A null here comes from a null raw value, or from an array that `serializeList` dropped.
      // Example: `tags = [null]` with `includeNullItems` off gives an empty list, then null. By
      // default the property is omitted. If `includeNullProperties` is on but the schema lacks
      // x-gw-nullable true, a `PropertyNotNullable` error is recorded instead.
      if( propertyValue == null )
      {
        if( _jsonSerializationOptions.getIncludeNullProperties( false ) )
        {
          if( Boolean.TRUE.equals( valueSchemaProperty.getConstraints().getXGwNullable() ) )
          {
            setValue( container, name, valueSchemaProperty, null );
          }
          else
          {
            addValidationError( "Java.REST.Runtime.Serialization.PropertyNotNullable", valueSchemaProperty.getName() );
          }
        }
      }
      else
      {
        setValue( container, name, valueSchemaProperty, propertyValue );
      }
    } );
    // Runs after the properties are written, and runs again for every nested object because of the
    // recursion.
    if( _jsonSerializationOptions.getValidateOutput( false ) )
    {
      validateTransformResult( transformResult );
    }
    return container;
  }

  private void validateTransformResult( TransformResultImpl transformResult )
  {
    JsonSchemaDefinitionImpl schemaDefinition = transformResult.getSchemaDefinition();
    if( schemaDefinition != null )
    {
      for( String propertyName : schemaDefinition.getRequiredPropertyNames() )
      {
        // Presence is judged by map keys, so a required property counts as present even when it
        // failed or was null and was left out of the output.
        if( !transformResult.getProperties().containsKey( propertyName ) )
        {
          addValidationError(
            "Java.REST.Runtime.Validation.Schema.MissingRequiredProperty", propertyName );
        }
      }
    }
  }

  protected abstract C createContainer( JsonSchemaDefinitionImpl schemaDefinition,
                                        JsonSchemaPropertyImpl containingSchemaProperty,
                                        String containingPropertyName,
                                        boolean arrayElement );

  protected abstract void setValue( C container, String propertyName, JsonSchemaPropertyImpl schemaProperty, Object value );

  protected abstract A createListContainer( JsonSchemaPropertyImpl schemaProperty, String propertyName );

  protected abstract void addListValue( A listContainer, JsonSchemaPropertyImpl schemaProperty, String propertyName, Object value );

  protected abstract boolean isEmpty( A listContainer );

  private Object transformValue( @NotNull String propertyName, @NotNull TransformResultValueImpl transformResultValue )
  {
    JsonSchemaPropertyImpl schemaProperty = transformResultValue.getSchemaProperty();
    // Enforced only when assertions are enabled.
    assert schemaProperty != null;
    Object value = transformResultValue.getValue();
    if( value == null )
    {
      return null;
    }
    else if( transformResultValue.isScalar() )
    {
      // The converter is chosen by the property's formatted type, so the same object can serialize
      // differently under different schema formats.
      JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType( schemaProperty.getFormattedType() );
      return dataConverter.objectToJson( value );
    }
    else if( transformResultValue.isObject() )
    {
      // `arrayElement` is false here and true for array items, which lets the subclass build the
      // container differently.
      return serializeTransformResult( (TransformResultImpl)value, schemaProperty, propertyName, false );
    }
    else if( transformResultValue.isObjectArray() )
    {
      //noinspection unchecked
      return serializeList( (List<Object>)value, schemaProperty, propertyName,
        item -> serializeTransformResult( (TransformResultImpl)item, schemaProperty, propertyName, true ) );
    }
    else if( transformResultValue.isScalarArray() )
    {
      // Scalar arrays convert each element using the item schema's type, not the array property's
      // type.
      JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance()
        .forJsonType( schemaProperty.getItems().getFormattedType() );
      //noinspection unchecked
      return serializeList( (List<Object>)value, schemaProperty, propertyName, dataConverter::objectToJson );
    }
    else
    {
      // Reached when a non-null value's schema property reports none of the four kinds, for
      // example when it has no schema property at all.
      throw new IllegalStateException( "Unexpected kind of TransformResultValue" );
    }
  }

  /**
   * Returns null instead of an empty container unless `includeEmptyArrays` is set. The caller then
   * applies its null-property rules.
   */
  private A serializeList(
    List<Object> list,
    JsonSchemaPropertyImpl schemaProperty,
    String propertyName,
    Function<Object, Object> serializeElement )
  {
    A listContents = createListContainer( schemaProperty, propertyName );
    for( Object element : list )
    {
      if( element == null )
      {
        // By default, null elements are dropped. With `includeNullItems`, they are written only if
        // the item schema is nullable; otherwise an error is recorded and the element is still
        // dropped.
        if( _jsonSerializationOptions.getIncludeNullItems( false ) )
        {
          if( Boolean.TRUE.equals( schemaProperty.getItems().getConstraints().getXGwNullable() ) )
          {
            addListValue( listContents, schemaProperty, propertyName, null );
          }
          else
          {
            addValidationError( "Java.REST.Runtime.Serialization.PropertyItemNotNullable", schemaProperty.getName() );
          }
        }
      }
      else
      {
        addListValue( listContents, schemaProperty, propertyName, serializeElement.apply( element ) );
      }
    }
    if( isEmpty( listContents ) && !_jsonSerializationOptions.getIncludeEmptyArrays( false ) )
    {
      return null;
    }
    return listContents;
  }

  private void addValidationError( @PropertyKey( resourceBundle = BUNDLE ) String messageKey, Object... messageArgs )
  {
    // Without a validation result, errors are dropped silently. The location is left unspecified
    // because property paths are not tracked here.
    if( _validationResult != null )
    {
      _validationResult.addIssue( new JsonLocation( (String)null, null ),
        JsonValidationIssueSeverity.Error,
        messageKey,
        messageArgs );
    }
  }

  private final JsonValidationResult _validationResult;

  private final JsonSerializationOptions _jsonSerializationOptions;

  @NonNls private static final String BUNDLE = "locale.display";
}
