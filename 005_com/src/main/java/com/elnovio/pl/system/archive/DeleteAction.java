/*
 * Deletes the archived rows of one Extractable entity type. For the root's own type it deletes
 * just the root row by ID. For any other type it deletes every row, retired ones included, in the
 * current archive partition. The constructor rejects types that are not Extractable.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.database.query.DeleteBuilder;

import entity.Extractable;
import entity.KeyableBean;

import gw.api.database.Relop;
import gw.api.profiler.ProfilerTag;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * DeleteAction for the extract process
 */
class DeleteAction implements ArchiveBatchProcessAction {

  private final IEntityType _entity;
  private KeyableBean _root;

  public DeleteAction(IEntityType entity, KeyableBean root) {
    this._entity = entity;
    this._root = root;
    // Fails construction with EntityNotExtractableException before any delete can be built for a
    // type lacking the archive partition property.
    EntityNotExtractableException.verifyExtractable(entity);
  }

  @Override
  public void act() {
    IColumnPropertyInfo pi = Extractable.ARCHIVEPARTITION_DYNPROP.get(_entity);

    DeleteBuilder deleteBuilder = new DeleteBuilder(_entity);

    // Types other than the root's own are matched by partition; the root's type is matched by ID,
    // so other rows of that type are left in place.
    if (_entity.equals(_root.getIntrinsicType())) {
      deleteBuilder.getQuery().compare(KeyableBean.ID_DYNPROP.get(_entity), Relop.Equals, _root.getID());
    } else {
      deleteBuilder.getQuery().compare(pi, Relop.Equals, ExtractableImpl.getPartition());
    }
    deleteBuilder.getQuery().withFindRetired(true);
    deleteBuilder.execute();
  }

  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<>();
  private static final Lock LOCK = new ReentrantLock();

  @Override
  public ProfilerTag getProfilerTag() {
    // Uses the "Delete_" prefix and a separate cache, so its tags never share entries with the
    // Create_ tags in ArchivingUtil.
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag(_entity.getRelativeName(), PROFILER_TAGS, LOCK, "Delete_", "Delete bean marked as ready for extract: ");
  }

  @Override
  public String toString() {
    return "Delete:" + _entity.getName();
  }
}
