/*
 * Declares the internal view of a load command: its type, timing, error count and calling user,
 * and arrays of its steps, callbacks, insert-selects, integrity checks, encryption tables, row
 * counts, parameters and statistics commands.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadCommand entity, reached through LoadCommandInternalAccess.
 */
public interface LoadCommandInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.staging.LoadCommandPublicMethods {
  /**
   * Adds parameters one at a time; getParameterNameValuePairs reads them back together as an
   * array.
   */
  void addToParameterNameValuePairs(LoadParameter value);
  LoadCallback[] getCallbacks();
  User getCallingUser();
  typekey.LoadCommandType getCommandType();
  String getDescription();
  LoadEncryptTable[] getEncryptTables();
  java.util.Date getEndTime();
  Integer getErrorCount();
  LoadInsertSelect[] getInsertSelects();
  LoadIntegrityCheck[] getIntegrityChecks();
  LoadParameter[] getParameterNameValuePairs();
  /**
   * Read as a Long, written as a primitive long.
   */
  Long getRecreateIndexes();
  LoadRowCount[] getRowCounts();
  java.util.Date getStartTime();
  LoadStep[] getSteps();
  UpdateDBStatisticsCommand[] getUpdateDBStatisticsCommands();
  void setCommandType(typekey.LoadCommandType value);
  void setEndTime(java.util.Date value);
  void setErrorCount(int value);
  void setRecreateIndexes(long value);
  void setStartTime(java.util.Date value);
  /**
   * The calling user is read as a User entity but written only by Key.
   */
  void setCallingUserID(gw.pl.persistence.core.Key value);
}
