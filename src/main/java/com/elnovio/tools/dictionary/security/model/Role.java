/*
 * Models a role by public id, name and description, with the system permissions it grants held by
 * reference in a nested list. The XML writer copies these fields and lists the permissions by
 * code, in list order.
 */
package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Role with the system permissions it grants.
 */
public class Role {
  private String _publicId;
  private String _name;
  private String _description;
  /**
   * Null until set; a role written without it gets an empty permissions element.
   */
  private Permissions _permissions;

  public String getPublicId() {
    return _publicId;
  }

  public void setPublicId(final String publicId) {
    _publicId = publicId;
  }

  public String getName() {
    return _name;
  }

  public void setName(final String name) {
    _name = name;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(final String description) {
    _description = description;
  }

  public Permissions getPermissions() {
    return _permissions;
  }

  public void setPermissions(final Permissions permissions) {
    _permissions = permissions;
  }

  /**
   * System permissions granted by a role.
   */
  public static class Permissions {
    /**
     * The getter returns this live list; appends keep order and duplicates.
     */
    private final List<SystemPermissionRef> _systemPermissionRefs = new ArrayList<>();

    public List<SystemPermissionRef> getSystemPermissionRefs() {
      return _systemPermissionRefs;
    }

    public void addSystemPermissionRef(final SystemPermissionRef systemPermissionRef) {
      _systemPermissionRefs.add(systemPermissionRef);
    }
  }
}
