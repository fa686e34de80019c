/*
 * Fills the document entries of the security-handler map. Create uses a GenericPermissionHandler
 * with the generic permission-error key, while view, edit and delete each wrap a document-specific
 * handler in a WrapperPermissionHandler. Each handler carries one system permission, which
 * checkSystemPermission tests against the user, and the edit handler also refuses documents whose
 * original status is final.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentBasePermissionKeys;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

/**
 * Security handler for Documents.
 *
 */
public class DocumentSecurityHandler extends AbstractSecurityHandler
{
  /**
   * The AbstractSecurityHandler constructor calls this method before this class finishes
   * initializing, so it must not depend on instance fields. Entries go in through
   * addPermissionToMap, which skips the key checks that addHandler performs.
   */
  protected void addHandlersToMap(Map handlerMap)
  {
    // create permission
    String createDesc = "Permission to create a document.";
    GenericPermissionHandler createHandler = 
      new GenericPermissionHandler(SystemPermissionType.TC_DOCCREATE.get(),
                                                                  createDesc,
                                                                  PLDisplayKeys.Java_Error_Permission_Generic);
    addPermissionToMap(handlerMap, DocumentBasePermissionKeys.CREATE, createHandler);

    // view permission
    String viewDesc = "Permission to view/read a document.";
    DocumentViewPermissionHandler viewHandler = 
      new DocumentViewPermissionHandler(SystemPermissionType.TC_DOCVIEW.get(), viewDesc);
    WrapperPermissionHandler wrappedViewHandler = new WrapperPermissionHandler(viewHandler, null);
    addPermissionToMap(handlerMap, DocumentBasePermissionKeys.VIEW, wrappedViewHandler);

    // edit permission
    String editDesc = "Permission to edit a document.";
    // The edit handler reads the original status, so a document that is not yet final but has a
    // pending change to final still passes, while one already saved as final is refused.
    DocumentEditPermissionHandler editHandler = 
      new DocumentEditPermissionHandler(SystemPermissionType.TC_DOCEDIT.get(), editDesc);
    WrapperPermissionHandler wrappedEditHandler = new WrapperPermissionHandler(editHandler, null);
    addPermissionToMap(handlerMap, DocumentBasePermissionKeys.EDIT, wrappedEditHandler);

    // delete permission
    String delDesc = "Permission to remove a document.";
    DocumentDeletePermissionHandler deleteHandler = 
      new DocumentDeletePermissionHandler(SystemPermissionType.TC_DOCDELETE.get(), delDesc);
    WrapperPermissionHandler wrappedDeleteHandler = new WrapperPermissionHandler(deleteHandler, null);
    addPermissionToMap(handlerMap, DocumentBasePermissionKeys.DELETE, wrappedDeleteHandler);
  }

  protected String getEntityName()
  {
    return "Document";
  }

  protected IType getBeanClass()
  {
    return DocumentBase.TYPE.get();
  }
}
