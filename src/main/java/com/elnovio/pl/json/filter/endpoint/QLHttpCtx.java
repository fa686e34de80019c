package com.elnovio.pl.json.filter.endpoint;

import com.elnovio.pl.json.filter.QLCtx;
import com.elnovio.pl.json.filter.QLUtils;
import com.fasterxml.jackson.databind.JsonNode;

import graphql.schema.GraphQLSchema;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A QL context read from an HTTP request: with GET from the "query", "operationName" and "variables"
 * parameters (variables as JSON text), with POST from a JSON body holding the same three members.
 */
public class QLHttpCtx extends QLCtx
{
  public enum HttpMethod
  {
    GET, POST
  }

  private final HttpMethod _method;
  private final HttpServletRequest _request;
  private final HttpServletResponse _response;

  protected QLHttpCtx( GraphQLSchema schema, HttpMethod method, HttpServletRequest req, HttpServletResponse resp,
                       Optional<String> query, Optional<String> operationName, Optional<Map<String, Object>> variables )
  {
    super( schema, query, operationName, variables );
    _method = method;
    _request = req;
    _response = resp;
  }

  public static QLHttpCtx from( GraphQLSchema schema, HttpMethod method, HttpServletRequest req, HttpServletResponse resp )
  {
    try
    {
      if( method == HttpMethod.POST )
      {
        JsonNode body = QLUtils.mapper().readTree( req.getInputStream() );
        return new QLHttpCtx( schema, method, req, resp,
                              Optional.ofNullable( text( body == null ? null : body.get( "query" ) ) ),
                              Optional.ofNullable( text( body == null ? null : body.get( "operationName" ) ) ),
                              Optional.ofNullable( variables( body == null ? null : body.get( "variables" ) ) ) );
      }
      String variables = req.getParameter( "variables" );
      return new QLHttpCtx( schema, method, req, resp,
                            Optional.ofNullable( req.getParameter( "query" ) ),
                            Optional.ofNullable( req.getParameter( "operationName" ) ),
                            Optional.ofNullable( variables == null ? null : variables( QLUtils.mapper().readTree( variables ) ) ) );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * A query in the JSON form comes as an object; QLParser turns its text into QL.
   */
  private static String text( JsonNode node )
  {
    if( node == null || node.isNull() )
    {
      return null;
    }
    return node.isTextual() ? node.asText() : node.toString();
  }

  private static Map<String, Object> variables( JsonNode node )
  {
    return node == null || !node.isObject() ? null : QLUtils.jsonToMap( node );
  }

  public HttpMethod method()
  {
    return _method;
  }

  public HttpServletRequest request()
  {
    return _request;
  }

  public HttpServletResponse response()
  {
    return _response;
  }
}
