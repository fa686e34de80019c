/*
 * Answers OPTIONS requests with status 200, an empty body and an Allow header that lists the other
 * methods plus OPTIONS. It needs no authentication and returns no operation or serialization
 * options.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;

import gw.api.rest.Response;
import gw.api.rest.swagger.SwaggerOperation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class OptionsOperationHandler implements OperationHandler {
  private final String _allowedMethods;

  /**
   * Adds OPTIONS, upper-cases every name and sorts them into one comma-separated header value.
   * Example: ["get", "POST"] gives "GET, OPTIONS, POST".
   */
  public OptionsOperationHandler(Collection<String> otherMethods) {
    Set<String> allowedMethodsPlusOptions = new HashSet<>(otherMethods);
    allowedMethodsPlusOptions.add("OPTIONS");
    _allowedMethods = allowedMethodsPlusOptions.stream().map(String::toUpperCase).sorted().collect(Collectors.joining(", "));
  }

  @Override
  public boolean requiresAuthentication() {
    return false;
  }

  @Override
  public Response handleOperation(RequestContextImpl requestContext) {
    return Response.status(200)
            .header("Allow", _allowedMethods)
            .header("Content-Length", 0)
            .build();
  }

  @Override
  public SwaggerJsonSerializationOptions getJsonSerializationOptions() {
    return null;
  }

  @Override
  public SwaggerOperation getOperation() {
    return null;
  }
}
