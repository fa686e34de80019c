/*
 * Domain entity interface, published to Gosu, that adds relationship handling to the tag-type
 * accessors of CommonContactAdapter. It validates a contact's relationships and gets or sets
 * related contacts by relationship type, either as a single contact or as an array.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.web.validation.InternalValidationResult;

import entity.CommonContact;

import gw.lang.PublishInGosu;

import typekey.ContactBidiRel;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface CommonContactPublicMethods extends CommonContactAdapter {
	public InternalValidationResult validateRelationships();
  public CommonContact getCommonContactByRelationship(ContactBidiRel rel);
  public void setCommonContactByRelationship(ContactBidiRel rel, CommonContact targetCommonContact);
  public CommonContact[] getCommonContactsByRelationship(ContactBidiRel rel);
}
