/*
 * Models an application permission key: the object type and permission inherited from the
 * reference, plus a description, an object-based flag and the system permissions the key is
 * related to. The XML writer copies all of these and lists the related permissions by code.
 */
package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Application permission key with the system permissions it rests on.
 */
public class PermissionKey extends PermissionKeyRef {
  /**
   * Null until set; the XML writer then emits an empty related-permissions element.
   */
  private RelatedPermissions _relatedPermissions;
  private boolean _objectBased;
  private String _description;

  public RelatedPermissions getRelatedPermissions() {
    return _relatedPermissions;
  }

  public void setRelatedPermissions(final RelatedPermissions relatedPermissions) {
    _relatedPermissions = relatedPermissions;
  }

  public boolean isObjectBased() {
    return _objectBased;
  }

  public void setObjectBased(final boolean objectBased) {
    _objectBased = objectBased;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(final String description) {
    _description = description;
  }

  /**
   * System permissions a permission key is related to.
   */
  public static class RelatedPermissions {
    /**
     * The getter returns this live list, so callers can change it directly; adding keeps order and
     * duplicates.
     */
    private final List<SystemPermissionRef> _systemPermissions = new ArrayList<>();

    public List<SystemPermissionRef> getSystemPermissions() {
      return _systemPermissions;
    }

    public void addSystemPermission(final SystemPermissionRef systemPermission) {
      _systemPermissions.add(systemPermission);
    }
  }
}
