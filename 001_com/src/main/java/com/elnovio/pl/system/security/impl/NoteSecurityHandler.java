/*
 * Fills the map supplied by AbstractSecurityHandler with one handler for each of the five note
 * permission keys: CREATE, VIEW, EDIT, EDIT_BODY and DELETE. Creation uses a
 * GenericPermissionHandler with one fixed system permission and the generic denial message. The
 * other four use note-specific handlers that ask the security manager which permission a given
 * note needs, and each of these is wrapped in a WrapperPermissionHandler given null as its second
 * argument.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.domain.note.NoteBasePermissionKeys;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class NoteSecurityHandler extends AbstractSecurityHandler
{

  protected void addHandlersToMap(Map handlerMap) {
    {
      String description = "Permission to create a note.";
      // Only creation uses a fixed permission: the handler checks TC_NOTECREATE alone and reports
      // denial with the generic permission display key.
      GenericPermissionHandler handler = new GenericPermissionHandler(SystemPermissionType.TC_NOTECREATE.get(),
          description,
          PLDisplayKeys.Java_Error_Permission_Generic);
      addPermissionToMap(handlerMap, NoteBasePermissionKeys.CREATE, handler);
    }

    {
      String description = "Permission to view/read a note.";
      NoteViewPermissionHandler handler = new NoteViewPermissionHandler(SystemPermissionType.TC_NOTEVIEW.get(), description);
      WrapperPermissionHandler wrappedHandler =  new WrapperPermissionHandler(handler, null);
      addPermissionToMap(handlerMap, NoteBasePermissionKeys.VIEW, wrappedHandler);
    }

    {
      String description = "Permission to edit a note.";
      NoteEditPermissionHandler handler = new NoteEditPermissionHandler(SystemPermissionType.TC_NOTEEDIT.get(), description);
      WrapperPermissionHandler wrappedHandler =  new WrapperPermissionHandler(handler, null);
      addPermissionToMap(handlerMap, NoteBasePermissionKeys.EDIT, wrappedHandler);
    }

    {
      String description = "Permission to edit a note body.";
      NoteEditBodyPermissionHandler handler = new NoteEditBodyPermissionHandler(SystemPermissionType.TC_NOTEEDITBODY.get(), description);
      WrapperPermissionHandler wrappedHandler =  new WrapperPermissionHandler(handler, null);
      addPermissionToMap(handlerMap, NoteBasePermissionKeys.EDIT_BODY, wrappedHandler);
    }

    {
      String description = "Permission to remove a note.";
      NoteDeletePermissionHandler handler = new NoteDeletePermissionHandler(SystemPermissionType.TC_NOTEDELETE.get(), description);
      WrapperPermissionHandler wrappedHandler =  new WrapperPermissionHandler(handler, null);
      addPermissionToMap(handlerMap, NoteBasePermissionKeys.DELETE, wrappedHandler);
    }
  }

  protected String getEntityName() {
    // The entity name is derived from the relative name of the NoteBase type returned below, so
    // the two stay in step.
    return getBeanClass().getRelativeName();
  }

  protected IType getBeanClass() {
    return NoteBase.TYPE.get();
  }


}
