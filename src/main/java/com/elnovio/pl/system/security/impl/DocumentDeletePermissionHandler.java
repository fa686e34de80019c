/*
 * Handles document deletion: the security manager names the permission a given document requires,
 * and a Wrap variant wraps a fresh handler.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.Document;

import typekey.SystemPermissionType;

public class DocumentDeletePermissionHandler extends AbstractDocumentPermissionHandler implements ConfigurablePermissionHandler {
  public DocumentDeletePermissionHandler() {
    super(SystemPermissionType.TC_DOCDELETE.get(), "Permission to remove a document.");
  }

  @Override
  public SystemPermissionType getSystemPermission(Object entity){
    // A non-Document entity fails the cast with ClassCastException.
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToDeleteDocument((Document) entity);
  }


  public static class Wrap extends WrapperPermissionHandler {
    public Wrap() {
      // Null is passed as the second wrapper argument.
      super(new DocumentDeletePermissionHandler(), null);
    }
  }
}
