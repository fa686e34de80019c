/*
 * Answers OPTIONS requests for one path item. It returns 200 with an empty body and an Allow
 * header that lists the path's other methods plus OPTIONS, built once in the constructor. It
 * requires no authentication and has no Swagger operation or serialization options.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;

import gw.api.rest.Response;
import gw.api.rest.swagger.SwaggerOperation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class OptionsOperationHandler implements OperationHandler
{
  private final String _allowedMethods;
  private final SwaggerPathItem _pathItem;

  public OptionsOperationHandler(Collection<String> otherMethods,
                                 SwaggerPathItem pathItem)
  {
    // The set removes duplicate method names and ensures OPTIONS is always listed.
    Set<String> allowedMethodsPlusOptions = new HashSet<>(otherMethods);
    allowedMethodsPlusOptions.add("OPTIONS");

    // Names are upper-cased, then sorted alphabetically, e.g. {"post","get"} gives "GET, OPTIONS,
    // POST".
    _allowedMethods = allowedMethodsPlusOptions.stream()
      .map(String::toUpperCase)
      .sorted()
      .collect(Collectors.joining(", "));
    _pathItem = pathItem;
  }

  @Override
  public boolean requiresAuthentication()
  {
    return false;
  }

  @Override
  public Response handleOperation(RequestContextImpl rc)
  {
    // Every request gets the same response; the request context is not read.
    return Response.status(200)
      .header("Allow", _allowedMethods)
      .header("Content-Length", 0)
      .build();
  }

  @Override
  public SwaggerJsonSerializationOptions getJsonSerializationOptions()
  {
    return null;
  }

  @Override
  public SwaggerOperation getOperation()
  {
    return null;
  }

  @Override
  public SwaggerPathItem getPathItem()
  {
    return _pathItem;
  }
}
