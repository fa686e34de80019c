/*
 * Deletes, in one bulk statement, the rows of a single extractable entity type from the live
 * tables. If the type is exactly the root's type, only the root row is removed, matched by its ID.
 * Otherwise every row whose archive partition equals ExtractableImpl.getPartition() is removed.
 * Retired rows are included, and the deleted beans are evicted from the global cache through a
 * bundle callback.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.BulkQueryUtil;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryPre2014CEHint;

import entity.Extractable;
import entity.KeyableBean;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerTag;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Removes {@link entity.Extractable} beans of one entity type from their original table:
 * the root bean itself, or the beans of the current archive partition.
 */
class DeleteAction implements ArchiveBatchProcessAction {

  /**
   * Shared across all instances: each entity's "Delete_" profiler tag is created once and then
   * reused.
   */
  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<String, ProfilerTag>();
  private static final Lock LOCK = new ReentrantLock();

  private final IEntityType _entity;
  private KeyableBean _root;
  
  public DeleteAction(IEntityType entity, KeyableBean root) {
    _entity = entity;
    _root = root;
    // The type is checked in the constructor, so act can rely on it having the archive-partition
    // property.
    EntityNotExtractableException.verifyExtractable(entity);
  }

  @Override
  public void act() {
    IColumnPropertyInfo archivePartitionProperty = Extractable.ARCHIVEPARTITION_DYNPROP.get(_entity);
    Query<Bean> query = Queries.createQuery(_entity);
    // Exact type equality: only the root's own concrete type takes the delete-by-ID branch.
    if (_entity.equals(_root.getIntrinsicType())) {
      query.compare(KeyableBean.ID_DYNPROP.get(_entity), Relop.Equals, _root.getID());
    } else {
      query.compare(archivePartitionProperty, Relop.Equals, ExtractableImpl.getPartition());
      // The delete-side hint is added only in the partition branch; the query hint below applies
      // in both branches.
      query.getRawQuery().addDeleteHint(new SQLServerQueryPre2014CEHint());
    }
    query.withFindRetired(true).addHint(new SQLServerQueryPre2014CEHint());

    // The eviction callback is registered before the delete runs, so that the cached copies of
    // removed rows are dropped.
    BulkQueryUtil.addBundleCallbackToEvictFromGlobalCache(query);

    DatabaseDependencies.getDatabaseEntityWriter().delete(query.getRawQuery());
  }

  @Override
  public ProfilerTag getProfilerTag() {
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag(
        _entity.getRelativeName(),
        PROFILER_TAGS,
        LOCK,
        "Delete_",
        "Delete bean marked as ready for extract: ");
  }

  @Override
  public String toString() {
    return "Delete:" + _entity.getName();
  }

}
