/*
 * Deserializes the request body for the body parameter by choosing a RequestBodyDeserializer by
 * content type and storing its result in the request context. A missing or empty body is an issue
 * only when the parameter is required. Parse failures and other runtime failures become validation
 * issues, while JSON schema issues of Error severity are reported as a single issue and lesser
 * ones are logged.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.fasterxml.jackson.core.JsonParseException;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.json.runtime.JsonDeserializationException;
import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.validation.ParameterValidationIssue;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.rest.MediaType;
import gw.api.rest.swagger.SwaggerParameter;
import gw.lang.reflect.IType;

import java.util.List;
import java.util.Map;

/**
 * {@link ParameterDeserializer} for an Operation parameter with location=body
 */
public class BodyParameterDeserializer implements ParameterDeserializer {

  private final SwaggerParameterImpl _parameter;
  private final IType _bodyParameterType;
  private final Map<MediaType, RequestBodyDeserializer> _deserializersByMediaType;

  public BodyParameterDeserializer( SwaggerParameterImpl parameter,
                                    IType bodyParameterType,
                                    Map<MediaType, RequestBodyDeserializer> deserializersByMediaType ) {
    _parameter = parameter;
    _bodyParameterType = bodyParameterType;
    // ImmutableMap keeps insertion order, which decides which compatible deserializer
    // findDeserializer picks first.
    _deserializersByMediaType = ImmutableMap.copyOf( deserializersByMediaType );
  }

  @Override
  public void deserializeAndValidate( RequestContextImpl requestContext, RequestValidationResult requestValidationResult ) {
    byte[] bodyAsBytes = requestContext.getBodyAsBytes();
    // A null or zero-length body skips deserialization altogether, so no deserialized body is set
    // in the context.
    if ( bodyAsBytes == null || bodyAsBytes.length == 0 ) {
      if ( Boolean.TRUE.equals( _parameter.getRequired() ) ) {
        requestValidationResult.addIssue( new ParameterValidationIssue( "body", SwaggerParameter.ParameterLocation.body,
            "Java.REST.Runtime.Validation.MissingRequiredBody" ) );
      }
      return;
    }

    RequestBodyDeserializer deserializer = findDeserializer( requestContext.getRequestContentType() );
    JsonValidationResult jsonValidationResult = new JsonValidationResult();
    Object deserializedResult = null;
    try {
      // Schema problems go into jsonValidationResult, while hard failures come out as exceptions
      // handled below.
      deserializedResult = deserializer.deserializeAndValidate( requestContext, jsonValidationResult );
    } catch ( JsonDeserializationException e ) {
      // Rethrow the underlying exception so it propagates up the stack
      throw e.getCause();

    } catch ( RuntimeException e ) {
      // A Jackson JsonParseException as the cause means malformed input, reported as a parse error
      // with the parser's message; any other runtime failure is reported with the exception's own
      // message.
      if ( e.getCause() instanceof JsonParseException ) {
        requestValidationResult.addIssue( new ParameterValidationIssue( "body", SwaggerParameter.ParameterLocation.body,
            "Java.REST.Runtime.Validation.ParseErrorInBody",
            e.getCause().getMessage() ) );
      } else {
        requestValidationResult.addIssue( new ParameterValidationIssue( "body", SwaggerParameter.ParameterLocation.body,
            "Java.REST.Runtime.Validation.ExceptionDuringDeserialization",
            e.getMessage() ));
      }
    }
    List<? extends JsonValidationIssue> errorIssues = jsonValidationResult.getIssues( JsonValidationIssueSeverity.Error );
    // All error-severity issues are wrapped together in one body issue carrying the whole JSON
    // result; when there are none, the remaining lower-severity issues are only logged.
    if ( errorIssues.size() > 0 ) {
      requestValidationResult.addIssue( new ParameterValidationIssue( "body", SwaggerParameter.ParameterLocation.body, jsonValidationResult ) );

    } else {
      // Log any other issues
      jsonValidationResult.logIssues( requestContext.getLogger() );
    }
    // A failed or empty deserialization leaves the context's deserialized body untouched.
    if (deserializedResult != null) {
      requestContext.setDeserializedBody( deserializedResult );
    }
  }

  /**
   * With a single registered media type, its deserializer is used whatever content type the
   * request declares. Otherwise the first compatible entry wins, and if none matches, Optional.get
   * throws NoSuchElementException.
   */
  private RequestBodyDeserializer findDeserializer(MediaType requestMediaType) {
    if ( _deserializersByMediaType.size() == 1 ) {
      return _deserializersByMediaType.values().iterator().next();
    }

    return _deserializersByMediaType.entrySet().stream()
        .filter( e -> e.getKey().isCompatible( requestMediaType ) )
        .findFirst()
        .get()
        .getValue();
  }

  @Override
  public SwaggerParameterImpl getParameter() {
    return _parameter;
  }

  @Override
  public IType getRuntimeType() {
    return _bodyParameterType;
  }
}
