package com.elnovio.pl.system.security.config;

/**
 * The <DocumentDeletePermission> element: the permission needed to delete a document of the profile's security level
 */
public class DocumentDeletePermissionNode extends DocumentPermissionNode {

  public static String getClassDescription() {
    return "the permission needed to delete a document of the profile's security level";
  }
}
