/*
 * Declares the internal view of a loader callback: its name, description, timing and execution
 * slot, the LoadOperation and LoadCommand it attaches to, and the results it produced.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadCallback entity, reached through LoadCallbackInternalAccess.
 */
public interface LoadCallbackInternal extends BeanInternal, Editable, com.elnovio.pl.domain.staging.LoadCallbackPublicMethods {
  LoadCallbackResult[] getCallbackResults();
  String getDescription();
  java.util.Date getEndTime();
  /**
   * Read as a nullable Integer but set through an int, so this view cannot write null back.
   */
  Integer getExecutionOrder();
  typekey.LoaderCallbackTimeType getExecutionTime();
  LoadOperation getLoadOperation();
  String getName();
  java.util.Date getStartTime();
  void setDescription(String value);
  void setExecutionOrder(int value);
  void setExecutionTime(typekey.LoaderCallbackTimeType value);
  void setLoadOperation(LoadOperation value);
  void setName(String value);
  /**
   * Only a setter exists here for the command link.
   */
  void setLoadCommand(LoadCommand value);
  void setEndTime(java.util.Date value);
  void setStartTime(java.util.Date value);
}
