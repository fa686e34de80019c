package com.elnovio.pl.system.security.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.domain.document.tl.DocumentStatusType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Permission handler for document edit
 *
 */
public class DocumentEditPermissionHandler extends AbstractDocumentPermissionHandler
  implements ConfigurablePermissionHandler<DocumentBase>{
  public DocumentEditPermissionHandler(SystemPermissionType permission, String description)
  {
    super(permission, description);
  }

  public SystemPermissionType getSystemPermission(DocumentBase document)
  {
    // If the changes to the document are disrupting the security restriction status of the document then validate based on the original value
    if (!Objects.equal(document.getOriginalValue(DocumentBase.SECURITYTYPE_PROP.get()), document.getSecurityType()))
    {
      // Builds a throwaway document in its own bundle that carries only the original security
      // type. The required permission is then judged as before the edit, so lowering the
      // restriction in the same change does not lower the check.
      DocumentSecurityType originalSecurityType = (DocumentSecurityType) document.getOriginalValue(DocumentBase.SECURITYTYPE_PROP.get());
      EntityBundle eb = new EntityBundleImpl();
      document = DocumentBase.TYPE.newInstance(eb);
      document.setSecurityType(originalSecurityType);
    }
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToEditDocument(document);
  }

  public boolean hasPermission(UserBase user, DocumentBase documentBase)
  {
    // If the document's status is FINAL then no user can edit the document
    Object documentStatus = documentBase.getOriginalValue(DocumentBase.STATUS_PROP.get());
    // Uses the stored status, not the pending one. A document already final cannot be edited, even
    // to change its status. One being set to final in this change still passes.
    if (DocumentStatusType.TC_FINAL.get().equals(documentStatus)) {
      return false;
    }
    return super.hasPermission(user, documentBase);
  }
}
