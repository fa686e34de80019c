package com.elnovio.pl.system.security.config;

/**
 * The <NoteViewPermission> element: the permission needed to view a note of the profile's security level
 */
public class NoteViewPermissionNode extends NotePermissionNode {

  public static String getClassDescription() {
    return "the permission needed to view a note of the profile's security level";
  }
}
