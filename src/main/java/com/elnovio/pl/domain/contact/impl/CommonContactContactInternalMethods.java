/*
 * Internal contract for reading and changing a contact link from the side of one primary contact:
 * the contact at the other end, that contact's expected entity type, and the bidirectional
 * relationship code as the primary contact sees it. The shown implementation throws
 * IllegalArgumentException when it must locate the primary contact and finds it at neither end.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.CommonContactContactPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.CommonContact;

import gw.lang.reflect.IType;

import typekey.ContactBidiRel;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface CommonContactContactInternalMethods extends CommonContactContactPublicMethods {

    public CommonContact getOtherCommonContact(CommonContact primaryContact);

    public ContactBidiRel getCommonBidiRel(CommonContact primaryContact);

    public IType getOtherCommonContactType(CommonContact primaryContact);

    public void setOtherCommonContact(CommonContact primaryContact, CommonContact otherContact);

    public void setCommonBidiRel(CommonContact primaryContact, ContactBidiRel contactBidiRel);

}
