// Stand-in for the scripting-language runtime's HTTP headers of a web-service request (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

/**
 * The HTTP headers of a web-service request.
 */
public interface HttpHeaders {
  /**
   * @return the value of the named header, or null if the request has none
   */
  String getHeader(String name);
}
