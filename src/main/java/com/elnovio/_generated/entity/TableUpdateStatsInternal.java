/*
 * Declares the internal view of TableUpdateStats, an Editable bean holding a table name and start
 * and end times, all readable and writable, and a raw Key named DatabaseUpdateStatsID with a
 * getter and a setter.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the TableUpdateStats entity, reached through TableUpdateStatsInternalAccess.
 */
public interface TableUpdateStatsInternal extends BeanInternal, Editable {
  java.util.Date getEndTime();
  java.util.Date getStartTime();
  String getTableName();
  void setEndTime(java.util.Date value);
  void setStartTime(java.util.Date value);
  void setTableName(String value);
  /**
   * Takes a persistence Key rather than an entity, so the link is set by id alone.
   */
  void setDatabaseUpdateStatsID(gw.pl.persistence.core.Key value);
  gw.pl.persistence.core.Key getDatabaseUpdateStatsID();
  /** Array association for partition TableUpdateStatsStatementsByUpdateStatsTypes on array TableUpdateStatsStatements */
  TableUpdateStatsStatement[] getTableUpdateStatsStatementsByUpdateStatsTypes(com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo property);
}
