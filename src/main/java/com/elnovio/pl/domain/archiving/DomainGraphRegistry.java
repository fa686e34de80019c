package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.dependency.Startable;

import java.util.List;

/**
 * Registry containing the list of DomainGraphSupport implementations. Some of these
 * Graphs can be archived and purged. Other graphs are only supported for purge.
 */
public interface DomainGraphRegistry extends Startable {

  /**
   * Returns the Domain Graph used for archiving.
   *
   * @return domain graph support for archiving.
   */
  DomainGraphSupport<?> getArchiveDomainGraph();

  /**
   * Returns the list of Domain Graphs to purge only.
   *
   * @return list of domain graph supports for purge.
   */
  List<DomainGraphSupport<?>> getPurgeOnlyDomainGraphs();

  /**
   * Returns the list of all Domain graphs - Archive Domain graph and
   * Purge only Domain graphs.
   *
   * @return list of all domain graph supports.
   */
  List<DomainGraphSupport<?>> getAllDomainGraphs();

  /**
   * Returns the domain graph support for the given graphName.
   *
   * @param graphName graph name identifying the domain graph
   * @return domain graph support for graphName or null if none is found.
   */
  DomainGraphSupport<?> getDomainGraph(String graphName);

}
