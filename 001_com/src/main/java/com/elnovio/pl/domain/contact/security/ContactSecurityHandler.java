/*
 * Registers, under each contact permission key, the handler that answers it. Plain capabilities
 * such as viewing or creating a local contact, the AB search page and the preferred-vendor actions
 * use a StaticPermissionHandler bound to one system permission. Local edit and AB view, edit,
 * create and delete use handlers that look at the target's type or preferred flag. getEntityName
 * and getBeanClass tie these handlers to the Contact entity.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactPermissionKeys;
import com.elnovio.pl.domain.contact.impl.EditContactPermissionHandler;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class ContactSecurityHandler extends AbstractSecurityHandler {

  @Override
  protected void addHandlersToMap(Map pmHandlerMap) {
    // Each StaticPermissionHandler pairs one system permission with a readable description and
    // does not inspect the target.
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.VIEW_LOCAL, new StaticPermissionHandler(SystemPermissionType.TC_CTCVIEW.get(), "Permission to view a contact"));
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.CREATE_LOCAL, new StaticPermissionHandler(SystemPermissionType.TC_CTCCREATE.get(), "Permission to create a new contact"));
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.EDIT_LOCAL, new EditContactPermissionHandler());

    // Viewing an AB contact depends on the contact's subtype, so it needs the object-aware
    // handler.
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.VIEW_AB, new ViewABContactPermissionHandler());
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.VIEW_SEARCH_AB, new StaticPermissionHandler(SystemPermissionType.TC_ABVIEWSEARCH.get(), "Permission to view the AB search page"));

    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.EDIT_AB, new EditABContactPermissionHandler());
    // The edit handler's own preferred-vendor gate checks this same TC_ABEDITPREF permission on
    // the bean.
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.EDIT_PREFERRED_AB, new StaticPermissionHandler(SystemPermissionType.TC_ABEDITPREF.get(), "Permission to modify a preferred vendor AB Contact"));
    // This handler is called with an entity type rather than a contact bean.
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.CREATE_AB, new CreateABContactPermissionHandler());
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.CREATE_PREFERRED_AB, new StaticPermissionHandler(SystemPermissionType.TC_ABCREATEPREF.get(), "Permission to create new preferred vendor AB Contact or change an existing contact to be a preferred vendor"));
    // The delete handler also requires TC_ABDELETEPREF, registered on the next line, when the
    // contact is preferred.
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.DELETE_AB, new DeleteABContactPermissionHandler());
    addPermissionToMap(pmHandlerMap, ContactPermissionKeys.DELETE_PREFERRED_AB, new StaticPermissionHandler(SystemPermissionType.TC_ABDELETEPREF.get(), "Permission to delete a preferred vendor AB Contact"));
  }

  protected String getEntityName() {
    return "Contact";
  }

  /**
   * The Contact type is returned through its TYPE holder, not as a Java class.
   */
  protected IType getBeanClass() {
    return Contact.TYPE.get();
  }

}
