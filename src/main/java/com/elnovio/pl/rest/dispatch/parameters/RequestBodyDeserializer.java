/*
 * Turns a request body into an operation argument, recording schema problems in the given result.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;

import gw.api.json.JsonValidationResult;

public interface RequestBodyDeserializer {
    Object deserializeAndValidate(RequestContextImpl requestContext, JsonValidationResult validationResult);
}
