/*
 * Permission handler for viewing a note, where the required system permission comes from the
 * security manager for each note instead of being fixed. Wrap builds one for the note-view
 * permission with a description and wraps it in a WrapperPermissionHandler with null as the second
 * argument.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.Note;

import typekey.SystemPermissionType;

public class NoteViewPermissionHandler extends AbstractNotePermissionHandler implements ConfigurablePermissionHandler {

  public NoteViewPermissionHandler(SystemPermissionType permission, String description) {
    super(permission, description);
  }

  @Override
   public SystemPermissionType getSystemPermission(Object obj) {
    // The object must be a Note; anything else fails the cast with a ClassCastException.
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToViewNote((Note) obj);
  }

  public static class Wrap extends WrapperPermissionHandler {
    public Wrap() {
      super(new NoteViewPermissionHandler(SystemPermissionType.TC_NOTEVIEW.get(), "Permission to view a note."), null);
    }
  }
}
