package com.elnovio.pl.system.security.config;

/**
 * The <NoteDeletePermission> element: the permission needed to delete a note of the profile's security level
 */
public class NoteDeletePermissionNode extends NotePermissionNode {

  public static String getClassDescription() {
    return "the permission needed to delete a note of the profile's security level";
  }
}
