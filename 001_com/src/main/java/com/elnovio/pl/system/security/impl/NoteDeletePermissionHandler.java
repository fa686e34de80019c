/*
 * Supplies the delete-note check by asking the security manager which system permission a given
 * note needs in order to be deleted. The permission and description are passed unchanged to
 * AbstractNotePermissionHandler, and NoteSecurityHandler registers it, wrapped, under the DELETE
 * key.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public class NoteDeletePermissionHandler extends AbstractNotePermissionHandler implements ConfigurablePermissionHandler<NoteBase>
{

  public NoteDeletePermissionHandler(SystemPermissionType permission, String description) {
    super(permission, description);
  }

  public SystemPermissionType getSystemPermission(NoteBase noteBase)
  {
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToDeleteNote(noteBase);
  }
}
