package com.elnovio.pl.system.security.config;

/**
 * The <NoteEditBodyPermission> element: the permission needed to edit the body of a note of the profile's security level
 */
public class NoteEditBodyPermissionNode extends NotePermissionNode {

  public static String getClassDescription() {
    return "the permission needed to edit the body of a note of the profile's security level";
  }
}
