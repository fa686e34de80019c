/*
 * Static handler fixed to the document-create permission, with a set description.
 */
package com.elnovio.pl.system.security.impl;

import typekey.SystemPermissionType;

public class DocumentCreatePermissionHandler extends StaticPermissionHandler {

  public DocumentCreatePermissionHandler() {
    super(SystemPermissionType.TC_DOCCREATE, "Permission to create a document.");
  }

}
