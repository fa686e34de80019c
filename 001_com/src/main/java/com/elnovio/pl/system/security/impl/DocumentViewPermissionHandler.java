package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.ConfigurablePermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Permission handler for document view. Given a {@link DocumentBase}, returns the
 * system permission required to view it, as determined by the GW security manager.
 *
 */
public class DocumentViewPermissionHandler extends AbstractDocumentPermissionHandler
  implements ConfigurablePermissionHandler<DocumentBase>{

  public DocumentViewPermissionHandler(SystemPermissionType permission, String description)
  {
    super(permission, description);
  }

  /**
   * The result comes from the security manager for each document. hasPermission still checks only
   * the permission passed to the constructor.
   */
  public SystemPermissionType getSystemPermission(DocumentBase doc)
  {
    return PLDependencies.getGWSecurityManager().getRequiredPermissionToViewDocument(doc);
  }
}
