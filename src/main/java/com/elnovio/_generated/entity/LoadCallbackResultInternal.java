/*
 * Declares the internal view of one callback result: its name, SQL text, timing, order and
 * affected row count, plus a setter that links it to its LoadCallback.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadCallbackResult entity, reached through LoadCallbackResultInternalAccess.
 */
public interface LoadCallbackResultInternal extends BeanInternal, Editable {
  /**
   * Returns Integer while its setter takes an int, so reading it into an int throws
   * NullPointerException when it is null.
   */
  Integer getAffectedRowCount();
  java.util.Date getEndTime();
  Integer getExecutionOrder();
  String getName();
  String getSQLText();
  java.util.Date getStartTime();
  void setAffectedRowCount(int value);
  void setEndTime(java.util.Date value);
  void setExecutionOrder(int value);
  void setLoadCallback(LoadCallback value);
  void setName(String value);
  void setSQLText(String value);
  void setStartTime(java.util.Date value);
}
