/*
 * Models a link between two contacts as an Editable bean with public contact-contact methods: a
 * source contact, a related contact and a ContactRel type, each readable and writable.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the ContactContact entity, reached through ContactContactInternalAccess.
 */
public interface ContactContactInternal extends BeanInternal, Editable, com.elnovio.pl.domain.contact.ContactContactPublicMethods {
  /**
   * Each end and the relationship type have separate setters, and nothing here enforces an order
   * among them.
   */
  Contact getRelatedContact();
  typekey.ContactRel getRelationship();
  Contact getSourceContact();
  void setRelatedContact(Contact value);
  void setRelationship(typekey.ContactRel value);
  void setSourceContact(Contact value);
}
