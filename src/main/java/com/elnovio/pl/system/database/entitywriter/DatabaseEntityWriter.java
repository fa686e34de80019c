/*
 * Declares the entity write operations: inserting, updating and deleting ordered lists of beans,
 * bulk updates and deletes driven by a Query, and taking a lock on one keyable bean. Only the
 * bean-list update declares DBVersionConflictException.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.exception.DBVersionConflictException;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;

import java.util.List;
import java.util.Map;

public interface DatabaseEntityWriter {

  public abstract void insert(List orderedInsertList);

  public abstract void update(List orderedUpdateList, List allInsertedBeans, boolean ignoreVersionConflicts) throws DBVersionConflictException;

  public int update( Map values, Query query, boolean falseToNotUpdateBeanVersion );

  public int update( Map values, Query query );

  int update(Map<IEntityPropertyInfo, Object> values, Query query, int chunkSize);


  public void delete( List orderedRemoveList );

  public int delete( Query q );

  public void deleteAll( List types );

  public void acquireLock(KeyableBean bean);
}
