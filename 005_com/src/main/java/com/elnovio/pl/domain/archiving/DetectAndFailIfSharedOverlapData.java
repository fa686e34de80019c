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

/**
 * For every overlap table, finds links that reach its types from owners outside the domain graph.
 * It fails the archive run if any tagged row is referenced through such a link.
 */
public class DetectAndFailIfSharedOverlapData implements ArchiveBatchProcessAction {
  private static final ProfilerTag PROFILER_TAG = new ProfilerTag("DetectAndFailIfSharedOverlapData");

  @Override
  public void act() {
    TableGraph domainGraph = PLDependencies.getDomainGraphSupport().getDomainGraph();
    for (TableInfo tableInfo : domainGraph.getOverlapTables()) {
      List<IEntityType> typesOverlap = tableInfo.getTypesOverlap();
      // There are hierarchies rooted on every typesOverlap item, so there might be multiple links causing the same exception.
      // Remember it in rootLinkPairs and ignore duplicate, both in terms of finding the link and in terms of exceptions
      Set<TableTypeLinkPair> rootLinkPairs = new HashSet<TableTypeLinkPair>();
      for(IEntityType typeOverlap: typesOverlap) {
        // all links are rooted on the type itself
        addLinkInfos(domainGraph, rootLinkPairs, typeOverlap, typeOverlap);
        // and on all super types
        IEntityType superType = typeOverlap.getSupertype_Entity();
        while (superType != null ) {
          addLinkInfos(domainGraph, rootLinkPairs, typeOverlap, superType);
          superType = superType.getSupertype_Entity();
        }
        // and on all subtypes
        for(IEntityType subtypeEntity: typeOverlap.getAllSubtypes()) {
          addLinkInfos(domainGraph, rootLinkPairs, typeOverlap, subtypeEntity);
        }

        // The set is shared by all overlap types of this table. The first non-empty query throws
        // and ends the whole action.
        for (TableTypeLinkPair rootLinkPair : rootLinkPairs) {
          Query q;
          q = createQueryToSelectOwnerTableBasedOnOwnedTable(rootLinkPair, typeOverlap,
                  TagAction.filterByTagColumn(),
                  rootLinkPair.hasExcludedSubtypes() ? TagAction.filterBySubtypeExclusion(rootLinkPair.getExcludedSubtypes()) : null);
          if (PLLoggerCategory.ARCHIVING.isTraceEnabled()) {
            q.setLogSQLForQuery(true);
          }
          // Only the existence of a matching row matters, not how many there are.
          if (!q.getProcessor().isEmpty()) {
            throw new InvalidStateForArchiveException(DisplayKey.get("Java.Archive.ArchiveWorkQueue.ExcludedBecauseOfDataSharedWithRefererenceGraph",
                    rootLinkPair._link));
          }
        }
      }
    }
  }


  private Query createQueryToSelectOwnerTableBasedOnOwnedTable(TableTypeLinkPair rootLinkPair, IEntityType typeOverlap, TableFilter ownedTableFilter, TableFilter ownerTableFilter) {
    IForeignKeyPropertyInfo link = rootLinkPair._link;

    IEntityType fromType;
    IEntityType targetType;
    // A link declared in the overlap type's own hierarchy has the overlap side as its from end.
    // Otherwise the overlap side is the link's target.
    if(rootLinkPair.isLinkFromOverlapTableType(typeOverlap)) {
      fromType = TypeLinkInfo.getAppropriateType(link.getOwnersType_Entity(), rootLinkPair._owned);
      targetType = TypeLinkInfo.getAppropriateType((IEntityType)link.getFeatureType(), rootLinkPair._owner);
    } else {
      fromType = TypeLinkInfo.getAppropriateType(link.getOwnersType_Entity(), rootLinkPair._owner);
      targetType = TypeLinkInfo.getAppropriateType((IEntityType)link.getFeatureType(), rootLinkPair._owned);
    }

    // The two filters go in opposite order in the two branches, following which end of the link is
    // owned for that archiving owner.
    if (InternalMethods.asIForeignKeyPropInfoInternal(link).getArchivingOwner() == ArchivingOwner.target) {
      return TypeLinkInfo.createQueryToSelectToTableBasedOnFromTable(fromType, targetType, link, ownedTableFilter, ownerTableFilter);
    } else {
      return TypeLinkInfo.createQueryToSelectFromTableBasedOnToTable(fromType, targetType, link, ownerTableFilter, ownedTableFilter);
    }
  }

  /**
   * Collects the links into <code>owned</code> whose owner is outside the domain graph, or whose owner type is not
   * in the graph although its table is, unless the link originates in the hierarchy of <code>overlapType</code>.
   */
  private void addLinkInfos(TableGraph domainGraph, Set<TableTypeLinkPair> rootLinkPairs, IEntityType overlapType, IEntityType owned) {
    EntityInfo entityInfo = PLDependencies.getDomainGraphSupport().getEntityInfo(owned);

    for (EntityLinkInfo entityLinkInfo : entityInfo.getLinksFromOwners()) {
      IEntityType owner = entityLinkInfo.getOwner().getEntityType();
      // hasTypeInGraph asks whether the owner's table is known to the graph. isTypeInGraph asks
      // whether the owner type itself is in the graph.
      if(!domainGraph.hasTypeInGraph(owner)) {
        // owner is not in any table known to the graph, it is data for this link is potentially shared with reference domain
        // ignore links that originate in the same hierarchy, such as EntityEmbedder links to the entity it embeds
        if(entityLinkInfo.getLinkFrom().getEntityType().getRootType() != overlapType.getRootType()) {
          rootLinkPairs.add(new TableTypeLinkPair(owner, overlapType, entityLinkInfo.getPropertyInfo()));
        }
      } else if(!domainGraph.isTypeInGraph(owner)) {
        // owner table is in the graph but not the type
        // make sure the link is not in the overlap hierarchy
        if(entityLinkInfo.getLinkFrom().getEntityType().getRootType() != overlapType.getRootType()) {
          TableTypeLinkPair table = new TableTypeLinkPair(owner, overlapType, entityLinkInfo.getPropertyInfo());
          // exclude the owner's subtypes that are in the graph from the query
          List<IEntityType> excludeSubtypes = getExcludeSubtypes(owner, domainGraph.getTableByType(owner).getTypesInGraph());
          if(!excludeSubtypes.isEmpty()) {
            table.addExcludedSubtypes(excludeSubtypes);
          }
          rootLinkPairs.add(table);
        }
      }
    }
  }

  /**
   * Selects the types in <code>types</code> that are assignable to <code>superType</code>.
   * @param superType the type the selected types must be assignable to
   * @param types the candidate types
   * @return the types in <code>types</code> assignable to <code>superType</code>
   */
  List<IEntityType> getExcludeSubtypes(IEntityType superType, List<IEntityType> types) {
    // The result includes superType itself if it appears in types. It is empty when nothing
    // matches.
    List<IEntityType> excludeTypes = new ArrayList<IEntityType>();
    for(IEntityType type: types) {
      if(TypeUtil.isNominallyOrStructurallyAssignable(superType, type)) {
        excludeTypes.add(type);
      }
    }
    return excludeTypes;
  }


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
     * In some cases link is hierarchical by itself and therefore <code>owner</code> and <code>owned</code>
     * have the same hierarchy, while owner and owned in the link info represents overlap table and the
     * data it gets shared with reference graph, therefore need to do this test against the hierarchy in owner
     * to be sure what we need.
     */
    private boolean isLinkFromOverlapTableType(IEntityType type) {
      return _link.getOwnersType_Entity().getRootType().equals(type.getRootType());
    }

    /**
     * Equality ignores the excluded subtypes, so the set keeps only the first pair found for a given
     * owner, owned type and link.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      TableTypeLinkPair that = (TableTypeLinkPair) o;

      if (!_owner.equals(that._owner)) return false;
      if (!_owned.equals(that._owned)) return false;

      return _link.equals(that._link);
    }

    @Override
    public int hashCode() {
      // Hashes the owner alone, which stays consistent with equals because equal pairs always have
      // equal owners.
      int result = _owner.hashCode();
      return result;
    }
  }

  @Override
  public ProfilerTag getProfilerTag() {
    return PROFILER_TAG;
  }
}
