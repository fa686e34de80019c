/*
 * Serves each published API's Swagger document as pretty-printed JSON text, built for the host,
 * port, scheme and base path of the incoming request and memoized for that combination. The static
 * entry point hands the request to one shared instance, which builds a SchemaRequestKey from the
 * servlet request and asks a Guava loading cache for it. On a miss the cache calls
 * materializeSchema, which loads the Swagger model and the JSON schemas through two loader
 * functions and renders them with SwaggerSchemaWriter. clearCaches drops every stored document.
 */
package com.elnovio.pl.rest.docs;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.schema.SchemaDefinitionAliasMapsManager;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.rest.swagger.SwaggerSchemaWriter;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.rest.RequestContext;

import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;

public class ApiDocsCache
{
  /**
   * The single instance behind the static methods; it is built with the private constructor, so
   * its loaders go through PLDependencies.
   */
  private static final ApiDocsCache _instance = new ApiDocsCache();

  public static String loadAssociatedSchema( RequestContext requestContext )
  {
    return _instance.loadAssociatedSchemaImpl( requestContext );
  }

  public static void clearCaches()
  {
    // The cache has no expiry or size limit; apart from the collector reclaiming its softly held
    // values under memory pressure, this is the only call that drops entries.
    _instance._swaggerSchemaCache.invalidateAll();
  }

  /**
   * Entries are keyed by request origin as well as API name, because the rendered text embeds the
   * base path, host and scheme; the same API reached under two host names therefore gets two
   * entries. A value reclaimed by the collector is rebuilt by the loader on the next lookup.
   */
  private final LoadingCache<SchemaRequestKey, String> _swaggerSchemaCache =
    CacheBuilder
      .newBuilder()
      .softValues()
      .build( new CacheLoader<SchemaRequestKey, String>()
                    {
                      @Override
                      public String load( @NotNull SchemaRequestKey key ) throws Exception
                      {
                        return materializeSchema( key );
                      }
                    } );
  private final Function<String, ? extends SwaggerDocument> _swaggerSchemaLoader;
  private final Function<String, ? extends JsonSchemaWithValidation> _jsonSchemaLoader;

  private ApiDocsCache()
  {
    // Both lambdas look up the PLDependencies caches on each call rather than once here, so they
    // use whatever those caches hold when a document is first built.
    _swaggerSchemaLoader = key -> PLDependencies.getSwaggerSchemaCache().getSchema( key );
    _jsonSchemaLoader = key -> PLDependencies.getJsonSchemaCache().getSchemaWithValidation( key );
  }

  /**
   * Lets a caller supply its own loaders in place of the PLDependencies lookups; the cache field
   * is initialized the same way under either constructor.
   */
  ApiDocsCache( Function<String, ? extends SwaggerDocument> swaggerSchemaLoader,
                Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader )
  {
    _swaggerSchemaLoader = swaggerSchemaLoader;
    _jsonSchemaLoader = jsonSchemaLoader;
  }

  String loadAssociatedSchemaImpl( RequestContext requestContext )
  {
    HttpServletRequest servletRequest = requestContext.getRawRequest();
    String schemaName = requestContext.getApiFqn();
    // For a context path "/app" and servlet path "/rest" this gives "/app/rest"; server "srv" on
    // port 8080 gives host "srv:8080".
    String basePath = servletRequest.getServletContext().getContextPath() + servletRequest.getServletPath();
    String host = servletRequest.getServerName() + ":" + servletRequest.getServerPort();
    String scheme = servletRequest.getScheme();

    // getUnchecked runs materializeSchema only on a miss, and a checked exception from the loader
    // comes back wrapped in an unchecked one; a null API name makes the key's hashCode throw.
    return _swaggerSchemaCache.getUnchecked( new SchemaRequestKey( schemaName, basePath, host, scheme ) );
  }

  /**
   * A fresh SchemaDefinitionAliasMapsManager is made for each build, so no alias state carries
   * over between documents; the returned text is what the cache stores.
   */
  private String materializeSchema( SchemaRequestKey requestKey )
  {
    SwaggerDocument schema = _swaggerSchemaLoader.apply( requestKey._schemaName );

    ObjectNode schemaContents = SwaggerSchemaWriter.writeSchema( schema,
                                                                 _jsonSchemaLoader,
                                                                 new SchemaDefinitionAliasMapsManager( _jsonSchemaLoader ),
                                                                 requestKey._basePath,
                                                                 requestKey._host,
                                                                 requestKey._scheme,
                                                                 null );

    return JsonUtils.prettyPrintConfig( schemaContents );
  }

  /**
   * Cache key that is equal only when all four strings match. None of the fields may be null,
   * since equals and hashCode call methods on each of them.
   */
  private static class SchemaRequestKey
  {
    private String _schemaName;
    private String _basePath;
    private String _host;
    private String _scheme;

    public SchemaRequestKey( String schemaName, String basePath, String host, String scheme )
    {
      _schemaName = schemaName;
      _basePath = basePath;
      _host = host;
      _scheme = scheme;
    }

    @Override
    public boolean equals( Object o )
    {
      if( this == o )
      {
        return true;
      }
      if( o == null || getClass() != o.getClass() )
      {
        return false;
      }

      SchemaRequestKey that = (SchemaRequestKey) o;

      if( !_schemaName.equals( that._schemaName ) )
      {
        return false;
      }
      if( !_basePath.equals( that._basePath ) )
      {
        return false;
      }
      if( !_host.equals( that._host ) )
      {
        return false;
      }
      return _scheme.equals( that._scheme );

    }

    @Override
    public int hashCode()
    {
      // Standard 31-multiplier combination over the same four fields that equals compares, so
      // equal keys get equal hashes.
      int result = _schemaName.hashCode();
      result = 31 * result + _basePath.hashCode();
      result = 31 * result + _host.hashCode();
      result = 31 * result + _scheme.hashCode();
      return result;
    }
  }
}
