/*
 * Gives internal code read and write access to an attribute criterion's fields: the Attribute, its
 * field name, type and value, an operator, a state, a user field and an integer value.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the AttributeCriteriaElement entity, reached through AttributeCriteriaElementInternalAccess.
 */
public interface AttributeCriteriaElementInternal extends BeanInternal, Editable, com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementInternalMethods {
  Attribute getAttribute();
  String getAttributeField();
  typekey.UserAttributeType getAttributeType();
  String getAttributeValue();
  String getOperator();
  typekey.State getState();
  /**
   * No matching setter is declared, so the user field is read-only through this view.
   */
  String getUserField();
  /**
   * Boxed Integer, so callers must handle null.
   */
  Integer getValue();
  void setAttribute(Attribute value);
  void setAttributeField(String value);
  void setAttributeType(typekey.UserAttributeType value);
  void setAttributeValue(String value);
  void setOperator(String value);
  void setState(typekey.State value);
  void setValue(Integer value);
}
