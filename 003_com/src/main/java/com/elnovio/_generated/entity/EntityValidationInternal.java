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
  long getEntityId();
  gw.pl.persistence.core.Key getEntityType();
  FieldValidation[] getFieldValidations();
  GeneralValidation[] getGeneralValidations();
  void setEntityId(int value);
  void setEntityType(String value);
}
