/*
 * Archive action that aborts the run if any work item still points at a row of the graph being
 * archived. It scans every entity type assignable to WorkItem. For each database-column link
 * property whose target type is Extractable, it queries for work items joined to a target row in
 * the current archive partition.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.exception.InvalidStateForArchiveException;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import java.util.Set;

public class DetectAndFailIfLinkedWorkItems implements ArchiveBatchProcessAction
{
  private static final ProfilerTag PROFILER_TAG = new ProfilerTag("DetectAndFailIfLinkedworkItems",
          "Detect work items linked to this graph and fail if found");

  public void act()
  {
    Set<IEntityType> allEntityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
    for (IEntityType entityType : allEntityTypes)
    {
      if (WorkItem.TYPE.get().isAssignableFrom(entityType))
      {
        for (IPropertyInfo propertyInfo : entityType.getTypeInfo().getProperties())
        {
          if (propertyInfo instanceof IEntityPropInfoInternal)
          {
            IEntityPropInfoInternal entityPropertyInfo = (IEntityPropInfoInternal)propertyInfo;
            // Only link properties backed by a database column are checked.
            if (entityPropertyInfo.isLink() && entityPropertyInfo.isColumnInDb())
            {
              ILinkPropertyInfo linkPropertyInfo = entityPropertyInfo.asLink();
              IEntityType otherType = (IEntityType) linkPropertyInfo.getFeatureType();
              if (Extractable.TYPE.get().isAssignableFrom(otherType))
              {
                Query q = new Query(entityType);
                // For example, a work item type with a link to an Extractable type matches when
                // the linked row's archive partition equals ExtractableImpl.getPartition().
                q.join(linkPropertyInfo).compare(Extractable.ARCHIVEPARTITION_DYNPROP.get(otherType), Relop.Equals,
                  ExtractableImpl.getPartition());
                // The first matching work item ends the scan with InvalidStateForArchiveException
                // and a localized skip message; when none match, act returns normally.
                if (!q.select().isEmpty())
                {
                  throw new InvalidStateForArchiveException(
                    PLDisplayKeys.Java_Archive_ArchiveWorkQueue_SkipBecauseOfWorkItem.localize(), true);
                }

              }
            }
          }
        }
      }
    }
  }

  public ProfilerTag getProfilerTag()
  {
    return PROFILER_TAG;
  }
}
