/*
 * Resolves the permission needed to delete a particular note through the security manager; Wrap
 * supplies a no-argument variant built on the note delete permission and handed to
 * WrapperPermissionHandler.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.Note;

import typekey.SystemPermissionType;

/**
 * PermissionHandler for the delete Note permission.
 */
public class NoteDeletePermissionHandler extends AbstractNotePermissionHandler implements ConfigurablePermissionHandler {

  public NoteDeletePermissionHandler(SystemPermissionType permission, String description) {
    super(permission, description);
  }

  /**
   * The cast to Note is unchecked, so a non-Note argument fails with ClassCastException instead of
   * giving a false result.
   */
  public SystemPermissionType getSystemPermission(Object obj) {
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToDeleteNote((Note)obj);
  }

  public static class Wrap extends WrapperPermissionHandler
  {
    public Wrap ()
    {
      super(new NoteDeletePermissionHandler(SystemPermissionType.TC_NOTEDELETE.get(),
        "Permission to remove a note."), null);
    }
  }
}
