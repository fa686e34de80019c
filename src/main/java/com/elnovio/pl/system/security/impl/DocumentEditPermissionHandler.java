/*
 * Handles document editing: the required permission is judged against the document's security type
 * as last loaded, and final documents are refused outright when FinalDocumentsNotEditable is on.
 */
package com.elnovio.pl.system.security.impl;

import com.google.common.base.Objects;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.Document;
import entity.User;

import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Bundle;

import typekey.DocumentSecurityType;
import typekey.DocumentStatusType;
import typekey.SystemPermissionType;

public class DocumentEditPermissionHandler extends AbstractDocumentPermissionHandler implements ConfigurablePermissionHandler {
  public DocumentEditPermissionHandler() {
    super(SystemPermissionType.TC_DOCEDIT.get(), "Permission to edit a document.");
  }

  @Override
  public SystemPermissionType getSystemPermission(Object entity){
    Document doc = (Document) entity;
    // Objects.equal treats two nulls as equal; if the type changed in memory, for example from A
    // to B, the lookup below sees A.
    if (!Objects.equal(doc.getOriginalValue(Document.SECURITYTYPE_PROP.get()), doc.getSecurityType())) {
      //swap in old security type for querying a permission using older document security type
      Bundle eb = new EntityBundleImpl();
      // The copy lives in its own new bundle and carries only the original security type.
      Document oldDoc = new Document(eb);
      oldDoc.setSecurityType((DocumentSecurityType) doc.getOriginalValue(Document.SECURITYTYPE_PROP.get()));
      doc = oldDoc;
    }
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToEditDocument(doc);
  }


  @Override
  public boolean hasPermission(User user, java.lang.Object entity) {
    Document doc = (Document) entity;
    // The final check runs first and uses the original status, so a final document stays locked
    // even for unrestricted users and even while this edit changes its status.
    return !(PLConfigParameters.FinalDocumentsNotEditable.getValue() &&
          DocumentStatusType.TC_FINAL.get().equals(doc.getOriginalValue(Document.STATUS_PROP.get()))) &&
          super.hasPermission(user, doc);
  }

  public static class Wrap extends WrapperPermissionHandler {
    public Wrap() {
      super(new DocumentEditPermissionHandler(), null);
    }
  }
}
