package com.elnovio.pl.json.versions;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.util.GwCollectors;
import com.elnovio.util.Suppliers;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Uses {@link VersionsChecker} to build this cache
 */
public class VersionsCacheImpl implements VersionsCache, Startable
  {
  /**
   * Each map is built once, on the first lookup or in start(); version files changed after that
   * are not reread.
   */
  private final Supplier<Map<String, Version>> _apiVersions = Suppliers.memoize( this::getAPIVersions );
  private final Supplier<Map<String, Version>> _schemaVersions = Suppliers.memoize( this::getSchemaVersions );

  // package protected - use the init() method to register an instance in PLDependencies
  VersionsCacheImpl()
    {
    }

  /**
   * Initialize the VersionsCacheImpl and register it
   */
  public static void init()
    {
    // The new instance loads nothing until start() or the first lookup.
    PLDependencies.setVersionsCache( new VersionsCacheImpl() );
    }

  private Map<String, Version> getAPIVersions()
    {
    return ImmutableMap.copyOf( VersionsChecker.getAPIVersions()
      .flatMap( versions -> versions.getVersions().stream() )
      .collect( GwCollectors.toSortedMap( v -> v.getName(), v -> v ) ) );
    }

  private Map<String, Version> getSchemaVersions()
    {
    return ImmutableMap.copyOf( VersionsChecker.getSchemaVersions()
      .flatMap( versions -> versions.getVersions().stream() )
      .collect( GwCollectors.toSortedMap( v -> v.getName(), v -> v ) ) );
    }

  @Override
  public Version getVersionForAPI( final String name )
    {
    // Null when no entry has this name.
    return _apiVersions.get().get( name );
    }

  @Override
  public Version getVersionForSchema( final String name )
    {
    return _schemaVersions.get().get( name );
    }

  /**
   * Start.  Inits the cache as well.
   */
  @Override
  public void start()
    throws Exception
    {
    // first verify that the schemas and swagger docs match the versions files
    VersionsChecker.checkAll();
    // prebuild the cache
    _apiVersions.get();
    // Runs after checkAll, so in production a mismatch throws before either map is built.
    // Otherwise both files are parsed here rather than on the first lookup.
    _schemaVersions.get();
    }

  /**
   * Nothing to do on stop
   */
  @Override
  public void stop()
    throws Exception
    {
    }
  }
