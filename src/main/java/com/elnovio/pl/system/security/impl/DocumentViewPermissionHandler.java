/*
 * Handles document viewing: the security manager names the permission a given document requires,
 * and a Wrap variant wraps a fresh handler.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.Document;

import typekey.SystemPermissionType;

public class DocumentViewPermissionHandler extends AbstractDocumentPermissionHandler implements ConfigurablePermissionHandler {
  public DocumentViewPermissionHandler() {
    super(SystemPermissionType.TC_DOCVIEW.get(), "Permission to view/read a document.");
  }

  @Override
  public SystemPermissionType getSystemPermission(Object entity){
    // The entity must be a Document, or the cast throws ClassCastException.
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToViewDocument((Document) entity);
  }


  public static class Wrap extends WrapperPermissionHandler {
    public Wrap() {
      // Null is passed as the second wrapper argument.
      super(new DocumentViewPermissionHandler(), null);
    }
  }
}
