/*
 * Answers HEAD requests by running the wrapped GET handler in full and then rebuilding its
 * response without a body. Before dropping the body, it serializes the entity with the GET
 * handler's serialization options and sends the result's length as Content-Length. The
 * Content-Type header is kept, with a UTF-8 charset added if none is given. Metadata, profiler
 * key, authentication and the database-connection choice all come from the wrapped handler, so a
 * HEAD request behaves like its GET counterpart.
 */
package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.serializers.RestSerializer;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;

import gw.api.rest.MediaType;
import gw.api.rest.Response;
import gw.api.rest.swagger.SwaggerOperation;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Class HeadOperationHandler is an operation handler for HEAD requests.
 * It handles the request using the handler of the matching GET operation and strips the body, if any, from the response.
 */
public class HeadOperationHandler implements OperationHandler {
  /**
   * The GET handler that every call is delegated to; it also carries any side effects of handling
   * the request.
   */
  private final OperationHandler _getOperation;

  public HeadOperationHandler( OperationHandler getOperation ) {
    _getOperation = getOperation;
  }


  @Override
  public SwaggerJsonSerializationOptions getJsonSerializationOptions() {
    return _getOperation.getJsonSerializationOptions();
  }


  @Override
  public Response handleOperation( RequestContextImpl requestContext ) {
    // Delegate the request handling to the GET operation
    Response getResponse = _getOperation.handleOperation( requestContext );

    // However, discard the body
    Response.ResponseBuilder builder = Response.fromResponse( getResponse );
    // Responses with no entity are copied unchanged, with no Content-Length or Content-Type added.
    if( getResponse.getEntity() != null )
    {
      long value = entitySize( getResponse.getEntity(), getResponse.getMediaType(), requestContext.getResponseSchema() );
      // A result of -1 means no size is known, so no Content-Length header is set.
      if( value != -1 )
      {
        builder.header( "Content-Length", value );
      }
      builder.entity( null );
      if( getResponse.getMediaType() != null )
      {
        String mediaType = getResponse.getMediaType().toString();
        // For example, "application/json" becomes "application/json; charset=UTF-8", while a type
        // that already names a charset is kept as it is.
        if( !mediaType.contains( "charset=" ) )
        {
          mediaType += "; charset=UTF-8";
        }
        builder.header( "Content-Type", mediaType );
      }
    }

    return builder.build();
  }


  @Override
  public SwaggerOperation getOperation() {
    return _getOperation.getOperation();
  }


  @Override
  public SwaggerPathItem getPathItem() {
    return _getOperation.getPathItem();
  }


  @Override
  public String getProfilerKey() {
    return _getOperation.getProfilerKey();
  }


  @Override
  public boolean requiresAuthentication() {
    return _getOperation.requiresAuthentication();
  }

  @Override
  public boolean reserveDBConnection() {
    return _getOperation.reserveDBConnection();
  }

  /**
   * Returns 0 for a null entity; otherwise it serializes the entity as the body would be sent,
   * using text/plain when no media type is given, and returns the length() of the result.
   */
  private long entitySize( Object responseEntity, MediaType mediaType, ResponseSchema responseSchema ) {
    if( responseEntity == null )
    {
      return 0L;
    }
    else
    {
      try{
        return RestSerializer.makeSerializable( responseEntity, mediaType != null ? mediaType : MediaType.TEXT_PLAIN, responseSchema,
                                               JsonUtils.transformSwaggerToJsonSerializationOptions( getJsonSerializationOptions() ) ).length();
      }
      catch( IOException e )
      {
        // Serialization failures are rethrown unchecked, so a HEAD request fails where serializing
        // the GET body would fail.
        throw new UncheckedIOException( e );
      }
    }
  }
}
