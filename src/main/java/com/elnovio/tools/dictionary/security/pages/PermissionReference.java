package com.elnovio.tools.dictionary.security.pages;

import com.elnovio.tools.dictionary.security.model.PermissionRef;

/**
 * Where on a page a permission is used. A {@link PermissionReferenceMap} holds references of one
 * kind, which sort by where they are.
 */
public abstract class PermissionReference implements Comparable<PermissionReference> {

  /**
   * @return dictionary reference for this use, without the permission itself
   */
  public abstract PermissionRef buildReference();
}
