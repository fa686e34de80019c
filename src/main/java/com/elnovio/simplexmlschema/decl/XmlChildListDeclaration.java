package com.elnovio.simplexmlschema.decl;

import com.elnovio.simplexmlschema.info.SchemaVersion;

/**
 * Declares a repeated child element. Any element whose schema class is the declared class or a
 * subclass of it matches; a maximum of -1 means unbounded.
 */
public class XmlChildListDeclaration<T extends XmlElementSchema> extends XmlFieldDeclaration {
  private final Class<T> _elementClass;
  private final int _minOccurs;
  private final int _maxOccurs;

  public XmlChildListDeclaration(Class<T> elementClass, int minOccurs, int maxOccurs, String description, SchemaVersion since) {
    super(description, since);
    _elementClass = elementClass;
    _minOccurs = minOccurs;
    _maxOccurs = maxOccurs;
  }

  public Class<T> getElementClass() {
    return _elementClass;
  }

  public int getMinOccurs() {
    return _minOccurs;
  }

  public int getMaxOccurs() {
    return _maxOccurs;
  }
}
