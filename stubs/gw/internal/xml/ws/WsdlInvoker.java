// Stand-in for the scripting-language runtime's gw.internal.xml.ws.WsdlInvoker (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.xml.XmlElement;

/**
 * Makes the calls of generated web service ports. One invoker serves all ports; the platform may wrap the
 * current one (e.g. to log each call) with {@link #set}.
 */
public abstract class WsdlInvoker {

  private static volatile WsdlInvoker _instance = new LocalWsdlInvoker();

  public static WsdlInvoker get() {
    return _instance;
  }

  public static void set(WsdlInvoker invoker) {
    _instance = invoker;
  }

  /** Calls the operation and waits for its result; a fault the service throws is thrown here. */
  public abstract <T> T invoke(WsdlPortImpl port, String operationName, Object[] args);

  /** Calls the operation without waiting; the response gives its result once it has come. */
  public abstract AsyncResponseImpl<?, ? extends XmlElement> invokeAsync(WsdlPortImpl port, String operationName, Object[] args);
}
