/*
 * Reports which persistent entity types a named domain graph does not cover, as a
 * newline-separated list of names without the "entity." prefix. The graph is looked up through the
 * domain graph registry, and an unknown name fails with IllegalArgumentException.
 */
package com.elnovio.pl.web.pcf;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class DomainGraphInfoUIHelper {
  /**
   * Starts from all persistent entity types and removes each one whose name matches a graph type,
   * or which TypeUtil reports as assignable with a graph type. The remaining names are joined with
   * "\n". Their order follows set iteration and is not fixed. If nothing remains, the result is
   * empty.
   */
  public static String getEntitiesNotIncludedInDomainGraph(String domainGraphName) {
    TableGraph graph = getDomainGraph(domainGraphName);

    //noinspection unchecked
    final Set<IEntityType> graphEntities = (Set<IEntityType>) graph.getAllInGraphTypes();

    // Non-persistent types are dropped here, so they never appear in the output.
    final Set<IEntityType> allEntities = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().stream()
        .filter(entity -> InternalMethods.asIEntityTypeInternal(entity).isPersistent())
        .collect(Collectors.toSet());

    graphEntities.forEach(graphEntity -> allEntities
        .removeIf(allEntity -> allEntity.getName() == graphEntity.getName() || TypeUtil.isNominallyOrStructurallyAssignable(graphEntity, allEntity)));

    final Set<String> allEntityNames = allEntities.stream()
        .map(entity -> entity.toString().replace("entity.", ""))
        .collect(Collectors.toSet());
    return StringUtils.join(allEntityNames, "\n");
  }

  private static DomainGraphSupport<?> getDomainGraphSupport(String domainGraphName) {
    final DomainGraphSupport<?> domainGraph = PLDependencies.getDomainGraphRegistry().getDomainGraph(domainGraphName);
    // Turns a missing registration into an error that names the requested graph.
    if(domainGraph == null) {
      throw new IllegalArgumentException("There is no domain graph support registered for name " + domainGraphName);
    }
    return domainGraph;
  }


  private static TableGraph getDomainGraph(String domainGraphName) {
    return getDomainGraphSupport(domainGraphName).getDomainGraph();
  }

}
