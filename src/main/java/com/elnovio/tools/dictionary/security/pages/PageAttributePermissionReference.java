/*
 * Records a permission used on an attribute of the page itself and turns it into a dictionary
 * reference that carries only the attribute name.
 */
package com.elnovio.tools.dictionary.security.pages;

import com.elnovio.tools.dictionary.security.model.PageAttributePermissionRef;
import com.elnovio.tools.dictionary.security.model.PermissionRef;

/**
 * Use of a permission in an attribute of the page element itself, e.g. canVisit.
 */
public class PageAttributePermissionReference extends PermissionReference {
  private final String _attributeName;

  public PageAttributePermissionReference(String attributeName) {
    _attributeName = attributeName;
  }

  @Override
  public PermissionRef buildReference() {
    PageAttributePermissionRef ref = new PageAttributePermissionRef();
    ref.setAttributeName(_attributeName);
    return ref;
  }

  /**
   * Orders by attribute name only; the other side must be of the same kind, or the cast throws
   * ClassCastException.
   */
  @Override
  public int compareTo(PermissionReference o) {
    return _attributeName.compareTo(((PageAttributePermissionReference) o)._attributeName);
  }
}
