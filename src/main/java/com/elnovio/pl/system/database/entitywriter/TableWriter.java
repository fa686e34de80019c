package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.Query;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Map;

/**
 * Writes beans or raw values of one table to the database.
 */
public interface TableWriter
{
  // Insert the given beans into the database
  void insert(Collection beans);

  // Insert the given values into the database for the given type
  void insert(Map values, IEntityType mainType);

  /**
   * Updates the bean in the database (for all updateable columns within the same table)
   * irrespective of what fields are affected
   */
  int update(KeyableBean bean);

  // updates the database with values given a particular restriction
  // query is the WHERE clause that identifies the row
  int update(Map values, Query query, boolean ifChanged);

  int update(Map values, Query query);

  int update(Map<IEntityPropertyInfo, Object> values, Query query, int batchSize);

  int delete(Query query);

  void deleteAll(IEntityType type);

  int updateWithVersion(KeyableBean bean, Integer expectedVersion, boolean ifChanged);

  /**
   * The map holds each bean and the properties to write for it, all in one statement.
   */
  void updateMultipleColumnsForBeans(Map beansToProcess);
}
