/*
 * Declares the internal view of UpdateDBStatisticsCommand, an Editable bean whose table name and
 * stats command text are both readable and writable.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the UpdateDBStatisticsCommand entity, reached through UpdateDBStatisticsCommandInternalAccess.
 */
public interface UpdateDBStatisticsCommandInternal extends BeanInternal, Editable {
  String getStatsCommand();
  String getTableName();
  void setStatsCommand(String value);
  void setTableName(String value);
  /**
   * Sets the link to a load command by raw Key; this interface declares no matching getter.
   */
  void setLoadCommandID(gw.pl.persistence.core.Key value);
}
