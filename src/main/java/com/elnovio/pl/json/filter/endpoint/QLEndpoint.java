/*
 * Serves GraphQL requests over HTTP: GET and POST both wrap the servlet request and response with
 * the cached target schema into a context, build a request from it, run it through the engine and
 * write the result as JSON. The schema cache is static and shared by every request this servlet
 * handles.
 */
package com.elnovio.pl.json.filter.endpoint;

import com.elnovio.pl.json.filter.FilterSchemaCache;
import com.elnovio.pl.json.filter.FilterSchemaCacheImpl;
import com.elnovio.pl.json.filter.QLUtils;
import com.elnovio.pl.json.filter.endpoint.exec.QLEngine;
import com.elnovio.pl.json.filter.endpoint.exec.QLRequest;
import com.elnovio.pl.json.filter.endpoint.exec.QLResult;

import graphql.schema.GraphQLSchema;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QLEndpoint extends HttpServlet
{
  public static final String APPLICATION_JSON_UTF8 = "application/json;charset=UTF-8";
  private static final int ERROR_CODE = 500;
  /**
   * Joined with "#", the key reads "gw.px.simple.bean-1.0#IntegrationBean".
   */
  private static final String schemaName = String.join("#", "gw.px.simple.bean-1.0", "IntegrationBean");
  private static final FilterSchemaCache _schemaCache = new FilterSchemaCacheImpl();

  public static GraphQLSchema targetSchema() {
    return _schemaCache.getQLSchema(schemaName);
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    final QLHttpCtx ctx = QLHttpCtx.from(targetSchema(), QLHttpCtx.HttpMethod.POST, req, resp);
    doRequest(ctx);

  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    final QLHttpCtx ctx = QLHttpCtx.from(targetSchema(), QLHttpCtx.HttpMethod.GET, req, resp);
    doRequest(ctx);
  }

  protected void doRequest(QLHttpCtx ctx)
  {
    /*
     * New request per http method post / get etc.
     */
    QLRequest req = QLRequest.createRequest(ctx);
    /*
     * Execute the request
     */
    final QLResult result = QLEngine.execute(req);
    processResponse(ctx, result);
  }

  protected void processResponse(QLHttpCtx ctx, QLResult result)
  {
    // Content type and status are set before the body is written, because the servlet container
    // ignores them once writing output has committed the response.
    ctx.response().setContentType(APPLICATION_JSON_UTF8);

    // Any error yields status 500, yet the body still carries the data next to the errors; without
    // errors the container's default status stands.
    if (result.hasErrors()) {
      ctx.response().setStatus(ERROR_CODE);
    }

    writeResponse(ctx.response(), result.buildResponseMap());
  }

  protected void writeResponse(HttpServletResponse resp, Object response)
  {
    try {
      QLUtils.mapper().writeValue(resp.getOutputStream(), response);
    } catch (IOException e) {
      // Write failures surface unchecked because this method declares no checked exceptions.
      throw new UncheckedIOException(e);
    }
  }
}
