package com.elnovio.pl.system.security.config;

/**
 * The <NoteCreatePermission> element: the permission needed to create a note of the profile's security level
 */
public class NoteCreatePermissionNode extends NotePermissionNode {

  public static String getClassDescription() {
    return "the permission needed to create a note of the profile's security level";
  }
}
