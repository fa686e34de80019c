/*
 * Adds an unlocalized name, description and retired flag to the code inherited from the reference;
 * the XML writer copies all four into each system permission element.
 */
package com.elnovio.tools.dictionary.security.model;

/**
 * System permission (a typecode of the system permission typelist).
 */
public class SystemPermission extends SystemPermissionRef {
  private String _unlocalizedName;
  private String _description;
  /**
   * Primitive, so false unless set.
   */
  private boolean _retired;

  public String getUnlocalizedName() {
    return _unlocalizedName;
  }

  public void setUnlocalizedName(final String unlocalizedName) {
    _unlocalizedName = unlocalizedName;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(final String description) {
    _description = description;
  }

  public boolean isRetired() {
    return _retired;
  }

  public void setRetired(final boolean retired) {
    _retired = retired;
  }
}
