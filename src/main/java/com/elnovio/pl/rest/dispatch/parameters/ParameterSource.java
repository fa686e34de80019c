/*
 * Supplies one handler-method argument from the request context.
 */
package com.elnovio.pl.rest.dispatch.parameters;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;

public interface ParameterSource {
  Object parameterValue(RequestContextImpl requestContext);
}
