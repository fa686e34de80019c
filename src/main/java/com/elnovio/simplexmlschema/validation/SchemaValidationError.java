package com.elnovio.simplexmlschema.validation;

import com.elnovio.pl.pli18n.api.PropertiesBundle;
import com.elnovio.pl.pli18n.api.PropertiesBundleFactory;
import com.elnovio.simplexml.ParseLocation;
import com.elnovio.simplexml.api.IXmlElement;

/**
 * One problem found while validating a document: the element it is on, a display key and its
 * arguments. The message is looked up in the "simplexmlschema" bundle.
 */
public class SchemaValidationError {
  public static final String MESSAGE_BUNDLE = "simplexmlschema";

  private final IXmlElement<?> _element;
  private final String _displayKey;
  private final Object[] _args;

  public SchemaValidationError(IXmlElement<?> element, String displayKey, Object... args) {
    _element = element;
    _displayKey = displayKey;
    _args = args;
  }

  public IXmlElement<?> getElement() {
    return _element;
  }

  public String getDisplayKey() {
    return _displayKey;
  }

  public String getLocalizedMessage() {
    PropertiesBundle bundle = PropertiesBundleFactory.loadPropertiesBundle(MESSAGE_BUNDLE);
    return bundle.localize(_displayKey, _args);
  }

  @Override
  public String toString() {
    ParseLocation location = _element == null ? null : _element.getParseLocation();
    return (location == null ? "" : location + ": ") + getLocalizedMessage();
  }
}
