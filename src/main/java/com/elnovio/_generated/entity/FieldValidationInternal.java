/*
 * Declares the internal view of a field-level validation issue as a ValidationIssue bean with six
 * properties: four Strings plus typekey values for the level and the issue type.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the FieldValidation entity, reached through FieldValidationInternalAccess.
 */
public interface FieldValidationInternal extends BeanInternal, ValidationIssue {
  /**
   * The setters come first and the getters follow; each setter takes the type its getter returns,
   * so the six properties pair up by name.
   */
  void setBadValue(String value);
  void setFieldName(String value);
  void setFlowStepId(String value);
  void setLevel(typekey.ValidationLevel value);
  void setReason(String value);
  void setType(typekey.ValidationIssueType value);
  String getBadValue();
  String getFieldName();
  String getFlowStepId();
  typekey.ValidationLevel getLevel();
  String getReason();
  typekey.ValidationIssueType getType();
}
