/*
 * Runs consistency checks on the domain table graph and returns sorted, readable error strings.
 * One check scans root persistent entities outside the graph for link columns pointing into it,
 * skipping links known to the platform or listed in configuration. Another treats every nullable
 * link in the graph as possibly null, tries growing sets of null links, and reports sets that
 * leave tables unreachable from the single root by a depth-first walk. The same TableGraph from
 * the domain graph support is used throughout, and a graph export in dot format is offered for
 * tests.
 */
package com.elnovio.pl.domain.archiving;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.domain.workqueue.WorkItem;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.LinkColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DomainGraphIssues
{

  /**
   * For testing (table) graph output.
   * Creates a dot file (https://www.graphviz.org/) representing the graph.
   */
  public static String testOutputDomainGraphInDotFormat()
  {
    GraphDotPrinter gdp = new GraphDotPrinter( getDomainGraph() );
    return gdp.getGraph();
  }

  public static String[] validateNothingOutsideOfDomainGraphShouldPointToDomainGraph()
  {
    // Links the platform already knows about are skipped outright; the customer list is matched by
    // "RelativeName.DisplayName" strings from configuration.
    Set<ILinkPropertyInfo> knownLinkswithIssues = PLDependencies.getDomainGraphSupport().getKnownLinksFromOutsideOfDomainPointingToDomain();
    Set<String> customerKnownLinksWithIssues = new HashSet<String>( (Collection<String>) PLConfigParameters.KnownLinksWithIssues.getValue() );

    TableGraph domainGraph = getDomainGraph();
    List<String> errors = new ArrayList<String>();
    for( IEntityType entityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() )
    {
      // Only root, non-view, persistent types that are neither RootInfo nor WorkItem and have no
      // table in the domain graph are scanned as possible outside referrers.
      if( entityType.getSupertype() == null &&
              !entityType.isViewEntity() &&
              entityType.isPersistent() &&
              !RootInfo.TYPE.get().isAssignableFrom( entityType ) &&
              !WorkItem.TYPE.get().isAssignableFrom( entityType ) &&
              !domainGraph.hasTableForType( entityType ) )
      {
        TableMetadata tableMetadata = TableMetadata.getTableMetadata( entityType );
        for( DBColumnMetadata columnMetadata : tableMetadata.getColumns() )
        {
          if( columnMetadata.isLink() )
          {
            LinkColumnMetadata linkColumnMetadata = columnMetadata.asLink();
            for( IEntityPropertyInfo entityPropertyInfo : linkColumnMetadata.getPropertyInfos() )
            {
              ILinkPropertyInfo linkPropertyInfo = (ILinkPropertyInfo) entityPropertyInfo;
              if( !knownLinkswithIssues.contains( linkPropertyInfo ) )
              {
                IEntityType pointedToEntityType = linkColumnMetadata.getForeignEntity();
                if( domainGraph.hasTableForType( pointedToEntityType ) )
                {
                  // Built as the entity's relative name, a dot, and the link's display name, for
                  // example "Foo.Bar", to match the configured exceptions.
                  if( !customerKnownLinksWithIssues.contains( entityType.getRelativeName() + "." + linkPropertyInfo.getDisplayName() ) )
                  {
                    errors.add( PLDisplayKeys.Java_Archive_LinksPointingOutsideOfGraph.localize( entityType.getRelativeName(), pointedToEntityType.getRelativeName(), linkPropertyInfo.getDisplayName() ) );
                  }
                }
              }
            }
          }
        }
      }
    }
    // Sorted so the output order does not depend on entity iteration order.
    Collections.sort( errors );
    return errors.toArray( new String[errors.size()] );
  }

  private static TableGraph getDomainGraph()
  {
    return PLDependencies.getDomainGraphSupport().getDomainGraph();
  }

  /**
   * Checks that setting nullable links of the domain graph to null cannot leave a table
   * unreachable from the root.
   *
   * @return error strings.
   */
  public static String[] validateNullLinksCannotMakeNodeUnreachable()
  {
    TableGraph graph = PLDependencies.getDomainGraphSupport().getDomainGraph();
    Set<TableInfo> tableInfos = new HashSet<TableInfo>( graph.getTables() );
    Set<String> tables = new HashSet<String>( tableInfos.size() );
    for( TableInfo tableInfo : tableInfos )
    {
      tables.add( tableInfo.getEntityName() );
    }
    Set<TableLinkInfo> nullableLinks = new HashSet<TableLinkInfo>();
    for( TableInfo table : tableInfos )
    {
      for( TableLinkInfo link : table.getLinksFromMe() )
      {
        if( link.isNullable() )
        {
          nullableLinks.add( link );
        }
      }
    }
    // Wrapped unmodifiable so the recursion cannot alter the starting set.
    nullableLinks = Collections.unmodifiableSet( new HashSet<TableLinkInfo>( nullableLinks ) );
    Set<String> errors = new HashSet<String>();
    // Starts with no links null, an empty record of tested sets, and size as the total nullable
    // link count that every level must keep split between the two sets.
    checkReachability( graph, tables, nullableLinks, Collections.<TableLinkInfo>emptySet(), errors, new HashSet<Set<TableLinkInfo>>(), nullableLinks.size(),
            new HashSet<String>( (Collection<String>) PLConfigParameters.KnownUnreachableTables.getValue() ) );
    List<String> errorsList = new ArrayList<String>( errors );
    Collections.sort( errorsList );
    return errorsList.toArray( new String[errorsList.size()] );
  }

  private static void checkReachability( TableGraph graph, Set<String> tables, Set<TableLinkInfo> setOfPossiblyNullLinks, Set<TableLinkInfo> nullLinksPrevRecursion, Set<String> errors, Set<Set<TableLinkInfo>> tested, int size, HashSet<String> customerKnownUnreachableTables )
  {
    // Each level moves one link from the possibly-null set to the null set, so their sizes always
    // add up to the starting count.
    assert size == setOfPossiblyNullLinks.size() + nullLinksPrevRecursion.size();
    if( !setOfPossiblyNullLinks.isEmpty() )
    {
      Set<Pair<Set<TableLinkInfo>, Set<TableLinkInfo>>> recurse = new HashSet<Pair<Set<TableLinkInfo>, Set<TableLinkInfo>>>();
      for( Iterator<TableLinkInfo> it = setOfPossiblyNullLinks.iterator(); it.hasNext(); )
      {
        TableLinkInfo possiblyNullLink = it.next();
        Set<TableLinkInfo> nullableLinksThatAreNotNull = new HashSet<TableLinkInfo>( setOfPossiblyNullLinks );
        Set<TableLinkInfo> nullLinks = new HashSet<TableLinkInfo>( nullLinksPrevRecursion );
        nullableLinksThatAreNotNull.remove( possiblyNullLink );
        nullLinks.add( possiblyNullLink );
        // A set is extended only when it is new and leaves every table reachable; a failing set
        // records an error and is not extended.
        if( !wasTested( tested, nullLinks ) &&
                traverseGraphAndCheckAllNodesAreReachable( graph, tables, nullLinks, errors, customerKnownUnreachableTables )
                )
        {
          recurse.add( new Pair<Set<TableLinkInfo>, Set<TableLinkInfo>>( Collections.unmodifiableSet( nullableLinksThatAreNotNull ), Collections.unmodifiableSet( nullLinks ) ) );
        }
      }
      for( Pair<Set<TableLinkInfo>, Set<TableLinkInfo>> pair : recurse )
      {
        // Example with nullable links a and b: the first level tries {a} and {b}; if both pass,
        // the branch from {a} tries {a,b}, and the branch from {b} finds {a,b} already recorded
        // and stops.
        checkReachability( graph, tables, pair.getFirst(), pair.getSecond(), errors, tested, size, customerKnownUnreachableTables );
      }
    }
  }

  /**
   * Returns true when nullLinks holds exactly the links of some earlier recorded set. nullLinks is
   * recorded either way.
   */
  private static boolean wasTested( Set<Set<TableLinkInfo>> tested, Set<TableLinkInfo> nullLinks )
  {
    boolean wasTested = false;
    for( Set<TableLinkInfo> tableLinkInfos : tested )
    {
      // With equal sizes, isSubset finding every recorded link in nullLinks means the two sets are
      // identical.
      boolean found = tableLinkInfos.size() == nullLinks.size() && isSubset( nullLinks, tableLinkInfos );
      if( found )
      {
        wasTested = true;
        break;
      }
    }
    tested.add( nullLinks );
    return wasTested;
  }

  private static boolean isSubset( Set<TableLinkInfo> potentialSuperSet, Set<TableLinkInfo> potentialSubSet )
  {
    boolean found = true;
   if( potentialSuperSet.size() < potentialSubSet.size() )
    {
      found = false;
    }
    else
    {
      for( TableLinkInfo linkInfo : potentialSubSet )
      {
        if( !potentialSuperSet.contains( linkInfo ) )
        {
          found = false;
        }
      }
    }
    return found;
  }

  private static boolean traverseGraphAndCheckAllNodesAreReachable( TableGraph graph, Set<String> tables, Set<TableLinkInfo> nullLinks, Set<String> errors, HashSet<String> customerKnownUnreachableTables )
  {
    Set<String> tablesNotVisited = new HashSet<String>( tables );
    // Walks from the root while skipping null links; whatever remains in tablesNotVisited was not
    // reached.
    traverse( graph.getSingleRoot(), tablesNotVisited, nullLinks );
    // The later filters drop tables that are acceptable to leave unreached, so only the rest count
    // as failures.
    filterTablesThatDontPointBackToVisitedGraph( graph, tablesNotVisited );
    filterExceptions( tablesNotVisited, customerKnownUnreachableTables );
    if( tablesNotVisited.isEmpty() )
    {
      return true;
    }
    else
    {
      // The error holds both the unreached tables and the null links that caused them; errors is a
      // set, so identical messages are kept once.
      errors.add( PLDisplayKeys.Java_Archive_ReachabilityFailureDueToNullLong.localize( tablesNotVisited, nullLinks ) );
      return false;
    }
  }

  private static void traverse( TableInfo root, Set<String> tablesNotVisited, Set<TableLinkInfo> nullLinks )
  {
    // remove returns false for a table already visited, which stops cycles and repeated descent.
    if( tablesNotVisited.remove( root.getEntityName() ) )
    {
      for( TableLinkInfo link : root.getLinksToChildren() )
      {
        if( !nullLinks.contains( link ) )
        {
          traverse( link.getChildTable(), tablesNotVisited, nullLinks );
        }
      }
    }
  }

  /**
   * Removes the unvisited tables that have no link to a child table in the visited part of the graph.
   *
   * @param graph         The domain graph.
   * @param tablesNotVisited The set of tables that were not visited during traversal.
   */
  private static void filterTablesThatDontPointBackToVisitedGraph( TableGraph graph, Set<String> tablesNotVisited )
  {
    Set<String> tablesNotVisitedCopy = Collections.unmodifiableSet( new HashSet<String>( tablesNotVisited ) );
    for( Iterator<String> it = tablesNotVisited.iterator(); it.hasNext(); )
    {
      String tableNotVisited = it.next();
      TableInfo table = graph.getTableByEntityName( tableNotVisited );
      Collection<TableLinkInfo> children = table.getLinksToChildren();
      boolean hasLinkToVisitedGraph = false;
      // A table with no child links keeps the flag false and is removed.
      if( !children.isEmpty() )
      {
        for( TableLinkInfo link : children )
        {
          // Set true as soon as any child link leads to a table outside the unvisited set, meaning
          // a table that was visited.
          hasLinkToVisitedGraph |= !tablesNotVisitedCopy.contains( link.getChildTable().getEntityName() );
        }
      }
      if( !hasLinkToVisitedGraph )
      {
        it.remove();
      }
    }
  }

  private static void filterExceptions( Set<String> tablesNotVisited, Set<String> customerKnownUnreachableTables )
  {
    // These two tables are always dropped by name before the platform and configured exceptions
    // are applied.
    tablesNotVisited.remove( "Message" );
    tablesNotVisited.remove( "MessageHistory" );

    PLDependencies.getDomainGraphSupport().filterExceptionsToUnreachableTables( tablesNotVisited );
    tablesNotVisited.removeAll( customerKnownUnreachableTables );
  }

  public static boolean implementsExtractableEntity( IEntityType entityType, boolean isExtractableEntity )
  {
    return implementsDelegateEntity(Extractable.TYPE.get(), entityType, isExtractableEntity);
  }

  public static boolean implementsDelegateEntity( IEntityType delegateType, IEntityType entityType, boolean implementsDelegate )
  {
    // True when the assignability matches the expected flag; for example, a type that is not
    // assignable with the flag false also returns true.
    return delegateType.isAssignableFrom( entityType ) == implementsDelegate;
  }
}
