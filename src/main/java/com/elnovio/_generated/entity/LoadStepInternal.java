/*
 * Declares the internal view of one loader step: its type, order, timing, command and operations,
 * plus a parent step, so steps can nest.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadStep entity, reached through LoadStepInternalAccess.
 */
public interface LoadStepInternal extends BeanInternal, OrdereddLoaderObject, TimedLoaderObject, com.elnovio.pl.domain.staging.LoadStepPublicMethods {
  void addToOperations(LoadOperation value);
  java.util.Date getEndTime();
  Integer getExecutionOrder();
  LoadCommand getLoadCommand();
  LoadOperation[] getOperations();
  java.util.Date getStartTime();
  typekey.LoadStepType getStepType();
  void setEndTime(java.util.Date value);
  void setExecutionOrder(int value);
  void setParentStep(LoadStep value);
  void setStartTime(java.util.Date value);
  void setStepType(typekey.LoadStepType value);
  /**
   * The command is read as a LoadCommand but written by Key.
   */
  void setLoadCommandID(gw.pl.persistence.core.Key value);
  /**
   * The parent is written as a LoadStep entity but read back only as its Key.
   */
  gw.pl.persistence.core.Key getParentStepID();
}
