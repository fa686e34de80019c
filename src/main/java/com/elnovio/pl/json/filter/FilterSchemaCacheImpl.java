/*
 * Maps filter names and schema keys to the objects that filtering needs, each through its own
 * unbounded Guava LoadingCache. A key "<schema fqn>#<root type>" yields a GraphQLSchema built from
 * the JSON schema that the loader supplies. A key "<query>#<schema fqn>#<root type>" yields a
 * QLCtx that pairs the query with that cached schema. A filter name yields a Filter whose query
 * comes from a config source plugin or from a file. No size or expiry limit is set on these
 * caches, so entries stay until reset clears all three.
 */
package com.elnovio.pl.json.filter;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.filter.schema.QLSchemaBuilder;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.IntegrationConfigSourcePluginCache;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.dependency.PLDependencies;

import graphql.schema.GraphQLSchema;

import gw.api.json.JsonLocation;
import gw.api.json.filter.Filter;
import gw.plugin.integration.IIntegrationConfigSourcePlugin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Manages mapping from filter definitions to GraphQLSchemas.
 *
 */
public class FilterSchemaCacheImpl implements FilterSchemaCache {

  public static void init() {
    // Installs a default instance, which loads JSON schemas from the registered JSON schema cache,
    // as the shared filter schema cache.
    PLDependencies.setFilterSchemaCache(new FilterSchemaCacheImpl());
  }

  /**
   * The same separator splits schema keys and context keys, so a schema fqn or root type must not
   * contain "#".
   */
  public final static String FILTER_KEY_SEPARATOR = "#";

  private final Function<String, ? extends JsonSchemaImpl> _schemaLoader;

  /**
   * Creates a cache that loads JSON schemas by fqn with the given loader.
   * @param schemaLoader loads a JSON schema for a schema fqn
   */
  public FilterSchemaCacheImpl(Function<String, ? extends JsonSchemaImpl> schemaLoader) {
    _schemaLoader = schemaLoader;
  }

  public FilterSchemaCacheImpl() {
    // Schemas are fetched by fqn from the JSON schema cache registered in PLDependencies when a
    // key is first loaded.
    _schemaLoader = (fqn)-> PLDependencies.getJsonSchemaCache().getSchema(fqn);
  }

  @Override
  public void reset() {
    // All three caches are cleared, and the next lookup of any key reloads it.
    _qlSchemaCache.invalidateAll();
    _filterCache.invalidateAll();
    _qlCtxCache.invalidateAll();
  }

  /**
   * The cache key is the combination of json schema fqn for the "global + local" schema and the root type name.
   */
  private final LoadingCache<String, GraphQLSchema> _qlSchemaCache = CacheBuilder.newBuilder().build(CacheLoader.from(this::loadQLSchema));

  private GraphQLSchema loadQLSchema(String jsFQNAndjsQueryRoot) {
    // key is "<schema fqn>#<root type>"
    String[] parts = Objects.requireNonNull(jsFQNAndjsQueryRoot).split(FILTER_KEY_SEPARATOR);
    // Because String.split drops trailing empty strings, "s#Root" passes, while "s#" (one part)
    // and "s#A#B" (three parts) are rejected with BadKey.
    if (parts.length != 2) {
      throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.Filter.Cache.BadKey");
    }
    String jsFQN = parts[0];
    String rootType = parts[1];

    JsonSchemaImpl schema = Objects.requireNonNull(_schemaLoader.apply(jsFQN));
    // The JSON schema must be non-null, and the GraphQL schema is built for the named root type.
    GraphQLSchema qlSchema =  QLSchemaBuilder.schemaBuilder(schema).build(rootType);
    return Objects.requireNonNull(qlSchema);
  }

  /**
   * The key for this cache is the query and the schema TNS.
   */
  private final LoadingCache<String, Optional<QLCtx>> _qlCtxCache = CacheBuilder.newBuilder().build(CacheLoader.from(this::createQLCtx));


  private Optional<QLCtx> createQLCtx(String queryAndSchemaTNSAndTargetType) {
    // key is "<query>#<schema key>", split at the separator before the schema key's own separator
      String key = Objects.requireNonNull(queryAndSchemaTNSAndTargetType);
      // The key is split from the right, so a "#" inside the query is allowed. For "{ a
      // }#my.schema#Root" the query is "{ a }" and the schema key is "my.schema#Root".
      int rootSep = key.lastIndexOf(FILTER_KEY_SEPARATOR);
      // With fewer than two separators, or a single one at index 0, sep is -1 and the empty array
      // causes BadKey.
      int sep = rootSep > 0 ? key.lastIndexOf(FILTER_KEY_SEPARATOR, rootSep - 1) : -1;
      String[] parts = sep < 0 ? new String[0] : new String[]{key.substring(0, sep), key.substring(sep + 1)};
      if ( parts.length != 2 ) {
        throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.Filter.Query.BadKey");
      }
      String query = parts[0];
      String schemaFQNAndRoot = parts[1];
      GraphQLSchema schema = getQLSchema(schemaFQNAndRoot);
      // This loader always returns a present Optional. The schema comes from the schema cache, so
      // contexts with the same schema key share one schema.
      return Optional.of(QLCtx.builder().withSchema(schema).withQuery(query).build());
  }

  private final LoadingCache<String, Filter> _filterCache = CacheBuilder.newBuilder().build(CacheLoader.from(this::loadFilter));


  private Filter loadFilter(String filterFQN) {
    String[] fqnParts = JsonFileUtil.getNameAndVersion(filterFQN);

    // firstNonNullSource returns the first source plugin's non-null filter source, or null.
    String query = IntegrationConfigSourcePluginCache.firstNonNullSource(filterFQN, IIntegrationConfigSourcePlugin::getFilterSource);
    JsonLocation filterLocation;
    if (query == null) {
      File f =  JsonFileUtil.getFileForFilter(Objects.requireNonNull(filterFQN));
      // A missing file and an empty file fail with different messages. The file's location is
      // attached only to the empty-file error.
      if ( !f.exists() ) {
        throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.Filter.Query.FileNotFound", filterFQN);
      }

      filterLocation = JsonLocation.create(f);
      try {
        byte[] qbytes = Files.readAllBytes(f.toPath());
        if (qbytes == null || qbytes.length == 0) {
          throw new JsonValidationException(filterLocation, "Java.Json.Filter.Query.NoData", filterFQN);
        }
        query = new String(qbytes, StandardCharsets.UTF_8);
      }catch (IOException ioExc){
        // Read failures become unchecked, and the cache's getUnchecked then wraps them for the
        // caller.
        throw new UncheckedIOException(ioExc);
      }
    } else {
      // Filters that come from a plugin are located by a synthetic "plugin:<fqn>" name, not by a
      // file.
      filterLocation = new JsonLocation("plugin:" + filterFQN, null);
    }



    return Objects.requireNonNull(
      new Filter.Builder()
        .withLocation(filterLocation)
        .withName(fqnParts[0])
        .withVersion(fqnParts[1])
        .withQuery(query)
        .build()
    );
  }

  @Override
  public GraphQLSchema getQLSchema(String jsonSchemaName) {
    // Loader failures, such as a bad key or a null schema, reach the caller wrapped in Guava's
    // UncheckedExecutionException.
    return _qlSchemaCache.getUnchecked(jsonSchemaName);
  }

  @Override
  public Optional<QLCtx> getQLCtx(String query, String filterFQNAndSchemaTNS) {
    // The filter name and schema part are appended after the query to form the context-cache key
    // that createQLCtx splits from the right.
    String key = query + FILTER_KEY_SEPARATOR + filterFQNAndSchemaTNS;
    return getQLCtx(key);
  }

  Optional<QLCtx> getQLCtx(String queryAndSchemaTNSAndTargetType) {
    return _qlCtxCache.getUnchecked(queryAndSchemaTNSAndTargetType);
  }

  @Override
  public Filter getFilter(String filterFQN) {
    return _filterCache.getUnchecked(filterFQN);
  }

}
