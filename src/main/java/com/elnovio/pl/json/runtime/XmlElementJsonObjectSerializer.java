package com.elnovio.pl.json.runtime;

import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.api.json.JsonObject;
import gw.api.json.JsonSerializationOptions;
import gw.api.json.JsonValidationResult;
import gw.xml.XmlElement;

/**
 * A serializer class that uses the gw.xml.XmlElement model
 */
public class XmlElementJsonObjectSerializer extends JsonObjectSerializerBase<XmlElement, XmlElement> {

  /**
   * Serializes a {@link JsonObject} to a gosu XmlElement
   *
   * @param jsonObject The {@link JsonObject} to be serialized
   * @param rootDefinition The root schema definition that the input JsonObject represents
   * @param jsonSerializationOptions The options controlling serialization
   * @return Returns the serialized gosu XmlElement form of the JsonObject
   */
  public static XmlElement serializeObject(JsonObject jsonObject, JsonSchemaDefinitionImpl rootDefinition, JsonSerializationOptions jsonSerializationOptions) {
    // Any issue, not only errors, makes serialization throw instead of returning the element.
    JsonValidationResult validationResult = new JsonValidationResult();
    XmlElement result = new XmlElementJsonObjectSerializer(validationResult, jsonSerializationOptions)
        .serializeJsonObject(jsonObject, rootDefinition, null, null, false);
    if (validationResult.hasIssues()) {
      throw new JsonSerializationException(validationResult);
    }
    return result;
  }

  private XmlElementJsonObjectSerializer(JsonValidationResult validationResult, JsonSerializationOptions jsonSerializationOptions) {
    super(validationResult, jsonSerializationOptions);
  }

  /**
   * This initializer runs after super(...) returns, so _delegate is still null while the base
   * constructor runs. The base constructor must not call the container methods below.
   */
  private JsonToXmlSerializerDelegate _delegate = new JsonToXmlSerializerDelegate();

  @Override
  protected XmlElement createContainer(JsonSchemaDefinitionImpl schemaDefinition, JsonSchemaPropertyImpl containingSchemaProperty, String containingPropertyName, boolean arrayElement) {
    return _delegate.createContainer(schemaDefinition, containingSchemaProperty, containingPropertyName, arrayElement);
  }

  @Override
  protected void setValue(XmlElement container, String propertyName, JsonSchemaPropertyImpl schemaProperty, Object value) {
    _delegate.setValue(container, propertyName, schemaProperty, value);
  }

  @Override
  protected XmlElement createListContainer(JsonSchemaPropertyImpl schemaProperty, String propertyName) {
    return _delegate.createListContainer(schemaProperty, propertyName);
  }

  @Override
  protected void addListValue(XmlElement container, JsonSchemaPropertyImpl schemaProperty, String propertyName, Object value) {
    _delegate.addListValue(container, schemaProperty, propertyName, value);
  }

  @Override
  protected boolean isListValueEmpty(XmlElement container) {
    // Only child elements are counted. An element with text or attributes but no children is
    // empty.
    return container.get$Children().isEmpty();
  }
}
