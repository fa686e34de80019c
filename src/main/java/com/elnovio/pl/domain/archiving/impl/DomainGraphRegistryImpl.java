/*
 * Keeps the purge-only domain graphs by name and combines them with the archive domain graph. The
 * archive graph is read from PLDependencies on each call instead of being stored. init builds the
 * registry and registers it with PLDependencies. start first checks that no purge graph shares the
 * archive graph's name, then starts each purge graph; stop stops them in the same order.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.domain.archiving.DomainGraphRegistry;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class DomainGraphRegistryImpl implements DomainGraphRegistry {
  private final Map<String, DomainGraphSupport<?>> _purgeGraphsByName;
  private final List<DomainGraphSupport<?>> _purgeGraphs;

  private DomainGraphRegistryImpl(Iterable<? extends DomainGraphSupport<?>> purgeGraphs) {
    ImmutableMap.Builder<String, DomainGraphSupport<?>> registryBuilder = ImmutableMap.builder();
    for (DomainGraphSupport<?> purgeGraph : purgeGraphs) {
      // Guava's builder rejects duplicate keys, so two purge graphs with the same name make build
      // throw.
      registryBuilder.put(purgeGraph.getDomainGraphName(), purgeGraph);
    }
    _purgeGraphsByName = registryBuilder.build();
    // ImmutableMap keeps insertion order, so this list follows the order the graphs were passed to
    // init.
    _purgeGraphs = ImmutableList.copyOf(_purgeGraphsByName.values());
  }

  public static void init(DomainGraphSupport<?>... purgeGraphs) {
    init(Arrays.asList(purgeGraphs));
  }

  public static void init(Iterable<? extends DomainGraphSupport<?>> purgeGraphs) {
    PLDependencies.setDomainGraphRegistry(new DomainGraphRegistryImpl(purgeGraphs));
  }

  @Override
  public DomainGraphSupport<?> getArchiveDomainGraph() {
    // This may return null when no archive graph is configured. Every method below checks for that
    // case.
    return PLDependencies.getDomainGraphSupport();
  }

  @Override
  public DomainGraphSupport<?> getDomainGraph(String domainGraphName) {
    DomainGraphSupport<?> result;

    DomainGraphSupport<?> archiveDomainGraph = getArchiveDomainGraph();
    // The archive graph is checked first, so its name wins over a purge graph with the same name.
    // An unknown name returns null.
    if (archiveDomainGraph != null && archiveDomainGraph.getDomainGraphName().equals(domainGraphName)) {
      result = archiveDomainGraph;
    } else {
      result = _purgeGraphsByName.get(domainGraphName);
    }

    return result;
  }

  @Override
  public List<DomainGraphSupport<?>> getPurgeOnlyDomainGraphs() {
    return _purgeGraphs;
  }

  @Override
  public List<DomainGraphSupport<?>> getAllDomainGraphs() {
    // Returns a new mutable list on every call: the archive graph, if any, comes first, followed
    // by the purge graphs.
    List<DomainGraphSupport<?>> result = new ArrayList<>();
    DomainGraphSupport<?> archiveDomainGraph = getArchiveDomainGraph();
    if (archiveDomainGraph != null) {
      result.add(archiveDomainGraph);
    }
    result.addAll(getPurgeOnlyDomainGraphs());
    return result;
  }

  /**
   * Verifies that the archive domain graph is not also registered as a purge graph and
   * invokes {@link DomainGraphSupport#start()} for each purge-only graph.
   */
  @Override
  public void start() throws Exception {
    // Verify the archive graph is not registered twice.
    verifyArchiveGraphNotRegistered();
    for (DomainGraphSupport<?> purgeGraph : getPurgeOnlyDomainGraphs()) {
      purgeGraph.start();
    }
  }

  @Override
  public void stop() throws Exception {
    // Only purge graphs are stopped, matching start; the archive graph is left untouched.
    for (DomainGraphSupport<?> purgeGraph : getPurgeOnlyDomainGraphs()) {
      purgeGraph.stop();
    }
  }

  private void verifyArchiveGraphNotRegistered() {
    DomainGraphSupport<?> archiveDomainGraph = getArchiveDomainGraph();
    // With no archive graph there is nothing to clash with, so the check is skipped.
    if (archiveDomainGraph != null) {
      String archiveDomainGraphName = archiveDomainGraph.getDomainGraphName();
      for (DomainGraphSupport<?> purgeGraph : getPurgeOnlyDomainGraphs()) {
        if (archiveDomainGraphName.equals(purgeGraph.getDomainGraphName())) {
          throw new IllegalStateException("Purge graph " + purgeGraph.getDomainGraphName() + " is also registered as the archive domain graph.");
        }
      }
    }
  }
}
