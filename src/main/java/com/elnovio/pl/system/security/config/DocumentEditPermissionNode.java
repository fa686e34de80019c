package com.elnovio.pl.system.security.config;

/**
 * The <DocumentEditPermission> element: the permission needed to edit a document of the profile's security level
 */
public class DocumentEditPermissionNode extends DocumentPermissionNode {

  public static String getClassDescription() {
    return "the permission needed to edit a document of the profile's security level";
  }
}
