package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Permission handler for document delete. Given a {@link DocumentBase}, returns the system permission
 * required to delete it.
 *
 */
public class DocumentDeletePermissionHandler extends AbstractDocumentPermissionHandler
  implements ConfigurablePermissionHandler<DocumentBase>
{
  public DocumentDeletePermissionHandler(SystemPermissionType permission, String description)
  {
        super(permission, description);
  }

  /**
   * Asks the security manager which permission this particular document needs. hasPermission still
   * checks only the permission passed to the constructor.
   */
  public SystemPermissionType getSystemPermission(DocumentBase document)
  {
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToDeleteDocument(document);
  }
}
