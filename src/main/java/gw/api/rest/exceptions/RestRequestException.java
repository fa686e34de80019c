package gw.api.rest.exceptions;

import gw.api.rest.Response;

/**
 * An exception raised while handling a REST request that knows the response to send back for it.
 */
public abstract class RestRequestException extends RuntimeException {
  public abstract Response createResponse();
}
