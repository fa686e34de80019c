package com.elnovio.pl.system.security.impl;

import com.google.common.base.Objects;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.Note;

import gw.pl.persistence.core.Bundle;

import typekey.NoteSecurityType;
import typekey.SystemPermissionType;

/**
 * PermissionHandler for the edit Note permission.
 */
public class NoteEditPermissionHandler extends AbstractNotePermissionHandler implements ConfigurablePermissionHandler {

  public NoteEditPermissionHandler(SystemPermissionType permission, String description) {
    super(permission, description);
  }

  /**
   * obj must be a Note. An unchanged security type, including null on both sides via
   * Objects.equal, passes the note straight through.
   */
  public SystemPermissionType getSystemPermission(Object obj) {
    Note note = (Note)obj;

    // If the note's security type has been changed, there are two possibilities:
    //   (1) the author is changing the type (which can only be done if the user has
    //     edit permission on the old type); or
    //   (2) the author is trying to "steal" the note for his group, which can only
    //     be done if he has edit permission on the new type.
    // to catch both eventualities, we'll temporarily replace the note passed in with
    // a new note whose type matches the ORIGINAL note type, so the required permission
    // is the one for the old type.
    if (!Objects.equal(note.getOriginalValue(Note.SECURITYTYPE_PROP.get()), note.getSecurityType())) {
      NoteSecurityType originalType = (NoteSecurityType)note.getOriginalValue(Note.SECURITYTYPE_PROP.get());
      // The probe note is created in its own new bundle rather than the caller's. It carries only
      // the original security type, and every other field is left at its default.
      Bundle eb = new EntityBundleImpl();
      note = new Note(eb);
      note.setSecurityType(originalType);
    }
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToEditNote(note);
  }

  public static class Wrap extends WrapperPermissionHandler
  {
    public Wrap()
    {
      super(new NoteEditPermissionHandler(SystemPermissionType.TC_NOTEEDIT.get(),
          "Permission to edit a note."), null);
    }
  }
}
