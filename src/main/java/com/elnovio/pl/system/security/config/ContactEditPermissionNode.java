package com.elnovio.pl.system.security.config;

/**
 * The <ContactEditPermission> element: one permission that allows editing contacts of the profile's subtype or tag
 */
public class ContactEditPermissionNode extends ActionPermissionConfigNode {

  public static String getClassDescription() {
    return "one permission that allows editing contacts of the profile's subtype or tag";
  }
}
