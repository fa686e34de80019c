/*
 * Holds an HTTP response's status code, entity, media type and header map, and is created only
 * through ResponseBuilder. The static factories start a builder: ok sets 200, noContent sets 204,
 * status sets any code, and fromResponse starts from an existing response's values.
 */
package gw.api.rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Response to a REST API call.
 */
public class Response {

  private final int _statusCode;
  private final Object _entity;
  private final MediaType _entityType;
  private final Map<String, List<Object>> _headers;

  public static class ResponseBuilder {
    private Object _entity;
    private MediaType _entityType;
    private int _statusCode;
    private Map<String, List<Object>> _headers = new HashMap<>();

    protected ResponseBuilder() {
    }

    protected ResponseBuilder(Response response) {
      _entity = response._entity;
      _entityType = response._entityType;
      _statusCode = response._statusCode;
      // Copies the name-to-list entries, but each value list is still the source's own, so adding
      // a value under an existing name also changes the source response.
      _headers.putAll(response._headers);
    }

    public Response build() {
      // The builder's own header map is passed on without copying, so further header calls on this
      // builder also change responses it has already built.
      return new Response(_statusCode, _entity, _entityType, _headers);
    }

    public ResponseBuilder entity(Object entity) {
      _entity = entity;
      return this;
    }

    public ResponseBuilder header(String name, Object value) {
      if (value == null) {
        _headers.remove(name);
      } else {
        // Values accumulate per name, so two calls with the same name give a list of two. A null
        // value instead drops every value for that name.
        _headers.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
      }
      return this;
    }

    public ResponseBuilder withNoCacheHeadersIfNotAlreadySet() {
      if (!_headers.containsKey("Cache-Control")) {
        withNoCacheHeaders();
      }
      return this;
    }

    public ResponseBuilder withNoCacheHeaders() {
      // These shared lists are unmodifiable, so a later header call that adds to Cache-Control or
      // Expires throws UnsupportedOperationException.
      _headers.put("Cache-Control", RestHttpHeaders.STD_CACHE_CONTROL);
      _headers.put("Expires", RestHttpHeaders.STD_EXPIRES);
      return this;
    }

    public ResponseBuilder visit(Consumer<ResponseBuilder> block) {
      block.accept(this);
      return this;
    }

    public ResponseBuilder status(int statusCode) {
      _statusCode = statusCode;
      return this;
    }

    public ResponseBuilder type(String type) {
      // Goes through MediaType.parse, so a malformed string throws IllegalArgumentException here.
      _entityType = MediaType.parse(type);
      return this;
    }

    public ResponseBuilder type(MediaType type) {
      _entityType = type;
      return this;
    }
  }

  protected Response(int statusCode, Object entity, MediaType entityType,
                  Map<String, List<Object>> headers) {
    _statusCode = statusCode;
    _entity = entity;
    _entityType = entityType;
    _headers = headers;
  }

  public static ResponseBuilder fromResponse(Response response) {
    return new ResponseBuilder(response);
  }

  public static ResponseBuilder ok() {
    return status(200);
  }

  public static ResponseBuilder ok(Object entity) {
    return ok().entity(entity);
  }

  public static ResponseBuilder ok(Object entity, String type) {
    return ok(entity).type(type);
  }

  public static ResponseBuilder noContent() {
    return status(204);
  }

  public static ResponseBuilder status(int statusCode) {
    return new ResponseBuilder().status(statusCode);
  }

  /**
   * Returns entity for response
   */
  public Object getEntity() {
    return _entity;
  }

  /**
   * Returns map of headers set in response
   */
  @NotNull
  public Map<String, List<Object>> getHeaders() {
    return _headers;
  }

  /**
   * Returns entity mime type
   */
  public MediaType getMediaType() {
    return _entityType;
  }

  /**
   * Returns status code for response (i.e. 200, 404,...)
   */
  public int getStatus() {
    return _statusCode;
  }
}
