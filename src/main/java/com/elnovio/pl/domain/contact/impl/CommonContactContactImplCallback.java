/*
 * Internal interface of the link entity through which CommonContactContactImpl reads and writes
 * the source and target contacts and the stored relationship. It also gives the link property
 * descriptors whose original values hold the contacts as loaded, and the relationship config that
 * maps stored relationships to bidirectional codes.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.CommonContact;

import gw.entity.ILinkPropertyInfo;

import typekey.ContactRel;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface CommonContactContactImplCallback extends CommonContactContactInternalMethods {

    public CommonContact getSourceCommonContact();

    public void setSourceCommonContact(CommonContact sourceContact);

    public void setTargetCommonContact(CommonContact targetContact);

    public void setRelationship(ContactRel contactRel);

    public CommonContact getTargetCommonContact();

    public ContactRel getRelationship();

    public ILinkPropertyInfo getSourceContactProperty();

    public ILinkPropertyInfo getTargetContactProperty();

    public ContactRelationshipConfigFile getContactRelationshipConfig();

}
