// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.IWsiWebMethod (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server;

/**
 * The web-method annotation of a web service method: how the method is published.
 */
public interface IWsiWebMethod {

  /** True when the public method is kept out of the service's operations. */
  boolean getExclude();
}
