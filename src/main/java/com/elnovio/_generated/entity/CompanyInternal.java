/*
 * Views Company internally as a Contact, adding a name getter and setters for Name and
 * EmailAddress1.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Company entity, reached through CompanyInternalAccess.
 */
public interface CompanyInternal extends BeanInternal, Contact {
  String getName();
  /**
   * Setter only; this interface declares no matching getter.
   */
  void setEmailAddress1(String value);
  void setName(String value);
}
