/*
 * Decides which system permission is needed to view a given note by asking the security manager,
 * and offers Wrap, a no-argument form that builds a configured instance and hands it to
 * WrapperPermissionHandler.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.Note;

import typekey.SystemPermissionType;

/**
 * PermissionHandler for the view Note permission.
 */
public class NoteViewPermissionHandler extends AbstractNotePermissionHandler implements ConfigurablePermissionHandler {

  public NoteViewPermissionHandler(SystemPermissionType permission, String description) {
    super(permission, description);
  }

  /**
   * The object must be a Note; anything else makes the cast throw ClassCastException.
   */
  public SystemPermissionType getSystemPermission(Object obj) {
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToViewNote((Note)obj);
  }

  public static class Wrap extends WrapperPermissionHandler
  {
    public Wrap()
    {
      super(new NoteViewPermissionHandler(SystemPermissionType.TC_NOTEEDIT.get(),
        "Permission to edit a note."), null);
    }
  }
}
