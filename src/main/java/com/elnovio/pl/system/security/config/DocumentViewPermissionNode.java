package com.elnovio.pl.system.security.config;

/**
 * The <DocumentViewPermission> element: the permission needed to view a document of the profile's security level
 */
public class DocumentViewPermissionNode extends DocumentPermissionNode {

  public static String getClassDescription() {
    return "the permission needed to view a document of the profile's security level";
  }
}
