/*
 * Looks up, note by note, which system permission is required to edit the note body, leaving the
 * choice to the security manager; Wrap builds a default instance with the edit body permission.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.Note;

import typekey.SystemPermissionType;

/**
 * PermissionHandler for the edit Note body permission.
 */
public class NoteEditBodyPermissionHandler extends AbstractNotePermissionHandler implements ConfigurablePermissionHandler {

  public NoteEditBodyPermissionHandler(SystemPermissionType permission, String description) {
    super(permission, description);
  }

  /**
   * Only Note objects are accepted; the cast throws for anything else.
   */
  public SystemPermissionType getSystemPermission(Object obj) {
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToEditNoteBody((Note)obj);
  }

  public static class Wrap extends WrapperPermissionHandler
    {
      public Wrap()
      {
        super (new NoteEditBodyPermissionHandler(SystemPermissionType.TC_NOTEEDITBODY.get(),
            "Permission to edit a note body."), null);
      }
    }
}
