/*
 * Declares the internal view of a geocoding work item; it extends both WorkItem and
 * WorkItemInternal and adds one key property.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the GeocodeWorkItem entity, reached through GeocodeWorkItemInternalAccess.
 */
public interface GeocodeWorkItemInternal extends BeanInternal, WorkItem, WorkItemInternal {
  /**
   * The address is held as a persistence Key rather than as an entity reference, and it has both a
   * setter and a getter.
   */
  void setAddressID(gw.pl.persistence.core.Key value);
  gw.pl.persistence.core.Key getAddressID();
}
