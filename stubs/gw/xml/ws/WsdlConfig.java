// Stand-in for the scripting-language runtime's gw.xml.ws.WsdlConfig (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

import gw.xml.XmlElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of one web service port: where to call it, how long to wait and which HTTP headers to send.
 */
public class WsdlConfig {

  private String _serverOverrideUrl;
  private int _callTimeout;
  private final Map<String, String> _requestHttpHeaders = new LinkedHashMap<>();
  private final List<XmlElement> _requestSoapHeaders = new ArrayList<>();

  /** The address to call instead of the one in the WSDL, or null. */
  public String getServerOverrideUrl() {
    return _serverOverrideUrl;
  }

  public void setServerOverrideUrl(String serverOverrideUrl) {
    _serverOverrideUrl = serverOverrideUrl;
  }

  /** Milliseconds to wait for a response; 0 waits without limit. */
  public int getCallTimeout() {
    return _callTimeout;
  }

  public void setCallTimeout(int callTimeout) {
    _callTimeout = callTimeout;
  }

  /** HTTP headers sent with each request; the map is live. */
  public Map<String, String> getRequestHttpHeaders() {
    return _requestHttpHeaders;
  }

  /** SOAP header elements sent with each request; the list is live. */
  public List<XmlElement> getRequestSoapHeaders() {
    return _requestSoapHeaders;
  }
}
