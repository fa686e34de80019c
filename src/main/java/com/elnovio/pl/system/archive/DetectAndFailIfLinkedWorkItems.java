/*
 * Stops an archive run when a work item still links to data in the partition being archived. It
 * walks every entity type assignable to WorkItem and each of its link properties that is stored as
 * a database column and targets an Extractable type. For each such link it queries for work items
 * whose linked row has the current archive partition. The first match aborts the action with an
 * InvalidStateForArchiveException; if nothing matches, act returns normally.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.exception.InvalidStateForArchiveException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Extractable;
import entity.WorkItem;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;

import java.util.Set;

public class DetectAndFailIfLinkedWorkItems implements ArchiveBatchProcessAction
{
  private static final ProfilerTag PROFILER_TAG = new ProfilerTag("DetectAndFailIfLinkedworkItems");

  @Override
  public void act()
  {
    Set<IEntityType> allEntityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
    for( IEntityType entityType : allEntityTypes )
    {
      // Keeps only entity types assignable to WorkItem.
      if (TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), entityType))
      {
        for( IQueryablePropertyInfo propertyInfo : entityType.getTypeInfo_Entity().getProperties() )
        {
          if (propertyInfo instanceof IEntityPropertyInfo)
          {
            IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal( ( IEntityPropertyInfo ) propertyInfo);
            // Skips properties that are not links or have no database column, since the join below
            // runs on the stored link column.
            if (entityPropertyInfo.isLink() && entityPropertyInfo.isColumnInDb())
            {
              ILinkPropertyInfo linkPropertyInfo = entityPropertyInfo.asLink();
              IEntityType otherType = (IEntityType) linkPropertyInfo.getFeatureType();
              // Only targets that are Extractable carry the archive partition compared below.
              if (TypeUtil.isNominallyOrStructurallyAssignable( Extractable.TYPE.get(), otherType) )
              {
                Query q = Queries.createQuery( entityType );
                // Joins each work item to its linked row and keeps those whose archive partition
                // equals the one being archived.
                q.join( linkPropertyInfo ).compare( Extractable.ARCHIVEPARTITION_DYNPROP.get(otherType), Relop.Equals, ExtractableImpl.getPartition() );
                // Any returned row is enough to stop the whole action; later types and links are
                // then not checked.
                if( !q.select().isEmpty() )
                {
                  throw new InvalidStateForArchiveException(DisplayKey.get("Java.Archive.ArchiveWorkQueue.SkipBecauseOfWorkItem"), true);
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public ProfilerTag getProfilerTag()
  {
    return PROFILER_TAG;
  }
}
