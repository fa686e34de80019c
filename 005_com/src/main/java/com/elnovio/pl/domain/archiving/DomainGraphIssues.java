/*
 * Checks a named domain graph for two kinds of problems and returns each as a sorted array of
 * localized messages. The first check starts from every persistent, non-view type that has no
 * entity supertype and is not a RootInfo or WorkItem type. It splits a hierarchy into subtypes
 * when only part of it is in the graph, and reports links declared by outside types that point
 * into the graph unless they are listed as known. The second check marks growing sets of nullable
 * links as null and, for each set, walks owned links from the graph's single root to find tables
 * that can no longer be reached. All three public entry points resolve the name through
 * getDomainGraphSupport.
 */
package com.elnovio.pl.domain.archiving;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.LinkColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.RootInfo;
import entity.WorkItem;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;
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
   * Returns the named domain graph rendered in dot format.  This is intended only for testing.
   * @param domainGraphName the domain graph to render
   */
  public static String testOutputDomainGraphInDotFormat(String domainGraphName)
  {
    GraphDotPrinter gdp = new GraphDotPrinter(getDomainGraph(domainGraphName));
    return gdp.getGraph();
  }

  /**
   * Returns an array of discovered issues where links from outside of the domain graph are pointing at domain graph types.
   */
  public static String[] validateNothingOutsideOfDomainGraphShouldPointToDomainGraph(String domainGraphName)
  {
    DomainGraphSupport<?> domainGraphSupport = getDomainGraphSupport(domainGraphName);

    // Two exclusion lists: link objects the graph support already knows about, and configured
    // strings of the form TypeRelativeName.LinkDisplayName, copied into a HashSet for lookup.
    Set<ILinkPropertyInfo> knownLinkswithIssues = domainGraphSupport.getKnownLinksFromOutsideOfDomainPointingToDomain();
    Set<String> customerKnownLinksWithIssues = new HashSet<String>((Collection<String>)PLConfigParameters.KnownLinksWithIssues.getValue());
    List<String> errors = new ArrayList<String>();
    for (IEntityType entityType: MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes())
    {
      // Only types without an entity supertype are started from here; subtypes are reached through
      // the recursion in checkTypeForLinksFromOutsideGraphType.
      if (entityType.getSupertype_Entity() == null &&
        !InternalMethods.asIEntityTypeInternal(entityType).isViewEntity() &&
        InternalMethods.asIEntityTypeInternal(entityType).isPersistent() &&
        !TypeUtil.isNominallyOrStructurallyAssignable(RootInfo.TYPE.get(), entityType) &&
        !TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), entityType))
      {
        checkTypeForLinksFromOutsideGraphType(entityType, knownLinkswithIssues, customerKnownLinksWithIssues, domainGraphSupport.getDomainGraph(), errors);
      }
    }
    // Sorting makes the result independent of the order in which the type factory lists entity
    // types.
    Collections.sort(errors);
    return errors.toArray(new String[errors.size()]);
  }

  /**
   * The registry lookup yields null for an unknown name; this turns that into
   * IllegalArgumentException, so each public check fails at once on a bad name.
   */
  public static DomainGraphSupport<?> getDomainGraphSupport(String domainGraphName) {
    DomainGraphSupport<?> domainGraph = PLDependencies.getDomainGraphRegistry().getDomainGraph(domainGraphName);
    if (domainGraph == null) {
      throw new IllegalArgumentException("There is no domain graph support registered for name " + domainGraphName);
    }
    return domainGraph;
  }

  private static TableGraph getDomainGraph(String domainGraphName) {
    return getDomainGraphSupport(domainGraphName).getDomainGraph();
  }

  /**
   * Splits a hierarchy recursively: a type in the graph is skipped, a type for which
   * hasSubtypeInGraph holds is split into its immediate subtypes, and any other type has its own
   * links checked. Example: A is outside but hasSubtypeInGraph(A) holds, subtype B is in the
   * graph, and subtype C is neither in it nor has subtypes in it; then B is skipped and C's links
   * are checked.
   */
  private static void checkTypeForLinksFromOutsideGraphType(IEntityType entityType, Set<ILinkPropertyInfo> knownLinkswithIssues, Set<String> customerKnownLinksWithIssues, TableGraph domainGraph, List<String> errors)
  {
    if (!domainGraph.isTypeInGraph(entityType))
    {
      if (domainGraph.hasSubtypeInGraph(entityType))
      {
        List<IEntityType> immediateSubtypes = entityType.getImmediateSubtypes();
        for (IEntityType subtype: immediateSubtypes)
        {
          checkTypeForLinksFromOutsideGraphType(subtype, knownLinkswithIssues, customerKnownLinksWithIssues, domainGraph, errors);
        }
      }
      else
      {
        // Table is not in the domain graph, check for links from within the type pointing into the domain graph
        checkLinksFromOutsideGraphType(entityType, knownLinkswithIssues, customerKnownLinksWithIssues, domainGraph, errors);
      }
    }
  }

  private static void checkLinksFromOutsideGraphType(IEntityType outsideGraphType, Set<ILinkPropertyInfo> knownLinkswithIssues, Set<String> customerKnownLinksWithIssues, TableGraph domainGraph, List<String> errors) {
    final TableMetadata tableMetadata = TableMetadata.getTableMetadata(outsideGraphType);
    for (DBColumnMetadata columnMetadata : tableMetadata.getColumns()) {
      if (columnMetadata.isLink()) {
        final LinkColumnMetadata linkColumnMetadata = columnMetadata.asLink();
        // A link column can back several property infos, and each one is judged on its own.
        for (IEntityPropertyInfo entityPropertyInfo : linkColumnMetadata.getPropertyInfos()) {
          ILinkPropertyInfo linkPropertyInfo = (ILinkPropertyInfo)entityPropertyInfo;
          final IEntityType ownerType = linkPropertyInfo.getOwnersType_Entity();
          // Ignore inherited links
          if (TypeUtil.isNominallyOrStructurallyAssignable(outsideGraphType, ownerType)) {
            // The target counts as inside the graph when isTypeInGraph or hasSubtypeInGraph holds
            // for it, so a link to a supertype of graph types is reported too.
            final IEntityType foreignEntity = linkColumnMetadata.getForeignEntity();
            if ((domainGraph.isTypeInGraph(foreignEntity) || domainGraph.hasSubtypeInGraph(foreignEntity)) &&
                shouldWarnAboutLinkFromOutsideGraphToInGraph(linkPropertyInfo, outsideGraphType, knownLinkswithIssues, customerKnownLinksWithIssues)) {
              // The message names the declaring type, which may be a subtype of the type being
              // scanned, together with the link's display name and the target type.
              errors.add(DisplayKey.get("Java.Archive.LinksPointingOutsideOfGraph", ownerType.getRelativeName(), linkPropertyInfo.getDisplayName(), foreignEntity.getRelativeName()));
            }
          }
        }
      }
    }
  }

  /**
   * Warns only when the link appears in no exclusion list. Configured entries are matched as
   * RelativeName.DisplayName, first for the scanned type and, when the link is declared on a
   * subtype, also for that subtype; scanning Outer for link x declared on OuterSub tests both
   * Outer.x and OuterSub.x. Cross-graph links are never reported.
   */
  private static boolean shouldWarnAboutLinkFromOutsideGraphToInGraph(ILinkPropertyInfo link, IEntityType outsideGraphType, Set<ILinkPropertyInfo> knownLinkswithIssues, Set<String> customerKnownLinksWithIssues) {
    return !knownLinkswithIssues.contains(link) &&
        !customerKnownLinksWithIssues.contains(outsideGraphType.getRelativeName() + "." + link.getDisplayName()) &&
        (outsideGraphType == link.getOwnersType_Entity() || !customerKnownLinksWithIssues.contains(link.getOwnersType_Entity().getRelativeName() + "." + link.getDisplayName())) &&
        !CrossGraphLinks.getInstance().isCrossGraphLink(link);
  }

  /**
   * Collects the graph's table names and every nullable link leaving any table, then searches
   * combinations of those links set to null. Starting with an empty null set and a size equal to
   * the nullable link count sets up checkReachability's size invariant. Errors are kept in a set,
   * so a message produced on several paths appears once.
   */
  public static String[] validateNullLinksCannotMakeNodeUnreachable(String domainGraphName)
  {
    TableGraph graph = getDomainGraph(domainGraphName);
    Set<TableInfo> tableInfos = new HashSet<TableInfo>(graph.getTables());
    Set<String> tables = new HashSet<String>(tableInfos.size());
    for (TableInfo tableInfo : tableInfos)
    {
      tables.add(tableInfo.getEntityName());
    }

    Set<TableLinkInfo> nullableLinks = new HashSet<TableLinkInfo>();
    for (TableInfo table : tableInfos)
    {
      for (TableLinkInfo link : table.getLinksFromMe())
      {
        if (link.isNullable())
          nullableLinks.add(link);
      }
    }
    // This frozen copy is what the recursion splits; each level builds new sets and never changes
    // it.
    nullableLinks = Collections.unmodifiableSet(new HashSet<TableLinkInfo>(nullableLinks)) ;
    Set<String> errors = new HashSet<String>();
    checkReachability(graph, tables, nullableLinks, Collections.<TableLinkInfo>emptySet(), errors, new HashSet<Set<TableLinkInfo>>(), nullableLinks.size(),
      new HashSet<String>((Collection<String>) PLConfigParameters.KnownUnreachableTables.getValue()));
    List<String>errorsList = new ArrayList<String>(errors);
    Collections.sort(errorsList);
    return errorsList.toArray(new String[errorsList.size()]);
  }

  /**
   * Grows the null set one link at a time: each still-possibly-null link is moved into it in turn.
   * Through the shared tested set, each combination is tested only once across the whole search,
   * and only combinations that leave every table reachable are extended. Supersets of a failing
   * combination are therefore not reported from that branch. Example with nullable links a and b:
   * {a} and {b} are tested first; if both pass, the {a} branch tests {a,b} and the {b} branch
   * finds it already tested. Up to 2^n sets can be tested for n nullable links.
   */
  private static void checkReachability(TableGraph graph, Set<String> tables, Set<TableLinkInfo> setOfPossiblyNullLinks,
                                        Set<TableLinkInfo> nullLinksPrevRecursion,
                                        Set<String> errors, Set<Set<TableLinkInfo>> tested,
                                        int size, HashSet<String> customerKnownUnreachableTables)
  {
    // Each step moves exactly one link from one set to the other, so their combined size stays
    // equal to the original nullable count.
    assert size == setOfPossiblyNullLinks.size() + nullLinksPrevRecursion.size();
    if (!setOfPossiblyNullLinks.isEmpty())
    {
      Set<Pair<Set<TableLinkInfo>, Set<TableLinkInfo>>> recurse = new HashSet<Pair<Set<TableLinkInfo>, Set<TableLinkInfo>>>();
      for (TableLinkInfo possiblyNullLink : setOfPossiblyNullLinks)
      {
        Set<TableLinkInfo> nullableLinksThatAreNotNull = new HashSet<TableLinkInfo>(setOfPossiblyNullLinks);
        Set<TableLinkInfo> nullLinks = new HashSet<TableLinkInfo>(nullLinksPrevRecursion);
        nullableLinksThatAreNotNull.remove(possiblyNullLink);
        nullLinks.add(possiblyNullLink);
        // Short-circuit order matters: wasTested records the set even when the traversal is then
        // skipped.
        if (!wasTested(tested, nullLinks) &&
            traverseGraphAndCheckAllNodesAreReachable(graph, tables, nullLinks, errors, customerKnownUnreachableTables))
          recurse.add(new Pair<Set<TableLinkInfo>, Set<TableLinkInfo>>(Collections.unmodifiableSet(nullableLinksThatAreNotNull), Collections.unmodifiableSet(nullLinks)));
      }
      // Every one-link extension at this level is tested before any of them is explored further.
      for (Pair<Set<TableLinkInfo>, Set<TableLinkInfo>> pair : recurse)
      {
        checkReachability(graph, tables, pair.getFirst(), pair.getSecond(), errors, tested, size, customerKnownUnreachableTables);
      }
    }
  }

  /**
   * Always records nullLinks. Returns true when some earlier recorded set equals nullLinks.
   */
  private static boolean wasTested(Set<Set<TableLinkInfo>> tested, Set<TableLinkInfo> nullLinks)
  {
    boolean wasTested = false;
    for (Set<TableLinkInfo> tableLinkInfos : tested) {
      // Set.equals compares contents, so {a,b} reached by adding a then b matches {b,a} reached
      // the other way.
      boolean found = tableLinkInfos.equals(nullLinks);
      if (found) {
        wasTested = true;
        break;
      }
    }
    tested.add(nullLinks);
    return wasTested;
  }

  private static boolean isSubset(Set<TableLinkInfo> potentialSuperSet, Set<TableLinkInfo> potentialSubSet) {
    boolean found = true;
    if (potentialSuperSet.size() < potentialSubSet.size()) {
      found = false;
    } else {
      for (final TableLinkInfo linkInfo : potentialSubSet) {
        if (!potentialSuperSet.contains(linkInfo)) {
          found = false;
        }
      }
    }
    return found;
  }

  /**
   * Marks reachable tables by removing them from a copy of all table names, then drops orphaned
   * tables and configured exceptions. Whatever remains is unreachable because of nullLinks. On
   * failure the message records both the remaining tables and the null set, and returning false
   * stops checkReachability from extending this combination.
   */
  private static boolean traverseGraphAndCheckAllNodesAreReachable(TableGraph graph, Set<String> tables, final Set<TableLinkInfo> nullLinks, Set<String> errors, HashSet<String> customerKnownUnreachableTables) {
    Set<String> tablesNotVisited = new HashSet<String>(tables);
    traverse(graph.getSingleRoot(), tablesNotVisited, nullLinks);
    filterTablesThatDontPointBackToVisitedGraph(graph, tablesNotVisited);
    filterExceptions(tablesNotVisited, customerKnownUnreachableTables);
    if (tablesNotVisited.isEmpty())
    {
      return true;
    }
    else
    {
      errors.add(DisplayKey.get("Java.Archive.ReachabilityFailureDueToNullLong", tablesNotVisited, nullLinks));
      return false;
    }
  }


  /**
   * Depth-first walk over ownership links, treating links in nullLinks as absent. Removing the
   * name on the first visit doubles as the visited check, so a table reached by several paths is
   * expanded once and cycles end.
   */
  private static void traverse(TableInfo root, Set<String> tablesNotVisited, Set<TableLinkInfo> nullLinks)
  {
    //remove returns true if the set changed
    if (tablesNotVisited.remove(root.getEntityName()))
    {

      for (TableLinkInfo link : root.getLinksToOwned())
      {
        if (!nullLinks.contains(link))
        {
          traverse(link.getOwnedTable(), tablesNotVisited, nullLinks);
        }
      }
    }
  }

  /**
   * Some tables are 'orphaned', meaning they are in the graph, and nothing points at them, but they are linked to
   * tables that are in the domain graph
   */
  private static void filterTablesThatDontPointBackToVisitedGraph(TableGraph graph, Set<String> tablesNotVisited)
  {
    // The snapshot is taken before any removal, so each table is judged against the original
    // unvisited set and not one already shrunk by this loop.
    Set<String> tablesNotVisitedCopy = Collections.unmodifiableSet(new HashSet<String>(tablesNotVisited));
    for (Iterator<String> iterator = tablesNotVisited.iterator(); iterator.hasNext();)
    {
      String tableNotVisited = iterator.next();
      TableInfo table = graph.getTableByEntityName(tableNotVisited);
      Collection<TableLinkInfo> children = table.getLinksToOwned();
      boolean hasLinkToVisitedGraph = false;
      if (!children.isEmpty())
      {
        for (TableLinkInfo link : children)
        {
          // A table is kept only if it owns a link to a table the walk reached; tables with no
          // owned links, or whose owned tables are all unvisited, are dropped. Example: with
          // unvisited {X, Y}, where X owns the visited Z and Y owns only X, X stays and Y is
          // removed.
          hasLinkToVisitedGraph |= !tablesNotVisitedCopy.contains(link.getOwnedTable().getEntityName());
        }
      }
      if (!hasLinkToVisitedGraph)
      {
        iterator.remove();
      }
    }
  }

  private static void filterExceptions(Set<String> tablesNotVisited, Set<String> customerKnownUnreachableTables)
  {
      // Exceptions supplied by the graph support from PLDependencies are removed first, then the
      // configured KnownUnreachableTables names.
      PLDependencies.getDomainGraphSupport().filterExceptionsToUnreachableTables(tablesNotVisited);
      tablesNotVisited.removeAll(customerKnownUnreachableTables);
  }
}
