/*
 * Declares the internal view of one table in an encryption load. It covers the table name, the
 * columns to encrypt, the select and update statements, timing, the affected row count and the
 * timed chunk size, and chunks are appended one by one.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadEncryptTable entity, reached through LoadEncryptTableInternalAccess.
 */
public interface LoadEncryptTableInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.staging.LoadEncryptTablePublicMethods {
  void addToLoadEncryptChunks(LoadEncryptChunk value);
  /**
   * Read as an Integer, written as an int.
   */
  Integer getAffectedRowCount();
  String getColumnsToEncrypt();
  java.util.Date getEndTime();
  String getSelectStmt();
  int getSizeOfTimedChuck();
  java.util.Date getStartTime();
  String getTableName();
  String getUpdateStmt();
  void setAffectedRowCount(int value);
  void setColumnsToEncrypt(String value);
  void setEndTime(java.util.Date value);
  void setSelectStmt(String value);
  void setSizeOfTimedChuck(int value);
  void setStartTime(java.util.Date value);
  void setTableName(String value);
  void setUpdateStmt(String value);
  /**
   * The LoadCommand link is set only by Key and has no getter in this view.
   */
  void setLoadCommandID(gw.pl.persistence.core.Key value);
}
