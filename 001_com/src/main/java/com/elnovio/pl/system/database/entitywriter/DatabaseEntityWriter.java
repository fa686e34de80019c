package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.exception.DBVersionConflictException;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.List;
import java.util.Map;

/**
 * Responsible for inserts, updates, deletes and version checking
 */
public interface DatabaseEntityWriter {

  /**
   * Insert the given entity beans into the database.
   */
  void insert(List orderedInsertList);

  /**
   * Insert a single Bean
   */
  void insert(Map values, IEntityType type);

  /**
   * Update the beans provided
   *
   * @param orderedUpdateList    beans to update
   * @param allInsertedBeans    beans inserted in the same write
   * @param ignoreVersionChecks to skip all version checking when updating (ie, force updates)
   * @throws DBVersionConflictException if there is a version conflict error
   */
  void update(List orderedUpdateList, List allInsertedBeans, boolean ignoreVersionChecks) throws DBVersionConflictException;

  /**
   * Update the beans provided
   *
   * @param values                     column value mappings
   * @param query                      a query AST to generate the SQL where clause
   * @param falseToNotUpdateBeanVersion false to leave the bean version unchanged
   */
   int update(Map values, Query query, boolean falseToNotUpdateBeanVersion);

  /**
   * Update the beans provided
   *
   * @param values    column value mappings
   * @param query a query AST to generate the SQL where clause strings
   * @return the number of rows affected
   */
  int update(Map values, Query query);

  /**
   * Update the beans provided
   *
   * @param values column value mappings
   * @param query a query AST to generate the SQL where clause strings
   * @return the number of rows affected
   */
  int update(Map<IEntityPropertyInfo, Object> values, Query query, int chunkSize);

  /**
   * Delete the given entity beans from the database.
   */
  void delete(List orderedRemoveList);

  /**
   * Delete the beans returned by the provided query
   *
   * @param query returns beans of the specified type, only primary table columns are used
   * @return the number of rows affected
   */
  int delete(Query query);

  /**
   * Delete all beans for the provided type
   *
   * @param types the type of beans to delete from the database
   */
  void deleteAll(List types);

  /**
   * Acquire a lock on given bean.
   *
   * @param bean the bean on which the lock is requested
   */
  void acquireLock(KeyableBean bean);
}
