package gw.api.rest;

import gw.api.rest.swagger.SwaggerOperation;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Context for the processing of an individual REST API request.
 * All information needed to route, business process, and generate a logging context is available from here.
 */
public interface RequestContext {

  /**
   * Access the wrapped HTTP servlet request.
   */
  HttpServletRequest getRawRequest();

  /**
   * Access to the raw path parameters as they come.
   * @return a map from parameter name to raw parameter value
   */
  Map<String, String> getRawPathParameters();

  /**
   * Access the bytes in the request body, as an array.
   */
  byte[] getBodyAsBytes();

  /**
   * Access the bytes in the request body, as a string.
   */
  String getBodyAsString();

  /**
   * Retrieves the raw request names of the query parameters.
   */
  Set<String> getRawQueryParameterNames();

  /**
   * Retrieves the raw request names of the form data parameters.
   */
  Set<String> getRawFormDataParameterNames();

  /**
   * Retrieves the values of the given query parameter from the raw HTTP servlet request bound to
   * this context.
   *
   * @param name Name of the parameter to retrieve
   * @return Values from the raw servlet request
   */
  List<String> getRawQueryParameterValues(String name);

  /**
   * Retrieves the value of a header bound to this request context.
   * @param name the name of the header to return
   * @return value of the header
   */
  String getRawHeaderValue(String name);

  /**
   * Retrieves the value of a form data parameter bound to this request context.
   *
   * @param name the name of the parameter to return
   * @return value of the parameter
   */
  Object getRawFormDataParameter(String name);

  /**
   * Retrieves the value of the query string parameter with the given name,
   * as defined by the swagger schema.
   *
   * @param name The name of the parameter of interest; must match what is from the definition in swagger.
   * @param <T>  The implied type of the parameter based on usage; this will be the loosely typed equivalent of what is defined in swagger.
   * @return value of parameter of given name.
   */
  <T> T getQueryParameterValue(String name);

  /**
   * Indicates whether the query string parameter with the given name,
   * as defined by the swagger schema, applies to the given request.
   *
   * @param name The name of the parameter of interest; must match what is from the definition in swagger.
   */
  boolean hasQueryParameter(String name);

  /**
   * Retrieves the value of the path parameter with the given name, as defined by the swagger schema.
   *
   * @param name The name of the parameter of interest; must match what is from the definition in swagger.
   * @param <T>  The implied type of the parameter based on usage; this will be the loosely typed equivalent of what is defined in swagger.
   * @return value of parameter of given name.
   */
  <T> T getPathParameterValue(String name);

  /**
   * Retrieves the value of the header parameter with the given name, as defined by the swagger schema.
   *
   * @param name The name of the parameter of interest; must match what is from the definition in swagger.
   * @param <T>  The implied type of the parameter based on usage; this will be the loosely typed equivalent of what is defined in swagger.
   * @return value of parameter of given name.
   */
  <T> T getHeaderParameterValue(String name);

  /**
   * Retrieves the value of the formData parameter with the given name, as defined by the swagger schema.
   *
   * @param name The name of the parameter of interest; must match what is from the definition in swagger.
   * @param <T>  The implied type of the parameter based on usage; this will be the loosely typed equivalent of what is defined in swagger.
   * @return value of parameter of given name.
   */
  <T> T getFormDataParameterValue(String name);

  /**
   * Indicates whether the form data parameter with the given name, as defined by the swagger schema, applies to the given request.
   *
   * @param name The name of the parameter of interest; must match what is from the definition in swagger.
   */
  boolean hasFormDataParameter(String name);

  /**
   * Returns the inferred response {@link MediaType}. This is inferred primarily from the {@code Accept}
   * header of the request.
   */
  MediaType getResponseContentType();

  /**
   * Returns the inferred request {@link MediaType}. This is inferred primarily from the {@code Content-Type}
   * header of the request.
   */
  MediaType getRequestContentType();

  /**
   * Return the request start time.
   */
  Date getRequestStartTime();

  /**
   * Returns the normalized path template associated with the matching route definition.
   * This is of the form {@code "/path/with/{parameter}/references"}.
   *
   */
  String getPathTemplate();

  /**
   * Returns the {@link SwaggerOperation} accessed by the request, as defined in the REST API
   * documentation.
   */
  SwaggerOperation getOperation();

  /**
   * The unique identifying name of the API operation associated with the request.
   */
  String getApiFqn();

  /**
   * Store a caller's chosen property in this context.
   *
   * @param name The name of the property to bind the value to.
   * @param val  The value to place in the context.  Type as-is.
   */
  <T> void putProperty(@NotNull String name, T val);

  /**
   * Retrieve a property value bound to the request context.
   *
   * @param name The name of the property to retrieve.
   * @return The value under the key or null if there is nothing bound to the key.
   */
  <T> T getProperty(@NotNull String name);

  /**
   * Returns the logger bound to the current request context.
   */
  @NotNull Logger getLogger();

  /**
   * Set the logger to be used by the request context
   * @param logger the logger
   */
  void setLogger(Logger logger);

  /**
   * Pushes an autocloseable to be closed after the context has closed.
   *
   * @param autoCloseable to close
   */
  void pushCloseable(AutoCloseable autoCloseable);
}
