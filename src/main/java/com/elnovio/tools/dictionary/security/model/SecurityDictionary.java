/*
 * Holds one application's security data as four sections (system permissions, roles, permission
 * keys and pages) plus name, version and creation date. Every field is set through a plain setter,
 * and any field may stay null.
 */
package com.elnovio.tools.dictionary.security.model;

import java.util.Date;

/**
 * Security dictionary of one application: its system permissions, roles, permission keys and pages.
 */
public class SecurityDictionary {
  private String _appName;
  private String _appVersion;
  /**
   * Stored as the Date instance given, not a copy; when it is null the writer omits the created
   * attribute.
   */
  private Date _created;
  /**
   * The XML writer writes null sections as empty containers rather than leaving them out.
   */
  private SystemPermissions _systemPermissions;
  private Roles _roles;
  private PermissionKeys _permissionKeys;
  private Pages _pages;

  public String getAppName() {
    return _appName;
  }

  public void setAppName(final String appName) {
    _appName = appName;
  }

  public String getAppVersion() {
    return _appVersion;
  }

  public void setAppVersion(final String appVersion) {
    _appVersion = appVersion;
  }

  public Date getCreated() {
    return _created;
  }

  public void setCreated(final Date created) {
    _created = created;
  }

  public SystemPermissions getSystemPermissions() {
    return _systemPermissions;
  }

  public void setSystemPermissions(final SystemPermissions systemPermissions) {
    _systemPermissions = systemPermissions;
  }

  public Roles getRoles() {
    return _roles;
  }

  public void setRoles(final Roles roles) {
    _roles = roles;
  }

  public PermissionKeys getPermissionKeys() {
    return _permissionKeys;
  }

  public void setPermissionKeys(final PermissionKeys permissionKeys) {
    _permissionKeys = permissionKeys;
  }

  public Pages getPages() {
    return _pages;
  }

  public void setPages(final Pages pages) {
    _pages = pages;
  }
}
