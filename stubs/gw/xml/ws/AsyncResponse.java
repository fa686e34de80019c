// Stand-in for the scripting-language runtime's gw.xml.ws.AsyncResponse (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

/**
 * The response of a web service call made without waiting: the result once it has come, and the SOAP envelopes.
 */
public interface AsyncResponse<T, E> {

  /** Waits for the response and gives its result; a fault is thrown. */
  T get();

  E getRequestEnvelope();

  E getResponseEnvelope();
}
