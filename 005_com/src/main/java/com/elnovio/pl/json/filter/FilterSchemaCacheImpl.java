/*
 * Builds and caches three things in three Guava LoadingCaches: GraphQL schemas derived from named
 * JSON schemas, query contexts that pair a query with such a schema, and filters read from files.
 * Each loader runs on the first lookup of its key, and context loading goes through getQLSchema,
 * so contexts share the cached schemas. Keys join their parts with '#': "schemaName#rootType" for
 * schemas and "query#schemaName#rootType" for contexts. The getters unwrap loader failures, and
 * reset clears all three caches.
 */
package com.elnovio.pl.json.filter;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.filter.schema.QLSchemaBuilder;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.dependency.PLDependencies;

import graphql.schema.GraphQLSchema;

import gw.api.json.JsonLocation;
import gw.api.json.filter.Filter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class FilterSchemaCacheImpl implements FilterSchemaCache
{
  public static final String FILTER_KEY_SEPARATOR = "#";
  /**
   * Resolves a JSON schema by name. The no-arg constructor looks the schema up in the
   * JsonSchemaCache from PLDependencies at each schema load, not at construction.
   */
  private final Function<String, ? extends JsonSchemaImpl> _schemaLoader;

  public static void init()
  {
    // Registers a fresh, empty instance with PLDependencies.
    PLDependencies.setFilterSchemaCache( new FilterSchemaCacheImpl() );
  }

  /**
   * The loaders refer to instance methods and run lazily, so _schemaLoader, which the constructor
   * sets after these initializers, is already assigned when they first run.
   */
  private final LoadingCache<String, GraphQLSchema> _qlSchemaCache = CacheBuilder.newBuilder().build( CacheLoader.from( this::loadQLSchema ) );
  private final LoadingCache<String, Optional<QLCtx>> _qlCtxCache = CacheBuilder.newBuilder().build( CacheLoader.from( this::createQLCtx ) );
  private final LoadingCache<String, Filter> _filterCache = CacheBuilder.newBuilder().build( CacheLoader.from( this::loadFilter ) );

  public FilterSchemaCacheImpl()
  {
    _schemaLoader = key -> PLDependencies.getJsonSchemaCache().getSchema( key );
  }

  /**
   * This constructor allows the schema loader to be overridden. Most code
   * should use the no-arg constructor.
   *
   * @param schemaLoader loads a JSON schema by its name
   */
  public FilterSchemaCacheImpl( Function<String, ? extends JsonSchemaImpl> schemaLoader )
  {
    _schemaLoader = schemaLoader;
  }

  @Override
  public void reset()
  {
    // Contexts embed schemas taken from _qlSchemaCache, so all three caches are cleared together;
    // otherwise a context could outlive its schema entry.
    _qlSchemaCache.invalidateAll();
    _filterCache.invalidateAll();
    _qlCtxCache.invalidateAll();
  }

  private GraphQLSchema loadQLSchema( String jsFQNAndjsQueryRoot )
  {
    String[] parts = Objects.requireNonNull( jsFQNAndjsQueryRoot ).split( FILTER_KEY_SEPARATOR );
    // String.split drops trailing empty parts, so "user#" gives one part and fails here, as does
    // "a#b#c" with three parts.
    if( parts.length != 2 )
    {
      throw new JsonValidationException( JsonLocation.UNKNOWN, "Java.Json.Filter.Cache.BadKey" );
    }
    String jsFQN = parts[0];
    String rootType = parts[1];
    JsonSchemaImpl schema = Objects.requireNonNull( _schemaLoader.apply( jsFQN ) );
    GraphQLSchema qlSchema = QLSchemaBuilder.schemaBuilder( schema ).build( rootType );
    return Objects.requireNonNull( qlSchema );
  }

  private Optional<QLCtx> createQLCtx( String queryAndSchemaTNSAndTargetType )
  {
    // Splits at the separator before the schema key's own one, leaving "schemaName#rootType" for
    // getQLSchema, so a '#' inside the query stays in the query.
    String key = Objects.requireNonNull( queryAndSchemaTNSAndTargetType );
    int rootSep = key.lastIndexOf( FILTER_KEY_SEPARATOR );
    // Example: for "{ user { name } }#userSchema#User" this splits into the query "{ user { name }
    // }" and the schema key "userSchema#User". With fewer than two separators, or with the last
    // '#' at index 0, sep stays at -1 and the key is rejected below.
    int sep = rootSep > 0 ? key.lastIndexOf( FILTER_KEY_SEPARATOR, rootSep - 1 ) : -1;
    String[] parts = sep < 0 ? new String[0] : new String[]{ key.substring( 0, sep ), key.substring( sep + 1 ) };
    if( parts.length != 2 )
    {
      throw new JsonValidationException( JsonLocation.UNKNOWN, "Java.Json.Filter.Query.BadKey" );
    }
    String query = parts[0];
    String schemaFQNAndRoot = parts[1];
    GraphQLSchema schema = getQLSchema( schemaFQNAndRoot );

    return Optional.of( QLCtx.builder().withSchema( schema ).withQuery( query ).build() );
  }

  private Filter loadFilter( String filterFQN )
  {
    String[] fqnParts = JsonFileUtil.getNameAndVersion( filterFQN );
    File f = JsonFileUtil.getFileForFilter( Objects.requireNonNull( filterFQN ) );
    if( !f.exists() )
    {
      throw new JsonValidationException( JsonLocation.UNKNOWN, "Java.Json.Filter.Query.FileNotFound", filterFQN );
    }
    JsonLocation filterLocation = JsonLocation.create( f );
    String query = null;
    try
    {
      byte[] qbytes = Files.readAllBytes( f.toPath() );
      // An empty file is rejected with the file's location, while the missing-file error above
      // uses an unknown location.
      if( qbytes == null || qbytes.length == 0 )
      {
        throw new JsonValidationException( filterLocation, "Java.Json.Filter.Query.NoData", filterFQN );
      }
      query = new String( qbytes, StandardCharsets.UTF_8 );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
    return Objects.requireNonNull( new Filter.Builder()
                              .withLocation( filterLocation )
                              .withName( fqnParts[0] )
                              .withVersion( fqnParts[1] )
                              .withQuery( query )
                              .build() );
  }

  @Override
  public GraphQLSchema getQLSchema( String jsonSchemaName )
  {
    try
    {
      return _qlSchemaCache.getUnchecked( jsonSchemaName );
    }
    catch( UncheckedExecutionException e )
    {
      // Guava wraps loader exceptions, so the cause is rethrown: as is if unchecked, otherwise
      // wrapped in a RuntimeException. A failed load is not cached, so the next lookup of that key
      // runs the loader again.
      throw Throwables.propagate( e.getCause() );
    }
  }

  @Override
  public Optional<QLCtx> getQLCtx( String query, String filterFQNAndSchemaTNS )
  {
    // Joins the parts into the "query#schemaName#rootType" form that createQLCtx splits back
    // apart.
    String key = query + FILTER_KEY_SEPARATOR + filterFQNAndSchemaTNS;
    return getQLCtx( key );
  }

  Optional<QLCtx> getQLCtx( String queryAndSchemaTNSAndTargetType )
  {
    try
    {
      return _qlCtxCache.getUnchecked( queryAndSchemaTNSAndTargetType );
    }
    catch( UncheckedExecutionException e )
    {
      throw Throwables.propagate( e.getCause() );
    }
  }

  @Override
  public Filter getFilter( String filterFQN )
  {
    try
    {
      return _filterCache.getUnchecked( filterFQN );
    }
    catch( UncheckedExecutionException e )
    {
      throw Throwables.propagate( e.getCause() );
    }
  }
}
