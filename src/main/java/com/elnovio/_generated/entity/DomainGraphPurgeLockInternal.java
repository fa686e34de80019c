/*
 * Declares internal accessors for a DomainGraphPurgeLock: a readable and writable expiry date plus
 * setters for the root info ID and name, alongside BeanInternal and Editable.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DomainGraphPurgeLock entity, reached through DomainGraphPurgeLockInternalAccess.
 */
public interface DomainGraphPurgeLockInternal extends BeanInternal, Editable {
  java.util.Date getExpires();
  void setExpires(java.util.Date value);
  /**
   * The ID is a primitive long, so null cannot be passed here.
   */
  void setRootInfoID(long value);
  void setRootInfoName(String value);
}
