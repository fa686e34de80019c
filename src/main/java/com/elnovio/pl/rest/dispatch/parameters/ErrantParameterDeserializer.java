/*
 * Placeholder for a parameter whose type has no supported deserializer: it keeps the parameter and
 * reports the type system's error type as its runtime type. Asking it to deserialize always
 * throws.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * A {@link ParameterDeserializer} used for any unsupported parameter type
 */
public class ErrantParameterDeserializer implements ParameterDeserializer {

  private final SwaggerParameterImpl _parameter;

  public ErrantParameterDeserializer(SwaggerParameterImpl parameter) {
    _parameter = parameter;
  }

  @Override
  public void deserializeAndValidate(RequestContextImpl requestContext, RequestValidationResult validationResult) {
    // Always throws UnsupportedOperationException, whatever the request.
    throw new UnsupportedOperationException();
  }

  @Override
  public SwaggerParameterImpl getParameter() {
    return _parameter;
  }

  @Override
  public IType getRuntimeType() {
    return TypeSystem.getErrorType();
  }
}
