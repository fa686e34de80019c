/*
 * Checks the overlap tables of the domain graph for rows that are still referenced from owner
 * types outside the current root graph, and aborts archiving on the first one it finds. For each
 * overlap type, together with its supertypes and subtypes, addLinkInfos collects the incoming
 * owner links into a set of TableTypeLinkPair. Each pair becomes a query built by
 * createQueryToSelectOwnerTableBasedOnOwnedTable. A non-empty result throws
 * InvalidStateForArchiveException. getExcludeSubtypes keeps owner subtypes that are already in the
 * graph out of those queries.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
import com.elnovio.pl.system.archive.TagAction;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidStateForArchiveException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DetectAndFailIfSharedOverlapData implements ArchiveBatchProcessAction {

  private static final ProfilerTag PROFILER_TAG = new ProfilerTag("DetectAndFailIfSharedOverlapData");

  @Override
  public void act() {
    // for each overlapping tables (contains types from table that are not currently in archive work queue)
    // then for each type in each overlapping table
    // we need to check a type, its supertypes and subtypes
    // for each of these types, we check all the links from
    //   that type or supertype or subtype's owners, like this:
    //      select * from 'owned'tabe.* join 'owner' table on (fk_to_owner_table = id of 'owner' table)
    //      where 'owner' table's PK = PK of the overlapping table.
    // and we only care that links that from a root table, not inside of the same root graph
    // if PK of the overlapping table is found from any of the table above
    // we errored out and exit.
    final TableGraph domainGraph = PLDependencies.getDomainGraphSupport().getDomainGraph();
    for (TableInfo tableInfo : domainGraph.getOverlapTables()) {
      final List<IEntityType> typesOverlap = tableInfo.getTypesOverlap(); // types from overlap table NOT in current work queue
      // Pairs are deduplicated by owner, owned type and link. The set lives for the whole table,
      // so it accumulates across every overlap type of that table.
      final Set<TableTypeLinkPair> rootLinkPairs = new HashSet<TableTypeLinkPair>();
      for (IEntityType typeOverlap : typesOverlap) {
        addLinkInfos(domainGraph, rootLinkPairs, typeOverlap, typeOverlap);
        // Climbs the supertype chain one step at a time until getSupertype_Entity returns null, so
        // links declared on any ancestor are also collected.
        for (IEntityType superType=typeOverlap.getSupertype_Entity(); superType != null; superType = superType.getSupertype_Entity()) {
          addLinkInfos(domainGraph, rootLinkPairs, typeOverlap, superType);
        }
        for (IEntityType subtypeEntity : typeOverlap.getAllSubtypes()) {
          addLinkInfos(domainGraph, rootLinkPairs, typeOverlap, subtypeEntity);
        }
        for (TableTypeLinkPair rootLinkPair : rootLinkPairs) {
          // The owned side is always filtered by the tag column. The owner side gets a
          // subtype-exclusion filter only when the pair has excluded subtypes; otherwise null is
          // passed and no owner filter applies.
          Query q = createQueryToSelectOwnerTableBasedOnOwnedTable(rootLinkPair, typeOverlap, TagAction.filterByTagColumn(), rootLinkPair.hasExcludedSubtypes()?TagAction.filterBySubtypeExclusion(rootLinkPair.getExcludedSubtypes()):null);
          // SQL logging is turned on only when archiving trace is enabled, so normal runs do not
          // pay for it.
          if (PLLoggerCategory.ARCHIVING.isTraceEnabled()) {
            q.setLogSQLForQuery(true);
          }
          // Any matching row means overlap data is shared with a referencing graph. The first such
          // link aborts the whole action, and the remaining pairs and tables are never checked.
          if (!q.getProcessor().isEmpty()) {
            throw new InvalidStateForArchiveException(DisplayKey.get("Java.Archive.ArchiveWorkQueue.ExcludedBecauseOfDataSharedWithRefererenceGraph", rootLinkPair._link));
          }
        }
      }
    }
  }


  private Query createQueryToSelectOwnerTableBasedOnOwnedTable(TableTypeLinkPair rootLinkPair, IEntityType typeOverlap, TableFilter ownedTableFilter, TableFilter ownerTableFilter) {
    IEntityType fromType;
    IEntityType targetType;
    IForeignKeyPropertyInfo link = rootLinkPair._link;
    // When the link is declared on a type in the overlap type's root hierarchy, the owned type is
    // the link's "from" side. Otherwise the owner is the "from" side.
    if (rootLinkPair.isLinkFromOverlapTableType(typeOverlap)) {
      fromType = TypeLinkInfo.getAppropriateType(link.getOwnersType_Entity(), rootLinkPair._owned);
      targetType = TypeLinkInfo.getAppropriateType((IEntityType) link.getFeatureType(), rootLinkPair._owner);
    } else {
      fromType = TypeLinkInfo.getAppropriateType(link.getOwnersType_Entity(), rootLinkPair._owner);
      targetType = TypeLinkInfo.getAppropriateType((IEntityType) link.getFeatureType(), rootLinkPair._owned);
    }
    // The link's archiving owner decides which end is queried from the other. The two filters are
    // swapped in the second call so that each filter stays on the table it belongs to.
    if (InternalMethods.asIForeignKeyPropInfoInternal(link).getArchivingOwner() == ArchivingOwner.target) {
      return TypeLinkInfo.createQueryToSelectToTableBasedOnFromTable(fromType, targetType, link, ownedTableFilter, ownerTableFilter);
    } else {
      return TypeLinkInfo.createQueryToSelectFromTableBasedOnToTable(fromType, targetType, link, ownerTableFilter, ownedTableFilter);
    }
  }

  private void addLinkInfos(TableGraph domainGraph, Set<TableTypeLinkPair> rootLinkPairs, IEntityType overlapType, IEntityType overlapTableType) {
    final EntityInfo entityInfo = PLDependencies.getDomainGraphSupport().getEntityInfo(overlapTableType);
    for (EntityLinkInfo entityLinkInfo : entityInfo.getLinksFromOwners()) {
      IEntityType otherType = entityLinkInfo.getOwner().getEntityType();
      // The owner type has no table in the graph at all, so the pair is added without exclusions.
      // This happens only when the link comes from a different root than the overlap type, which
      // skips links inside the same root graph.
      if (!domainGraph.hasTypeInGraph(otherType)) {
        if (entityLinkInfo.getLinkFrom().getEntityType().getRootType() != overlapType.getRootType()) {
          rootLinkPairs.add(new TableTypeLinkPair(otherType, overlapType, entityLinkInfo.getPropertyInfo()));
        }
      } else if (!domainGraph.isTypeInGraph(otherType) && entityLinkInfo.getLinkFrom().getEntityType().getRootType() != overlapType.getRootType()) {
        TableTypeLinkPair pair = new TableTypeLinkPair(otherType, overlapType, entityLinkInfo.getPropertyInfo());
        List<IEntityType> excludeSubtypes = getExcludeSubtypes(otherType, domainGraph.getTableByType(otherType).getTypesInGraph());
        if (!excludeSubtypes.isEmpty()) {
          pair.addExcludedSubtypes(excludeSubtypes);
        }
        rootLinkPairs.add(pair);
      }
    }
  }

  /**
   * Returns, in input order, each type from the list that is assignable to superType. For example,
   * an owner A with graph types [A1, B], where only A1 extends A, yields [A1]. An empty list
   * yields an empty result.
   */
  List<IEntityType> getExcludeSubtypes(IEntityType superType, List<IEntityType> types) {
    List<IEntityType> excludeTypes = new ArrayList<IEntityType>();
    for (IEntityType type : types) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(superType, type)) {
        excludeTypes.add(type);
      }
    }
    return excludeTypes;
  }

  /**
   * Identifies one owner-to-owned foreign-key link to be checked, plus any owner subtypes to leave
   * out of its query.
   */
  private static class TableTypeLinkPair {
    private final IEntityType _owner;
    private final IEntityType _owned;
    private final IForeignKeyPropertyInfo _link;
    private final List<IEntityType> _excludedSubtypes;

    private TableTypeLinkPair(IEntityType owner, IEntityType owned, IForeignKeyPropertyInfo link) {
      _owner = owner;
      _owned = owned;
      _link = link;
      _excludedSubtypes = new ArrayList<IEntityType>();
    }

    public void addExcludedSubtypes(List<IEntityType> excludedSubtypes) {
      _excludedSubtypes.addAll(excludedSubtypes);
    }

    public boolean hasExcludedSubtypes() {
      return !_excludedSubtypes.isEmpty();
    }

    public List<IEntityType> getExcludedSubtypes() {
      return _excludedSubtypes;
    }

    /**
     * Compares root types, so a link declared on any subtype or supertype in the same hierarchy
     * still counts as coming from that type.
     */
    private boolean isLinkFromOverlapTableType(IEntityType type) {
      return _link.getOwnersType_Entity().getRootType().equals(type.getRootType());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      TableTypeLinkPair that = (TableTypeLinkPair) o;

      if (!_owner.equals(that._owner)) {
        return false;
      }
      if (!_owned.equals(that._owned)) {
        return false;
      }

      return _link.equals(that._link);
    }

    @Override
    public int hashCode() {
      // Hashes only the owner. This stays consistent with equals, because equal pairs always share
      // the same owner.
      return _owner.hashCode();
    }
  }

  @Override
  public ProfilerTag getProfilerTag() {
    return PROFILER_TAG;
  }
}
