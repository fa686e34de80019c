package com.elnovio.simplexmlschema.decl;

import com.elnovio.simplexmlschema.info.SchemaVersion;

/**
 * Declares that an element carries text content of the given type.
 */
public class XmlNodeValueDeclaration extends XmlFieldDeclaration {
  private final Class<?> _valueType;
  private final boolean _required;

  public XmlNodeValueDeclaration(Class<?> valueType, boolean required, String description, SchemaVersion since) {
    super(description, since);
    _valueType = valueType;
    _required = required;
  }

  public Class<?> getValueType() {
    return _valueType;
  }

  public boolean isRequired() {
    return _required;
  }
}
