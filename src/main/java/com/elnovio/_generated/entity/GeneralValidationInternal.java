/*
 * Declares the internal view of a general validation issue with four properties: flow step id,
 * reason, level and issue type, each with a setter and a getter.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the GeneralValidation entity, reached through GeneralValidationInternalAccess.
 */
public interface GeneralValidationInternal extends BeanInternal, ValidationIssue {
  /**
   * These are the same four properties as in FieldValidationInternal, without BadValue and
   * FieldName.
   */
  void setFlowStepId(String value);
  void setLevel(typekey.ValidationLevel value);
  void setReason(String value);
  void setType(typekey.ValidationIssueType value);
  String getFlowStepId();
  typekey.ValidationLevel getLevel();
  String getReason();
  typekey.ValidationIssueType getType();
}
