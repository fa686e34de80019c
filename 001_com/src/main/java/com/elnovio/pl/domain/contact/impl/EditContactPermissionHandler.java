/*
 * Decides whether a user may edit a given Contact bean. A null user is refused, and anything other
 * than a Contact is rejected with an exception. Otherwise the contact-edit system permission is
 * checked first. Only when that passes and the contact's intrinsic type is a user-contact subtype
 * does the handler look up the linked user, and then it also requires EDIT permission on that
 * user.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.UserContact;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import java.util.ArrayList;
import java.util.List;

public class EditContactPermissionHandler extends AbstractPermissionHandler {
  @Override
  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_EditContact.localize();
  }

  @Override
  public boolean hasPermission(UserBase user, Object beanOrBeanID) {
    if (user == null) {
      return false;
    }
    // Only a Contact instance is accepted. An ID or any other object throws here instead of
    // returning false, so callers must pass the bean itself.
    if (beanOrBeanID == null || !(beanOrBeanID instanceof Contact)) {
      throw new IllegalArgumentException("The EditContactPermissionHandler can only be invoked on a Contact bean");
    }
    Contact contact = (Contact) beanOrBeanID;
    boolean hasPermission = checkSystemPermission(user, contact, SystemPermissionType.TC_CTCEDIT.get());
    if (hasPermission) {
      // When the system permission fails, this block is skipped and no user lookup happens.
      if (ContactIntSubtype.TC_USERCONTACT.get().getEntityIntrinsicType().isAssignableFrom(contact.getIntrinsicType())) {
        // looks like a user contact.  Check that the user has the EDIT permission on the associated User
        UserBase contactUser = PLDependencies.getUserFinder().getUserByContact((UserContact) contact);
        // If no user is found for the user contact, the result is false even though the system
        // permission passed.
        hasPermission = (contactUser != null && user.hasPermission(contactUser, UserBasePermissionKeys.EDIT));
      }
    }
    return hasPermission;
  }

  @Override
  public boolean isObjectBased() {
    return false;
  }

  @Override
  public SystemPermissionType[] getRelatedPermissions() {
    List list = new ArrayList();
    // Related permissions are those gathered for the user EDIT key, which is the extra check
    // applied to user contacts.
    addAllRelatedPermissions(UserBasePermissionKeys.EDIT, list);
    return (SystemPermissionType[]) list.toArray(new SystemPermissionType[list.size()]);
  }

  public String getDescription() {
    return "Permission to edit a Contact entry.  A user can edit an contact entry if they have edit contact permission and it's a normal contact.  If it's a user contact, they must also have edit user permission.";
  }
}
