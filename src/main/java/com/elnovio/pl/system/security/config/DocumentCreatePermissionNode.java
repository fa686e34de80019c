package com.elnovio.pl.system.security.config;

/**
 * The <DocumentCreatePermission> element: the permission needed to create a document of the profile's security level
 */
public class DocumentCreatePermissionNode extends DocumentPermissionNode {

  public static String getClassDescription() {
    return "the permission needed to create a document of the profile's security level";
  }
}
