package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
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
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Validation checks for a named domain graph. Each check returns its error messages sorted, and an
 * empty list means nothing was found.
 */
public class DomainGraphIssues {

  public static String testOutputDomainGraphInDotFormat(String domainGraphName) {
    GraphDotPrinter gdp = new GraphDotPrinter(getDomainGraph(domainGraphName));
    return gdp.getGraph();
  }

  public static List<String> validateNothingOutsideOfDomainGraphShouldPointToDomainGraph(String domainGraphName) {
    DomainGraphSupport<?> domainGraphSupport = getDomainGraphSupport(domainGraphName);
    Set<ILinkPropertyInfo> knownLinkswithIssues = domainGraphSupport.getKnownLinksFromOutsideOfDomainPointingToDomain();

    // The parameter value is cast unchecked to a collection of "Type.link" names and copied into a
    // set for lookups.
    Set<String> customerKnownLinksWithIssues = new HashSet<>((Collection<String>) PLConfigParameters.KnownLinksWithIssues.getValue());

    List<String> errors = new ArrayList<>();
    for (IEntityType entityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      // Only persistent, non-view types with no supertype start the check, and the recursion below
      // reaches their subtypes. The RootInfo and WorkItem hierarchies are skipped.
      if (entityType.getSupertype_Entity() == null &&
          !InternalMethods.asIEntityTypeInternal(entityType).isViewEntity() &&
          InternalMethods.asIEntityTypeInternal(entityType).isPersistent() &&
          // Skip Root Info and WORK_ITEM
          !TypeUtil.isNominallyOrStructurallyAssignable(RootInfo.TYPE.get(), entityType) &&
          !TypeUtil.isNominallyOrStructurallyAssignable(WorkItem.TYPE.get(), entityType)) {

        checkTypeForLinksFromOutsideGraphType(entityType, knownLinkswithIssues, customerKnownLinksWithIssues, domainGraphSupport.getDomainGraph(), errors);
      }
    }
    // Sorting keeps the result independent of the order in which types are enumerated.
    Collections.sort(errors);
    return errors;
  }

  public static DomainGraphSupport<?> getDomainGraphSupport(String domainGraphName) {
    DomainGraphSupport<?> domainGraph = PLDependencies.getDomainGraphRegistry().getDomainGraph(domainGraphName);

    // An unknown name fails at once rather than returning null to callers.
    if (domainGraph == null) {
      throw new IllegalArgumentException("There is no domain graph support registered for name " + domainGraphName);
    }
    return domainGraph;
  }

  private static TableGraph getDomainGraph(String domainGraphName) {
    return getDomainGraphSupport(domainGraphName).getDomainGraph();
  }

  /**
   * Checks a type outside the domain graph for links that point into the domain graph. If the type has subtypes in
   * the graph, its immediate subtypes are checked instead.
   *
   * @param outsideGraphType             - The type that may have a link to the domain graph
   * @param knownLinksWithIssues         - Known links from outside the domain graph to it; these are not reported.
   * @param customerKnownLinksWithIssues - Configured "Type.link" names that are not reported.
   * @param domainGraph                  - The domain graph.
   * @param errors                       - Collects the error messages.
   */
  private static void checkTypeForLinksFromOutsideGraphType(IEntityType outsideGraphType,
                                                            Set<ILinkPropertyInfo> knownLinkswithIssues,
                                                            Set<String> customerKnownLinksWithIssues,
                                                            TableGraph domainGraph,
                                                            List<String> errors) {
    if (domainGraph.isTypeInGraph(outsideGraphType)) return; // Don't care about the graph type only those out of it

    // The recursion goes down only while a type has subtypes in the graph, and it stops at types
    // that are in the graph (see above).
    if (domainGraph.hasSubtypeInGraph(outsideGraphType)) {
      // If we are a supertype of a subtype in the domain graph then just recurse down our children until we hit graph types or leaf outside graph types.
      List<IEntityType> immediateSubtypes = outsideGraphType.getImmediateSubtypes();
      for (IEntityType subtype : immediateSubtypes) {
        checkTypeForLinksFromOutsideGraphType(subtype, knownLinkswithIssues, customerKnownLinksWithIssues, domainGraph, errors);
      }
    }

    else {
      // Neither this type nor any of its subtypes is in the domain graph.  Check our links.
      checkLinksFromOutsideGraphType(outsideGraphType, knownLinkswithIssues, customerKnownLinksWithIssues, domainGraph, errors);
    }
  }

  private static void checkLinksFromOutsideGraphType(IEntityType outsideGraphType,
                                                     Set<ILinkPropertyInfo> knownLinkswithIssues,
                                                     Set<String> customerKnownLinksWithIssues,
                                                     TableGraph domainGraph,
                                                     List<String> errors) {
    TableMetadata tableMetadata = TableMetadata.getTableMetadata(outsideGraphType);
    for (DBColumnMetadata columnMetadata : tableMetadata.getColumns()) {
      if (!columnMetadata.isLink()) continue;

      LinkColumnMetadata linkColumnMetadata = columnMetadata.asLink();

      for (IEntityPropertyInfo iEntityPropertyInfo : linkColumnMetadata.getPropertyInfos()) {

        ILinkPropertyInfo linkPropertyInfo = (ILinkPropertyInfo) iEntityPropertyInfo;
        final IEntityType ownerType = linkPropertyInfo.getOwnersType_Entity();

        // A shared column can carry properties of several types in one table. Properties whose
        // owner fails the assignability check against this type are skipped.
        if (!TypeUtil.isNominallyOrStructurallyAssignable(outsideGraphType, ownerType)) continue; // We are not owner so skip.
        final IEntityType pointedToEntityType = linkColumnMetadata.getForeignEntity();
        // A target counts as in the graph if it or any of its subtypes is in the graph.
        if (domainGraph.isTypeInGraph(pointedToEntityType) || domainGraph.hasSubtypeInGraph(pointedToEntityType)) {
          // We are outside the graph and pointing into it.
          if (shouldWarnAboutLinkFromOutsideGraphToInGraph(linkPropertyInfo, outsideGraphType, knownLinkswithIssues, customerKnownLinksWithIssues)) {
            errors.add(DisplayKey.get("Java.Archive.LinksPointingOutsideOfGraph", ownerType.getRelativeName(), linkPropertyInfo.getDisplayName(), pointedToEntityType.getRelativeName()));
          }
        }
      }
    }
  }

  private static boolean shouldWarnAboutLinkFromOutsideGraphToInGraph(ILinkPropertyInfo link, IEntityType outsideGraphType, Set<ILinkPropertyInfo> knownLinksWithIssues, Set<String> customerKnownLinksWithIssues) {
    // A link is reported unless it is a known link, or is listed as "OutsideType.link", or is
    // listed under its owning type's name when that type differs, or is a registered cross-graph
    // link.
    return (!knownLinksWithIssues.contains(link) &&
        !customerKnownLinksWithIssues.contains(outsideGraphType.getRelativeName() + "." + link.getDisplayName()) &&
        (outsideGraphType == link.getOwnersType_Entity() || !customerKnownLinksWithIssues.contains(link.getOwnersType_Entity().getRelativeName() + "." + link.getDisplayName())) &&
        !CrossGraphLinks.getInstance().isCrossGraphLink(link));
  }

  public static List<String> validateNullLinksCannotMakeNodeUnreachable(String domainGraphName) {
    TableGraph graph = getDomainGraph(domainGraphName);

    // Unchecked cast of the parameter value to table names, as with KnownLinksWithIssues.
    return validateNullLinksCannotMakeNodeUnreachable(graph, new HashSet<>((Collection<String>) PLConfigParameters.KnownUnreachableTables.getValue()));
  }

  /**
   * For every nullable, source-owned link in the domain graph, checks whether its owner table can reach a root of the
   * graph by following non-nullable links to owners only.
   *
   * @param graph                  - The domain graph of interest
   * @param knownUnreachableTables - Names of tables that are known to be unreachable; these are not reported.
   * @return - A sorted list of error messages for the owner tables that cannot reach a root.
   */
  static List<String> validateNullLinksCannotMakeNodeUnreachable(TableGraph graph, Set<String> knownUnreachableTables) {
    // Only nullable links whose archiving owner is the source are examined.
    Set<TableLinkInfo> linksOfInterest = new HashSet<>();
    for (TableInfo table : graph.getTables()) {

      for (TableLinkInfo link : table.getLinksFromMe()) {
        if (link.isNullable()) {
          if (InternalMethods.asIForeignKeyPropInfoInternal(link.getPropertyInfo()).getArchivingOwner() == ArchivingOwner.source) {
            linksOfInterest.add(link);
          }
        }
      }
    }

    List<String> errors = new ArrayList<>();
    // For every nullable link of interest check whether its owner table reaches a root via non-nullable links.
    for (TableLinkInfo linkInfo : linksOfInterest) {
      TableInfo ownerTable = linkInfo.getOwnerTable();
      if (!knownUnreachableTables.contains(ownerTable.getEntityName())) {
        // A new set for each link, so each message names only the nullable links met while
        // searching from that owner.
        Set<TableLinkInfo> nullLinks = new HashSet<>();
        // An owner table with several such links is searched once per link and can yield one
        // message per link.
        if (!isRootReachableWithNonNullableLinksOnly(graph, ownerTable, nullLinks)) {
          errors.add(DisplayKey.get("Java.Archive.ReachabilityFailureDueToNullLong", ownerTable.getEntityName(), nullLinks, linkInfo));
        }
      }
    }

    Collections.sort(errors);
    return errors;
  }

  /**
   * Determine if a non-null path exists from ownerTable to a root.
   *
   * @param graph     - The graph of interest
   * @param ownerTable - The "child" table to start searching from.
   * @param nullLinks - A set of any null links found along the way
   * @return - true if a root is reachable via non-null's, false otherwise.
   */
  private static boolean isRootReachableWithNonNullableLinksOnly(TableGraph graph, TableInfo ownerTable, Set<TableLinkInfo> nullLinks) {
    // Breadth-first search up the ownership links. The visited set stops ownership cycles from
    // looping forever.
    Set<TableInfo> visited = new HashSet<>();
    Deque<TableInfo> toVisit = new LinkedList<>();
    toVisit.add(ownerTable);

    while (!toVisit.isEmpty()) {
      TableInfo tableInfo = toVisit.removeFirst();

      if (visited.contains(tableInfo)) continue; // Already visited
      visited.add(tableInfo);

      // The start table itself may be a root, which returns true at once.
      if (graph.getRoots().contains(tableInfo)) {
        return true; // We found a root.  This disproves the concern.
      }

      for (TableLinkInfo linkInfo : tableInfo.getLinksToOwner()) {
        // Nullable links are never followed, because a null value would cut the path. They are
        // only recorded for the error message.
        if (!linkInfo.isNullable()) {
          // It's non-nullable, so follow it
          toVisit.add(linkInfo.getOwnerTable());
        } else {
          // Record the nullable link instead of following it
          nullLinks.add(linkInfo);
        }
      }
    }

    // Never reached a root
    return false;
  }
}
