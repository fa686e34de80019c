/*
 * Declares the internal view of a statistics-update query used by the loader. Its query text and
 * execution order can be read and written, and it links to an operation and a command.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the LoadUpdateStatisticsSelect entity, reached through LoadUpdateStatisticsSelectInternalAccess.
 */
public interface LoadUpdateStatisticsSelectInternal extends BeanInternal, Editable {
  Integer getExecutionOrder();
  String getQuery();
  void setExecutionOrder(int value);
  void setLoadOperation(LoadOperation value);
  void setQuery(String value);
  /**
   * TableName and the two links are write-only in this view.
   */
  void setTableName(String value);
  void setLoadCommand(LoadCommand value);
}
