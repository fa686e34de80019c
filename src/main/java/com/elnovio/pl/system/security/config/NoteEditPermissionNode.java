package com.elnovio.pl.system.security.config;

/**
 * The <NoteEditPermission> element: the permission needed to edit a note of the profile's security level
 */
public class NoteEditPermissionNode extends NotePermissionNode {

  public static String getClassDescription() {
    return "the permission needed to edit a note of the profile's security level";
  }
}
