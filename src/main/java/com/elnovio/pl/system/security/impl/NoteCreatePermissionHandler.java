/*
 * Requires only the static note creation system permission, so the answer never depends on which
 * note is involved.
 */
package com.elnovio.pl.system.security.impl;

import typekey.SystemPermissionType;

/**
 * PermissionHandler for the create Note permission.
 */
public class NoteCreatePermissionHandler extends StaticPermissionHandler {

  public NoteCreatePermissionHandler() {
    super(SystemPermissionType.TC_NOTECREATE, "Permission to create a note.");
  }
}
