/*
 * An error detail that can carry the offending request parameter's name, its location and a line
 * number as named properties, which the typed getters read back.
 */
package gw.api.rest.exceptions;

import gw.api.exception.ErrorDetail;
import gw.api.rest.swagger.SwaggerParameter;

public class RequestErrorDetails extends ErrorDetail {
  public static final String PARAMETER_NAME_PROP = "parameterName";
  public static final String PARAMETER_LOCATION_PROP = "parameterLocation";
  public static final String LINE_NUMBER_PROP = "lineNumber";

  public RequestErrorDetails(String parameterName, SwaggerParameter.ParameterLocation parameterLocation, Integer lineNumber, String message) {
    // If any of the three is non-null, all three are passed to with, including the null ones; when
    // all are null, none is recorded and only the message is set.
    if (parameterLocation != null || parameterName != null || lineNumber != null ) {
      with(PARAMETER_NAME_PROP, parameterName);
      with(PARAMETER_LOCATION_PROP, parameterLocation);
      with(LINE_NUMBER_PROP, lineNumber);
    }
    withMessage(message);
  }

  public RequestErrorDetails(String message) {
    withMessage(message);
  }

  @Override
  @SuppressWarnings({"CovariantReturnType", "RedundantSuppression"})
  public RequestErrorDetails withCause(Throwable t) {
    return (RequestErrorDetails) super.withCause(t);
  }

  // for clone()
  public RequestErrorDetails(RequestErrorDetails source) {
    super(source);
  }

  @SuppressWarnings("CloneDoesntCallSuperClone")
  @Override
  public RequestErrorDetails clone() {
    // Builds through the copy constructor instead of Object.clone, so the returned object is a
    // RequestErrorDetails.
    return new RequestErrorDetails(this);
  }

  public RequestErrorDetails(Throwable t) {
    // Sets only a cause; no message or parameter properties are recorded.
    withCause(t);
  }

  public String getParameterName() {
    return (String) getPropertyValue(PARAMETER_NAME_PROP);
  }

  public SwaggerParameter.ParameterLocation getParameterLocation() {
    return (SwaggerParameter.ParameterLocation) getPropertyValue(PARAMETER_LOCATION_PROP);
  }

  public Integer getLineNumber() {
    return (Integer) getPropertyValue(LINE_NUMBER_PROP);
  }
}
