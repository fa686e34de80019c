package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;

import gw.api.locale.DisplayKey;
import gw.api.rest.Response;
import gw.api.rest.exceptions.InternalServerErrorException;

import java.util.Map;

/**
 * Used to intercept the return value from the REST API implementation to potentially attach a status code,
 * process the value, or anything else that is needed
 */
public class ResponseHandler
{
  /**
   * -1 means no default status code. A handler that then returns anything other than a Response
   * fails with an internal server error.
   */
  private final int _defaultStatusCode;
  private final Map<String, ? extends ResponseSchema> _responseSchemasByResponseCode;
  
  public ResponseHandler(int defaultStatusCode, Map<String, ? extends ResponseSchema> responseSchemasByResponseCode)
  {
    _defaultStatusCode = defaultStatusCode;
    _responseSchemasByResponseCode = responseSchemasByResponseCode;
  }
  
  /**
   * A null return gives an empty response with the default status. A Response is passed through,
   * with its media type filled in only when it has an entity and no type. Any other value becomes
   * the entity under the default status.
   */
  public Response wrapHandlerReturnValue(Object handlerReturnValue, RequestContextImpl requestContext)
  {
    Response response;
    if(handlerReturnValue == null) {
      if (_defaultStatusCode == -1) {
        throw new InternalServerErrorException(DisplayKey.get("Java.REST.Runtime.Error.NoDefaultStatusCodeAndNullResponse"));
      }
      response = Response.status(_defaultStatusCode).build();
    }
    else if(handlerReturnValue instanceof Response) {
      response = (Response)handlerReturnValue;
      if(response.getEntity() != null && response.getMediaType() == null) {
        response = Response.fromResponse(response)
          .type(requestContext.getResponseContentType())
          .build();
      }
    }
    else {
      if (_defaultStatusCode == -1) {
        throw new InternalServerErrorException(DisplayKey.get("Java.REST.Runtime.Error.NoDefaultStatusCodeAndNonNullResponse"));
      }
      response = Response.status(_defaultStatusCode)
        .entity(handlerReturnValue)
        .type(requestContext.getResponseContentType())
        .build();
    }
    // Schemas are keyed by the status code as text, for example 201 is looked up as "201", then
    // "default".
    final String statusCode = Integer.toString(response.getStatus());
    final ResponseSchema responseSchema;
    // If both a specific status code and a default are present, the specific status code is preferred.
    if(_responseSchemasByResponseCode.containsKey(statusCode)) {
      responseSchema = _responseSchemasByResponseCode.get(statusCode);
    }
    else {
      responseSchema = _responseSchemasByResponseCode.get("default");
    }
    // The returned status code may not be included in any of the possible HTTP codes in the Swagger file,
    // in which case there is no schema to set.
    if(responseSchema != null) {
      requestContext.setResponseSchema(responseSchema);
    }
    
    return response;
  }
  
  int getDefaultStatusCode()
  {
    return _defaultStatusCode;
  }
  
  Map<String, ? extends ResponseSchema> getResponseSchemasByResponseCode()
  {
    return _responseSchemasByResponseCode;
  }
}
