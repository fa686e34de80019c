/*
 * Lets internal code read and write a Retireable parameter's name and type, with separate slots
 * for boolean, date, integer, string and long-text values.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Parameter entity, reached through ParameterInternalAccess.
 */
public interface ParameterInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.parameter.impl.ParameterInternalMethods {
  java.util.Date getDateValue();
  /**
   * Returns an Integer, which can be null, yet setIntValue takes a primitive int and so cannot
   * store null.
   */
  Integer getIntValue();
  String getLongTextValue();
  String getParameterName();
  typekey.ParameterType getParameterType();
  String getStringValue();
  /**
   * The Boolean result can be null, but setBooleanValue accepts only a primitive.
   */
  Boolean isBooleanValue();
  void setBooleanValue(boolean value);
  void setDateValue(java.util.Date value);
  void setIntValue(int value);
  void setLongTextValue(String value);
  void setParameterName(String value);
  void setParameterType(typekey.ParameterType value);
  void setStringValue(String value);
}
