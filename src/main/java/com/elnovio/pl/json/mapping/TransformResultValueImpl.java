/*
 * Holds one transformed property: its schema property, the value, and an optional error message
 * and/or exception. The kind checks delegate to the schema property. The value may be a scalar, a
 * nested `TransformResultImpl`, or a list. `streamNestedResults` exposes nested results so that
 * error detection and tree traversal in `TransformResultImpl` can recurse.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.mapping.TransformResultValue;
import gw.api.locale.DisplayKey;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransformResultValueImpl implements TransformResultValue
{
  public TransformResultValueImpl( @Nullable JsonSchemaPropertyImpl schemaProperty,
                                   @Nullable Object value,
                                   @Nullable String transformError,
                                   @Nullable Exception transformException )
  {
    _schemaProperty = schemaProperty;
    _value = value;
    _transformError = transformError;
    _transformException = transformException;
  }

  @Override
  public @Nullable JsonSchemaPropertyImpl getSchemaProperty()
  {
    return _schemaProperty;
  }

  @Override
  public @Nullable Object getValue()
  {
    return _value;
  }

  /**
   * With a null schema property, every kind check returns false.
   */
  @Override
  public boolean isScalar()
  {
    return _schemaProperty != null && _schemaProperty.isScalar();
  }

  @Override
  public boolean isScalarArray()
  {
    return _schemaProperty != null && _schemaProperty.isScalarArray();
  }

  @Override
  public boolean isObject()
  {
    return _schemaProperty != null && _schemaProperty.isObject();
  }

  @Override
  public boolean isObjectArray()
  {
    return _schemaProperty != null && _schemaProperty.isObjectArray();
  }

  @Override
  public boolean hasLocalOrNestedErrors()
  {
    // Recursion goes through each nested result's stored flag, which already includes its own
    // nested errors from its `put` calls.
    return hasLocalError() || streamNestedResults().anyMatch( TransformResultImpl::hasErrors );
  }

  @Override
  public boolean hasLocalError()
  {
    // Either a message or an exception marks the value as failed; both may be set at once.
    return _transformError != null || _transformException != null;
  }

  @Override
  public @Nullable String getTransformErrorMessage()
  {
    return _transformError;
  }

  @Override
  public @Nullable Exception getTransformException()
  {
    return _transformException;
  }

  @NotNull
  Stream<? extends TransformResultImpl> streamNestedResults()
  {
    // A null value fails both `instanceof` tests and yields an empty stream.
    if( _value instanceof TransformResultImpl )
    {
      return Collections.singletonList( (TransformResultImpl)_value ).stream();
    }
    else if( _value instanceof List )
    {
      //noinspection unchecked
      Stream<TransformResultImpl> stream = ((List)_value).stream().filter( TransformResultImpl.class::isInstance );
      return stream;
    }
    else
    {
      return Collections.<TransformResultImpl>emptyList().stream();
    }
  }

  public void logLocalError()
  {
    // When both are set, the message is logged with the exception attached. With only an
    // exception, a generic localized message is used. With neither, nothing is logged.
    if( _transformError != null )
    {
      if( _transformException != null )
      {
        PLLoggerCategory.JSON_MAPPING_TRANSFORM.error( _transformError, _transformException );
      }
      else
      {
        PLLoggerCategory.JSON_MAPPING_TRANSFORM.error( _transformError );
      }
    }
    else if( _transformException != null )
    {
      PLLoggerCategory.JSON_MAPPING_TRANSFORM.error( DisplayKey.get( "Java.Json.Mapping.Transform.GenericException" ), _transformException );
    }
  }

  private final JsonSchemaPropertyImpl _schemaProperty;
  private final Object _value;

  private final String _transformError;
  private final Exception _transformException;
}
