package com.elnovio.pl.system.security.config;

/**
 * The <ContactViewPermission> element: one permission that allows viewing contacts of the profile's subtype or tag
 */
public class ContactViewPermissionNode extends ActionPermissionConfigNode {

  public static String getClassDescription() {
    return "one permission that allows viewing contacts of the profile's subtype or tag";
  }
}
