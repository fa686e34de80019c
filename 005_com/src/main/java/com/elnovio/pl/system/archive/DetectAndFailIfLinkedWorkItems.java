/*
 * Aborts an archive batch if any work item still links to a row in the current archive partition.
 * It scans every entity type assignable to WorkItem. For each link property stored as a database
 * column whose target type is Extractable, it queries for work items joined to targets in
 * ExtractableImpl.getPartition(). The first non-empty result throws
 * InvalidStateForArchiveException; otherwise act returns normally.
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

public class DetectAndFailIfLinkedWorkItems implements ArchiveBatchProcessAction {

  private static final ProfilerTag PROFILER_TAG = new ProfilerTag("DetectAndFailIfLinkedworkItems");

  @Override
  public void act() {
    Set<IEntityType> allEntityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
    for (IEntityType entityType : allEntityTypes) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), entityType)) {
        for (IQueryablePropertyInfo propertyInfo : entityType.getTypeInfo_Entity().getProperties()) {
          if (propertyInfo instanceof IEntityPropertyInfo) {
            IEntityPropInfoInternal internal = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) propertyInfo);
            // Only links backed by a database column can be joined in a query, so computed links
            // are skipped.
            if (internal.isLink() && internal.isColumnInDb()) {
              ILinkPropertyInfo linkPropertyInfo = internal.asLink();
              IEntityType otherType = (IEntityType) linkPropertyInfo.getFeatureType();
              // Links to non-Extractable types are ignored because those rows carry no archive
              // partition to compare.
              if (TypeUtil.isNominallyOrStructurallyAssignable(Extractable.TYPE.get(), otherType)) {
                Query q = Queries.createQuery(entityType);
                q.join(linkPropertyInfo)
                    .compare(Extractable.ARCHIVEPARTITION_DYNPROP.get(otherType), Relop.Equals, ExtractableImpl.getPartition());
                // A single matching work item is enough to fail the whole action; remaining types
                // are not checked.
                if(!q.select().isEmpty()) {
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
  public ProfilerTag getProfilerTag() {
    return PROFILER_TAG;
  }
}
