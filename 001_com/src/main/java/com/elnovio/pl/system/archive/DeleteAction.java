/*
 * Archive action that deletes one Extractable entity type's rows. When the type is the root's own
 * type it deletes the root's row by id; otherwise it deletes every row carrying the current
 * archive partition.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.database.query.DeleteBuilder;

import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class DeleteAction implements ArchiveBatchProcessAction
{
  /**
   * Shared by all instances and keyed by the entity's relative name, so each type gets one
   * profiler tag, created lazily under LOCK.
   */
  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<String, ProfilerTag>();
  private static final Lock LOCK = new ReentrantLock();

  private final IEntityType _entity;
  private KeyableBean _root;

  public DeleteAction(IEntityType entity, KeyableBean root)
  {
    _entity = entity;
    _root = root;
    // Checked after the fields are set; a non-Extractable type throws
    // EntityNotExtractableException, so no action for it is built.
    EntityNotExtractableException.verifyExtractable(entity);
  }

  public void act()
  {
    IColumnPropInfoInternal archivePartitionProperty = Extractable.ARCHIVEPARTITION_DYNPROP.get(_entity);
    DeleteBuilder deleteBuilder = new DeleteBuilder(_entity);
    //use the root id if we are deleting from the root's own table, otherwise use the archive partition
    if (_entity.equals(_root.getEntityIntrinsicType())) {
      deleteBuilder.where().addEqualsValue(Keyable.ID_DYNPROP.get(_entity), (_root.getID()));
    } else {
      // The partition is read at act time, not at construction.
      deleteBuilder.where().addEqualsValue(archivePartitionProperty, ExtractableImpl.getPartition());
    }
    deleteBuilder.execute();
  }

  public ProfilerTag getProfilerTag()
  {
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag( _entity.getRelativeName(),
            PROFILER_TAGS,
            LOCK,
            "Delete_",
            "Delete bean marked as ready for extract: " );
  }

  @Override
  public String toString() {
    return "Delete:" + _entity.getName();
  }
}
