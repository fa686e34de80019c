/*
 * Caches API and schema versions by version name, each map built lazily once from every versions
 * file VersionsChecker finds. init registers a new instance as the shared cache. start first runs
 * the production version check, then forces both maps to load so later lookups reuse them.
 */
package com.elnovio.pl.json.versions;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.util.GwCollectors;
import com.elnovio.util.Suppliers;

import java.util.Map;
import java.util.function.Supplier;

public class VersionsCacheImpl implements VersionsCache, Startable
{
  /**
   * Memoized suppliers compute each map on the first get and return that same map afterwards.
   */
  private final Supplier<Map<String, Version>> _apiVersions = Suppliers.memoize(this::getAPIVersions);
  private final Supplier<Map<String, Version>> _schemaVersions = Suppliers.memoize(this::getSchemaVersions);

  VersionsCacheImpl() {}

  public static void init()
  {
      PLDependencies.setVersionsCache(new VersionsCacheImpl());
  }

  private Map<String, Version> getAPIVersions() {
    // Entries from every versions file are flattened into one map sorted by name, then copied into
    // an ImmutableMap, which keeps that order.
    return ImmutableMap.copyOf(VersionsChecker.getAPIVersions()
      .flatMap(v -> v.getVersions().stream())
      .collect(GwCollectors.toSortedMap(Version::getName, v -> v)));
  }

  private Map<String, Version> getSchemaVersions() {
    return ImmutableMap.copyOf(VersionsChecker.getSchemaVersions()
      .flatMap(v -> v.getVersions().stream())
      .collect(GwCollectors.toSortedMap(Version::getName, v -> v)));
  }

  @Override
  public Version getVersionForAPI(String name) {
    // Returns null when no version has that name.
    return _apiVersions.get().get(name);
  }

  @Override
  public Version getVersionForSchema(String name) {
    return _schemaVersions.get().get(name);
  }

  @Override
  public void start() throws Exception
  {
    // Runs before the maps load, so in production a mismatch stops start with a VersionException
    // before either map is built.
    VersionsChecker.checkAll();

    _apiVersions.get();
    _schemaVersions.get();
  }

  @Override
  public void stop() throws Exception
  {
    // do nothing
  }
}
