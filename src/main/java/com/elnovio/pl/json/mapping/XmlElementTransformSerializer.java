/*
 * Binds the generic transform serializer to XML: every container and list hook forwards to a
 * `JsonToXmlSerializerDelegate`, so objects and lists both become `XmlElement`s. Each static call
 * builds a fresh validation result and serializer and serializes the root. It throws
 * `JsonSerializationException` if any issue was recorded, turning the base class's collected
 * issues into a hard failure.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.runtime.JsonSerializationException;
import com.elnovio.pl.json.runtime.JsonToXmlSerializerDelegate;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.api.json.JsonSerializationOptions;
import gw.api.json.JsonValidationResult;
import gw.xml.XmlElement;

public class XmlElementTransformSerializer extends TransformSerializerBase<XmlElement, XmlElement>
{
  public static XmlElement serializeTransformResult( TransformResultImpl transformResult )
  {
    return serializeTransformResult( transformResult, null );
  }

  public static XmlElement serializeTransformResult( TransformResultImpl transformResult,
                                                     JsonSerializationOptions jsonSerializationOptions )
  {
    // A new result per call keeps issues from different serializations apart.
    JsonValidationResult validationResult = new JsonValidationResult();
    XmlElement xmlElement = new XmlElementTransformSerializer( validationResult, jsonSerializationOptions )
      .serializeTransformResult( transformResult, null, null, false );
    // Any recorded issue fails the whole call, and the partly built element is discarded.
    if( validationResult.hasIssues() )
    {
      throw new JsonSerializationException( validationResult );
    }
    return xmlElement;
  }

  /**
   * Private, so instances come only from the static entry points, each paired with its own
   * validation result.
   */
  private XmlElementTransformSerializer( JsonValidationResult validationResult,
                                         JsonSerializationOptions jsonSerializationOptions )
  {
    super( validationResult, jsonSerializationOptions );
  }

  @Override
  protected XmlElement createContainer( JsonSchemaDefinitionImpl schemaDefinition,
                                        JsonSchemaPropertyImpl containingSchemaProperty,
                                        String containingPropertyName,
                                        boolean arrayElement )
  {
    return _delegate.createContainer( schemaDefinition, containingSchemaProperty, containingPropertyName, arrayElement );
  }

  @Override
  protected void setValue( XmlElement container, String propertyName, JsonSchemaPropertyImpl schemaProperty, Object value )
  {
    _delegate.setValue( container, propertyName, schemaProperty, value );
  }

  @Override
  protected XmlElement createListContainer( JsonSchemaPropertyImpl schemaProperty, String propertyName )
  {
    return _delegate.createListContainer( schemaProperty, propertyName );
  }

  @Override
  protected void addListValue( XmlElement container, JsonSchemaPropertyImpl schemaProperty, String propertyName, Object value )
  {
    _delegate.addListValue( container, schemaProperty, propertyName, value );
  }

  @Override
  protected boolean isEmpty( XmlElement listContainer )
  {
    return _delegate.isEmpty( listContainer );
  }

  /**
   * Each serializer owns its own delegate instance.
   */
  private JsonToXmlSerializerDelegate _delegate = new JsonToXmlSerializerDelegate();
}
