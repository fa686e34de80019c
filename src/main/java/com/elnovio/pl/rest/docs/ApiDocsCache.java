/*
 * Serves an API's Swagger document, rendered as pretty-printed JSON, and caches it per combination
 * of API name, base path, host and port, scheme and current language. Each request is reduced to a
 * key. On a cache miss, the loader fetches the SwaggerDocument, writes it out with the JSON schema
 * loader and the request's base path, host and scheme, and then prints it. The public static
 * methods delegate to one shared instance built with the default loaders. The package-private
 * constructor accepts other loaders instead.
 */
package com.elnovio.pl.rest.docs;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.schema.SchemaDefinitionAliasMapsManager;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.rest.swagger.SwaggerSchemaWriter;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.rest.RequestContext;

import java.util.Objects;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;

public class ApiDocsCache
{
  private static final ApiDocsCache _instance  = new ApiDocsCache();

  public static String loadAssociatedSchema( RequestContext requestContext )
  {
    return _instance.loadAssociatedSchemaImpl( requestContext );
  }

  public static void clearCaches()
  {
    // Only the rendered strings are dropped. This call does not touch the loaders, so the next
    // request re-renders from whatever they return.
    _instance._swaggerSchemaCache.invalidateAll();
  }

  /**
   * The cache has no size limit or expiry; entries stay until clearCaches() is called or the
   * collector reclaims their softly held values under memory pressure.
   */
  private final LoadingCache<SchemaRequestKey, String> _swaggerSchemaCache = CacheBuilder.newBuilder().softValues().build(
    new CacheLoader<SchemaRequestKey, String>()
  {
    @Override
    public String load(@NotNull SchemaRequestKey key)
    {
      return materializeSchema( key );
    }
  }
  );
  /**
   * These functions are called only on a cache miss, once per distinct key, while the entry
   * remains cached.
   */
  private final Function<String, ? extends SwaggerDocument> _swaggerSchemaLoader;
  private final Function<String, ? extends JsonSchemaWithValidation> _jsonSchemaLoader;

  private ApiDocsCache()
  {
    _swaggerSchemaLoader =  apiFqn -> PLDependencies.getSwaggerSchemaCache().getSchema( apiFqn );
    _jsonSchemaLoader = jsonFqn -> PLDependencies.getJsonSchemaCache().getSchemaWithValidation( jsonFqn );
  }

  ApiDocsCache( Function<String, ? extends SwaggerDocument> swaggerSchemaLoader, Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader )
  {
    _swaggerSchemaLoader = swaggerSchemaLoader;
    _jsonSchemaLoader = jsonSchemaLoader;
  }

  String loadAssociatedSchemaImpl(RequestContext requestContext)
  {
    HttpServletRequest servletRequest = requestContext.getRawRequest();
    String schemaName = requestContext.getApiFqn();
    // The context path and servlet path are joined. For example, "/app" and "/rest" give
    // "/app/rest", so the same API mounted under two paths is cached twice.
    String basePath = servletRequest.getServletContext().getContextPath() + servletRequest.getServletPath();
    // The server name and port are used as the request sees them. For example, localhost on port
    // 8080 gives "localhost:8080".
    String host = servletRequest.getServerName() + ":" + servletRequest.getServerPort();
    String scheme = servletRequest.getScheme();
    // getUnchecked wraps any exception thrown by the loader in an unchecked exception instead of a
    // checked one. The current language is part of the key, so each language gets its own rendered
    // copy.
    return _swaggerSchemaCache.getUnchecked(new SchemaRequestKey( schemaName, basePath, host, scheme, MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage() ));
  }


  private String materializeSchema( SchemaRequestKey requestKey )
  {
    SwaggerDocument schema = _swaggerSchemaLoader.apply( requestKey._schemaName );

    // A fresh alias maps manager is made for each render, so no alias state carries over between
    // keys.
    ObjectNode schemaContents = SwaggerSchemaWriter.writeSchema( schema, _jsonSchemaLoader, new SchemaDefinitionAliasMapsManager(_jsonSchemaLoader), requestKey._basePath, requestKey._host, requestKey._scheme, null );
    return JsonUtils.prettyPrintConfig( schemaContents );
  }

  /**
   * The key's equality and hash must cover the same five fields, or equal requests would miss each
   * other in the cache.
   */
  private static class SchemaRequestKey
  {
    private String _schemaName;
    private String _basePath;
    private String _host;
    private String _scheme;
    private GWLanguage _language;

    public SchemaRequestKey(String schemaName, String basePath, String host, String scheme, GWLanguage language)
    {
      _schemaName = schemaName;
      _basePath = basePath;
      _host = host;
      _scheme = scheme;
      _language = language;
    }

    @Override
    public boolean equals(Object o)
    {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;

      SchemaRequestKey that = (SchemaRequestKey) o;

      if(!_schemaName.equals(that._schemaName)) return false;
      if(!_basePath.equals(that._basePath)) return false;
      if(!_host.equals(that._host)) return false;
      // The language is compared null-tolerantly. The other four fields are compared with equals
      // on this key's own values, so those fields must be non-null.
      if(!Objects.equals(_language, that._language)) return false;
      return _scheme.equals(that._scheme);

    }

    @Override
    public int hashCode()
    {
      // Objects.hash accepts a null language, which stays consistent with the null-tolerant
      // comparison in equals.
      return Objects.hash(_schemaName, _basePath, _host, _scheme, _language);
    }
  }
}
