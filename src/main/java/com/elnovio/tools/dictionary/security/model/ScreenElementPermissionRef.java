package com.elnovio.tools.dictionary.security.model;

/**
 * Use of a permission in an attribute of an element within a page.
 */
public class ScreenElementPermissionRef extends PermissionRef {
  private String _pageElementName;
  private String _attributeName;

  public String getPageElementName() {
    return _pageElementName;
  }

  public void setPageElementName(final String pageElementName) {
    _pageElementName = pageElementName;
  }

  public String getAttributeName() {
    return _attributeName;
  }

  public void setAttributeName(final String attributeName) {
    _attributeName = attributeName;
  }
}
