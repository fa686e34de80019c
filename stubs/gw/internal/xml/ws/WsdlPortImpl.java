// Stand-in for the scripting-language runtime's gw.internal.xml.ws.WsdlPortImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.xml.ws.AsyncResponse;
import gw.xml.ws.WsdlConfig;

import javax.xml.namespace.QName;

/**
 * The base of a generated web service port: its type data and settings. Calls go through the current
 * {@link WsdlInvoker}.
 */
public abstract class WsdlPortImpl {

  private final WsdlPortTypeDataImpl _typeData;
  private final WsdlConfig _config;

  protected WsdlPortImpl(WsdlPortTypeDataImpl typeData, WsdlConfig config) {
    _typeData = typeData;
    _config = config;
  }

  public WsdlConfig getConfig() {
    return _config;
  }

  public QName getServiceQName() {
    return _typeData.getServiceQName();
  }

  public QName getPortQName() {
    return _typeData.getPortQName();
  }

  /** The address called: the configured override, else the one the WSDL gives the port. */
  public String getAddress() {
    String override = _config == null ? null : _config.getServerOverrideUrl();
    if (override != null) {
      return override;
    }
    return _typeData.getAddress() == null ? null : _typeData.getAddress().toString();
  }

  /** Calls the operation and waits for its result; a fault the service throws is thrown here. */
  protected Object invoke(String operation, Object[] args) {
    return WsdlInvoker.get().invoke(this, operation, args);
  }

  /** Calls the operation without waiting; the response gives its result once it has come. */
  @SuppressWarnings("rawtypes")
  protected AsyncResponse invokeAsync(String operation, Object[] args) {
    return WsdlInvoker.get().invokeAsync(this, operation, args);
  }
}
