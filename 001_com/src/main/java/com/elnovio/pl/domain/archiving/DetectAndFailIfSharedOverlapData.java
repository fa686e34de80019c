package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.archive.TagAction;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidStateForArchiveException;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Detect if shared data that would be overlap data is reachable from Admin Data.
 * <p/>
 * Must do this at the table level.
 * Otherwise, if multiple objects in the same tree are shared and we don't exclude data for only one of the shared objects,
 * this won't detect it.
 */

public class DetectAndFailIfSharedOverlapData implements ArchiveBatchProcessAction
{
  private final static ProfilerTag PROFILER_TAG = new ProfilerTag(
          DetectAndFailIfSharedOverlapData.class.getSimpleName(),
          "Detect overlap data that is shared with admin graph"
  );

  @Override
  public void act()
  {
    TableGraph domainGraph = PLDependencies.getDomainGraphSupport().getDomainGraph();
    for( TableInfo tableInfo : domainGraph.getOverlapTables() )
    {
      IEntityType rootEntity = tableInfo.getEntityType();
      // Must be a root type, because links are gathered for the root and for every one of its
      // subtypes.
      assert rootEntity.getSupertype() == null : tableInfo.getEntityName() + " is not a root type";

      // add all links from admin data that point to all subtypes
      Set<TableMetadataLinkPair> rootLinkPairs = new HashSet<TableMetadataLinkPair>();
      addLinkInfos( domainGraph, rootLinkPairs, rootEntity );
      for( IEntityType subtypeEntity : rootEntity.getAllSubtypes() )
      {
        addLinkInfos( domainGraph, rootLinkPairs, subtypeEntity );
      }

      // Each collected pair is checked by a query. The first pair that returns a row aborts the
      // whole action, and the remaining pairs and tables go unchecked.
      for( TableMetadataLinkPair rootLinkPair : rootLinkPairs )
      {
        // support the case where the Ownees of the link are overlap data and vice-versa
        boolean isLinkFromChildToParent = rootLinkPair._link.getOwnersType().getRootType().equals( rootEntity );
        TableLinkInfo tableLinkInfo;
        if( isLinkFromChildToParent )
        {
          tableLinkInfo = new TableLinkInfo( tableInfo, new TableInfo( rootLinkPair._owner ), rootLinkPair._link );
        }
        else // isLinkFromParentToChild
        {
          tableLinkInfo = new TableLinkInfo( new TableInfo( rootLinkPair._owner ), tableInfo, rootLinkPair._link );
        }

        // Only rows selected by the tag-column filter are considered.
        Query q = tableLinkInfo.createQueryToSelectParentTableBasedOnChildTable( TagAction.filterByTagColumn() );
        if( !q.getProcessor().isEmpty() )
        {
          throw new InvalidStateForArchiveException( PLDisplayKeys.Java_Archive_ArchiveWorkQueue_ExcludedBecauseOfDataSharedWithRefererenceGraph.localize() );
        }
      }
    }
  }

  /**
   * Adds a pair for each link into domainType whose owner has no table in the domain graph, i.e.
   * links coming from outside the graph.
   */
  private void addLinkInfos( TableGraph domainGraph, Set<TableMetadataLinkPair> rootLinkPairs, IEntityType domainType )
  {
    EntityInfo entityInfo = EntityUniverse.getInstance().getEntityInfo( domainType );
    for( EntityLinkInfo entityLinkInfo : entityInfo.getLinksFromOwners() )
    {
      IEntityType otherType = entityLinkInfo.getOwner().getEntityType();
      if( !domainGraph.hasTableForType( otherType ) )
      {
        rootLinkPairs.add( new TableMetadataLinkPair( TableMetadata.getTableMetadata( otherType ), entityLinkInfo.getPropertyInfo() ) );
      }
    }
  }

  private static class TableMetadataLinkPair
  {
    private final TableMetadata _owner;
    private final ILinkPropertyInfo _link;

    private TableMetadataLinkPair( TableMetadata owner, ILinkPropertyInfo link )
    {
      _owner = owner;
      _link = link;
    }

    /**
     * Equality and hashing use both the owner table and _link. A set of pairs therefore
     * keeps one pair per link from each owning table.
     */
    @Override
    public boolean equals( Object o )
    {
      if( this == o )
      {
        return true;
      }
      if( o == null || getClass() != o.getClass() )
      {
        return false;
      }

      TableMetadataLinkPair that = (TableMetadataLinkPair) o;

      if( !_owner.equals( that._owner ) )
      {
        return false;
      }

      return _link.equals( that._link );
    }

    @Override
    public int hashCode()
    {
      return 31 * _owner.hashCode() + _link.hashCode();
    }
  }

  @Override
  public ProfilerTag getProfilerTag()
  {
    return PROFILER_TAG;
  }
}
