package com.elnovio.simplexmlschema.decl;

import com.elnovio.simplexmlschema.info.SchemaVersion;

/**
 * Builds attribute declarations: {@code attribute("name", String.class).required().build()}.
 */
public class XmlNodeMetadataBuilder {

  private XmlNodeMetadataBuilder() {
  }

  public static <T> AttributeBuilder<T> attribute(String attributeName, Class<T> attributeType) {
    return new AttributeBuilder<T>(attributeName, attributeType);
  }

  /**
   * Each setter overwrites its value and returns this; build() may be called more than once.
   */
  public static class AttributeBuilder<T> {
    private final String _attributeName;
    private final Class<T> _attributeType;
    private boolean _required;
    private String _default;
    private String _subType;
    private String _description;
    private SchemaVersion _since;

    AttributeBuilder(String attributeName, Class<T> attributeType) {
      _attributeName = attributeName;
      _attributeType = attributeType;
    }

    public AttributeBuilder<T> required() {
      _required = true;
      return this;
    }

    public AttributeBuilder<T> withDefault(String defaultValue) {
      _default = defaultValue;
      return this;
    }

    public AttributeBuilder<T> asSubType(String subType) {
      _subType = subType;
      return this;
    }

    public AttributeBuilder<T> withDescription(String description) {
      _description = description;
      return this;
    }

    public AttributeBuilder<T> since(SchemaVersion version) {
      _since = version;
      return this;
    }

    public XmlAttributeDeclaration<T> build() {
      return new XmlAttributeDeclaration<T>(_attributeName, _attributeType, _required, _default, _subType, _description, _since);
    }
  }
}
