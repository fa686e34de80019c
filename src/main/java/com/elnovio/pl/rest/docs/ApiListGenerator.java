/*
 * Builds a JSON index of the published APIs, keyed by each API's base path, holding its title,
 * description and, when it serves the Swagger endpoint, a docs URL built from the current request.
 * The public method loads the published API documents through PLDependencies, while the
 * package-private one takes them from whatever stream the supplier gives.
 */
package com.elnovio.pl.rest.docs;

import com.elnovio.pl.rest.publish.PublishedAPIsConfigCache;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.json.JsonObject;
import gw.api.rest.RequestContext;

import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

public class ApiListGenerator
{
  public static JsonObject createApiListJson( RequestContext requestContext, String swaggerEndpoint )
  {
    return createApiListJson( requestContext, swaggerEndpoint, () -> PublishedAPIsConfigCache.getPublishedAPIs().getPublishedAPINames()
      .stream()
      .map(
        key -> PLDependencies.getSwaggerSchemaCache().getSchema( key ) ) );
  }

  static JsonObject createApiListJson( RequestContext requestContext, String swaggerEndpoint, Supplier<Stream<SwaggerDocument>> publishedApiLoader )
  {
    HttpServletRequest servletRequest = requestContext.getRawRequest();
    String basePath = servletRequest.getServletContext().getContextPath() + servletRequest.getServletPath();
    String host = servletRequest.getServerName() + ":" + servletRequest.getServerPort();
    String scheme = servletRequest.getScheme();
    // For scheme "http", host "srv:8080" and base path "/app/rest", the parts are joined as "http"
    // + "://" + "srv:8080" + "/app/rest".
    String baseUrl = scheme + "://" + host + basePath;

    JsonObject result = new JsonObject();
    publishedApiLoader.get().forEach( api -> result.put( api.getBasePath(), createApiInfo( api, baseUrl, swaggerEndpoint ) ) );

    return result;
  }

  private static JsonObject createApiInfo( SwaggerDocument api, String baseUrl, String swaggerEndpoint )
  {
    JsonObject result = new JsonObject();

    result.put( "basePath", api.getBasePath() );
    result.put( "description", api.getInfo().getDescription() );
    result.put( "title", api.getInfo().getTitle() );

    // The docs link is added only when the API defines a path equal to swaggerEndpoint; for base
    // path "/claims" and endpoint "/swagger.json", both are appended to baseUrl in that order.
    if( api.getPaths().containsKey( swaggerEndpoint ) )
    {
      result.put( "docs", baseUrl + api.getBasePath() + swaggerEndpoint );
    }
    return result;
  }
}
