/*
 * Works like the document handler but is typed to notes. It holds a fixed system permission and
 * description, refuses a null user, and lets checkSystemPermission grant access to unrestricted
 * users or to users the permission cache lists for that permission.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Abstract implementation of {@link PermissionHandler} for note permissions.
 *
 */
public abstract class AbstractNotePermissionHandler extends AbstractPermissionHandler<NoteBase>
{
  private SystemPermissionType _permission;
  private String _description;

  protected AbstractNotePermissionHandler(SystemPermissionType permission, String description)
  {
    _permission = permission;
    _description = description;
  }

  public boolean hasPermission(UserBase user, NoteBase noteBase)
  {
    if (user == null) {
      return false;
    }
    return checkSystemPermission(user, noteBase, _permission);
  }

  public String getExceptionMessage()
  {
    return PLDisplayKeys.Java_Error_Permission_Generic.localize(_permission);
  }

  /**
   * Returning false lets addHandler register this handler under a plain key, not only under an
   * ObjectPermissionKey.
   */
  public boolean isObjectBased()
  {
    return false;
  }

  public SystemPermissionType[] getRelatedPermissions()
  {
    return new SystemPermissionType[] {_permission};
  }

  public String getDescription()
  {
    return _description;
  }

}
