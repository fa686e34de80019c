package com.elnovio.pl.system.security.config;

/**
 * The <ContactDeletePermission> element: one permission that allows deleting contacts of the profile's subtype or tag
 */
public class ContactDeletePermissionNode extends ActionPermissionConfigNode {

  public static String getClassDescription() {
    return "one permission that allows deleting contacts of the profile's subtype or tag";
  }
}
