package com.elnovio.simplexmlschema.decl;

import com.elnovio.simplexmlschema.info.SchemaVersion;

/**
 * Declares a child element that may appear at most once (exactly once when required). Any
 * element whose schema class is the declared class or a subclass of it matches.
 */
public class XmlChildElementDeclaration<T extends XmlElementSchema> extends XmlFieldDeclaration {
  private final Class<T> _elementClass;
  private final boolean _required;

  public XmlChildElementDeclaration(Class<T> elementClass, boolean required, String description, SchemaVersion since) {
    super(description, since);
    _elementClass = elementClass;
    _required = required;
  }

  public Class<T> getElementClass() {
    return _elementClass;
  }

  public boolean isRequired() {
    return _required;
  }

  public int getMinOccurs() {
    return _required ? 1 : 0;
  }

  public int getMaxOccurs() {
    return 1;
  }
}
