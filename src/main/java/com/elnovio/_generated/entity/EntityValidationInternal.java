/*
 * Declares internal accessors for an EntityValidation: the validated entity's numeric ID and type
 * name, and two validation collections, field-level and general, that grow through addTo methods
 * and are read back as arrays.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the EntityValidation entity, reached through EntityValidationInternalAccess.
 */
public interface EntityValidationInternal extends BeanInternal, Editable {
  void addToFieldValidations(FieldValidation value);
  void addToGeneralValidations(GeneralValidation value);
  /**
   * The target entity is named by value, a primitive long ID plus a String type, rather than by an
   * entity reference.
   */
  long getEntityId();
  String getEntityType();
  FieldValidation[] getFieldValidations();
  GeneralValidation[] getGeneralValidations();
  void setEntityId(long value);
  void setEntityType(String value);
}
