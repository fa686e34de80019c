/*
 * Builds a single HTTP 500 error body once, at construction, from either JSON validation issues or
 * a caught exception, and serializes it to a JSON object. Every later handleOperation call returns
 * that same object, whatever the request. The handler requires no authentication and exposes no
 * Swagger operation, path item or serialization options, so those getters return null.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.system.exception.ErrorInfoSerializer;

import gw.api.exception.ErrorInfo;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.rest.Response;
import gw.api.rest.exceptions.RequestErrorDetails;
import gw.api.rest.exceptions.RequestErrorInfo;
import gw.api.rest.swagger.SwaggerOperation;

import java.util.Collections;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Class ErrantOperationHandler is an operation handler for errant operations. It always returns an error response
 * (with status 500) carrying the error details gathered at construction.
 */
public class ErrantOperationHandler implements OperationHandler {
  /**
   * Serialized once in the constructor and shared by every response and by getErrorInfo; it is
   * never rebuilt.
   */
  private final    ObjectNode _errorInfo;


  /**
   * Each validation issue becomes one RequestErrorDetails holding only its localized message with
   * location, so three issues give three details and an empty issue list gives an empty details
   * list; the error code is this handler's own class name.
   */
  public ErrantOperationHandler( @NotNull JsonValidationResult validationResult ) {
    // Build the ErrorInfo
    ErrorInfo errorInfo = new RequestErrorInfo( 500,
                                                DisplayKey.get( "Java.REST.Runtime.ErrantOperation.UserMessage" ),
                                                DisplayKey.get( "Java.REST.Runtime.ErrantOperation.DeveloperMessage" ),
                                                validationResult.getIssues().stream()
                                                    .map( i -> new RequestErrorDetails( null, null, null,
                                                                                        i.localizeMessageWithLocation() ) )
                                                    .collect( Collectors.toList() ) )
        .withErrorCode( getClass().getName() );
    _errorInfo = ErrorInfoSerializer.toJsonObject( errorInfo );
  }


  /**
   * Exactly one detail is built, from the exception; the error code is the exception's class name,
   * so an IllegalStateException yields the code "java.lang.IllegalStateException".
   */
  public ErrantOperationHandler( @NotNull Exception exception ) {
    // Build the ErrorInfo
    ErrorInfo errorInfo = new RequestErrorInfo( 500,
                                                DisplayKey.get( "Java.REST.Runtime.ErrantOperation.UserMessage" ),
                                                DisplayKey.get( "Java.REST.Runtime.ErrantOperation.DeveloperMessage" ),
                                                Collections.singletonList( new RequestErrorDetails( exception ) ) )
        .withErrorCode( exception.getClass().getName() );
    _errorInfo = ErrorInfoSerializer.toJsonObject( errorInfo );
  }


  public ObjectNode getErrorInfo() {
    return _errorInfo;
  }

  @Override
  public boolean requiresAuthentication() {
    return false;
  }

  @Override
  public Response handleOperation( RequestContextImpl requestContext ) {
    // Status, body and content type are the same for every call; the request context is not read.
    return Response.status( 500 ).entity( _errorInfo ).type( "application/json" ).build();
  }


  @Override
  public SwaggerJsonSerializationOptions getJsonSerializationOptions() {
    // Returns null here and in the two getters below, because no Swagger operation backs this
    // handler.
    return null;
  }

  @Override
  public SwaggerOperation getOperation() {
    return null;
  }

  @Override
  public SwaggerPathItem getPathItem() {
    return null;
  }
}
