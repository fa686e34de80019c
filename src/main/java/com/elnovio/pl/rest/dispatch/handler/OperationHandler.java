/*
 * Defines what the dispatcher needs from a REST operation: a Response for a request, its Swagger
 * operation, path item and JSON serialization options, and whether it needs authentication. By
 * default there is no profiler key and no reserved database connection.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;

import gw.api.rest.Response;
import gw.api.rest.swagger.SwaggerOperation;

public interface OperationHandler {
  Response handleOperation( RequestContextImpl requestContext );


  SwaggerJsonSerializationOptions getJsonSerializationOptions();

  SwaggerOperation getOperation();

  SwaggerPathItem getPathItem();

  boolean requiresAuthentication();


  default String getProfilerKey() {
    return null;
  }


  default boolean reserveDBConnection() {
    return false;
  }
}
