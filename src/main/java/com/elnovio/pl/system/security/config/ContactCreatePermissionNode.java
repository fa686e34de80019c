package com.elnovio.pl.system.security.config;

/**
 * The <ContactCreatePermission> element: one permission that allows creating contacts of the profile's subtype or tag
 */
public class ContactCreatePermissionNode extends ActionPermissionConfigNode {

  public static String getClassDescription() {
    return "one permission that allows creating contacts of the profile's subtype or tag";
  }
}
