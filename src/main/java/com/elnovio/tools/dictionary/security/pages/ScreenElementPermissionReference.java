package com.elnovio.tools.dictionary.security.pages;

import com.google.common.collect.ComparisonChain;
import com.elnovio.tools.dictionary.security.model.PermissionRef;
import com.elnovio.tools.dictionary.security.model.ScreenElementPermissionRef;

/**
 * Use of a permission in an attribute of an element within a page, the element named by its
 * display name (see {@link WidgetWrapper#getName()}).
 */
public class ScreenElementPermissionReference extends PermissionReference {
  private final String _elementName;
  private final String _attributeName;

  public ScreenElementPermissionReference(String elementName, String attributeName) {
    _elementName = elementName;
    _attributeName = attributeName;
  }

  @Override
  public PermissionRef buildReference() {
    ScreenElementPermissionRef ref = new ScreenElementPermissionRef();
    ref.setPageElementName(_elementName);
    ref.setAttributeName(_attributeName);
    return ref;
  }

  @Override
  public int compareTo(PermissionReference o) {
    ScreenElementPermissionReference other = (ScreenElementPermissionReference) o;
    return ComparisonChain.start()
        .compare(_elementName, other._elementName)
        .compare(_attributeName, other._attributeName)
        .result();
  }
}
