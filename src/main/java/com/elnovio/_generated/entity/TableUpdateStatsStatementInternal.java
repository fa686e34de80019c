/*
 * Declares the internal view of TableUpdateStatsStatement. The object name and the statement text
 * can be read and written. Its TableUpdateStats and its TableUpdateStatsType typekey can only be
 * set here.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the TableUpdateStatsStatement entity, reached through TableUpdateStatsStatementInternalAccess.
 */
public interface TableUpdateStatsStatementInternal extends BeanInternal, Editable {
  String getObjectName();
  String getUpdateStatsStatement();
  void setObjectName(String value);
  /**
   * Takes the TableUpdateStats entity itself, whereas TableUpdateStats stores its own link as a
   * raw Key.
   */
  void setTableUpdateStats(TableUpdateStats value);
  void setUpdateStatsStatement(String value);
  void setUpdateStatsType(typekey.TableUpdateStatsType value);
}
