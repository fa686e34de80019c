/*
 * Declares the internal view of one name-value load parameter, with a String getter and setter for
 * each half and a setter that links it to its LoadCommand.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadParameter entity, reached through LoadParameterInternalAccess.
 */
public interface LoadParameterInternal extends BeanInternal, Editable {
  String getParameterName();
  String getParameterValue();
  /**
   * Setter only, with no getter.
   */
  void setLoadCommand(LoadCommand value);
  void setParameterName(String value);
  void setParameterValue(String value);
}
