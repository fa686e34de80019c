/*
 * Internal entity interface that reads and writes a relationship spec's source and target sides as
 * ContactRel arrays, as implemented by ContactRelationshipSpecImpl.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import typekey.ContactRel;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ContactRelationshipSpecInternalMethods {
  public ContactRel[] getSourceContactRels();
  public void setSourceContactRels(ContactRel[] rels);
  public ContactRel[] getTargetContactRels();
  public void setTargetContactRels(ContactRel[] rels);
}
