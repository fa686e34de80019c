/*
 * Declares the SpecialistService entity type by its name string and, on top of the Retireable and
 * SpecialistServicePublicMethods contracts, adds two accessors: one for this service's parent and
 * one for the beans listed as child-service parents.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The SpecialistService entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface SpecialistService extends Retireable, com.elnovio.pl.domain.vendormanagement.SpecialistServicePublicMethods {
  EntityTypeReference<SpecialistService> TYPE = new EntityIntrinsicTypeReference<SpecialistService>("entity.SpecialistService");

  gw.pl.persistence.core.Bean[] getChildSpecialistServiceParents();

  SpecialistService getParent();
}
