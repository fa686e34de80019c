/*
 * Contract each parameter deserializer meets: read its parameter from the request context, report
 * problems into the validation result, and expose the parameter and runtime type.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.rest.dispatch.validation.RequestValidationResult;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;

import gw.lang.reflect.IType;

/**
 * Interface for parameter type deserializers.
 */
public interface ParameterDeserializer {

  void deserializeAndValidate(RequestContextImpl requestContext,
                              RequestValidationResult validationResult);

  SwaggerParameterImpl getParameter();

  IType getRuntimeType();
}
