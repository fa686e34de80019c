package com.elnovio.tools.dictionary.security.model;

/**
 * Use of a permission in an attribute of a page itself (canVisit, canEdit, ...).
 */
public class PageAttributePermissionRef extends PermissionRef {
  private String _attributeName;

  public String getAttributeName() {
    return _attributeName;
  }

  public void setAttributeName(final String attributeName) {
    _attributeName = attributeName;
  }
}
