/*
 * Internal contract for a relationship spec bean that keeps two separate collections of
 * ContactRelationshipSpecRel rows, one for the source side and one for the target side, each with
 * add, array getter and remove operations.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ContactRelationshipSpec entity, reached through ContactRelationshipSpecInternalAccess.
 */
public interface ContactRelationshipSpecInternal extends BeanInternal, Editable, com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods {
  void addToSourceRelationships(ContactRelationshipSpecRel value);
  void addToTargetRelationships(ContactRelationshipSpecRel value);
  /**
   * Both collections are read as arrays, and the add and remove methods are the declared way to
   * change which rows they hold.
   */
  ContactRelationshipSpecRel[] getSourceRelationships();
  ContactRelationshipSpecRel[] getTargetRelationships();
  void removeFromSourceRelationships(ContactRelationshipSpecRel value);
  void removeFromTargetRelationships(ContactRelationshipSpecRel value);
}
