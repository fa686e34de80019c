package gw.plugin.security;

import gw.xml.XmlElement;
import gw.xml.ws.HttpHeaders;

import javax.servlet.http.HttpServletRequest;

/**
 * What a web-service request offers a WebservicesAuthenticationPlugin to authenticate its caller:
 * the SOAP headers of the envelope and the HTTP request with its headers.
 */
public class WebservicesAuthenticationContext {
  private final XmlElement _requestSoapHeaders;
  private final HttpServletRequest _httpServletRequest;
  private final HttpHeaders _httpHeaders;

  public WebservicesAuthenticationContext(XmlElement requestSoapHeaders, HttpServletRequest httpServletRequest, HttpHeaders httpHeaders) {
    _requestSoapHeaders = requestSoapHeaders;
    _httpServletRequest = httpServletRequest;
    _httpHeaders = httpHeaders;
  }

  /**
   * @return the SOAP headers of the request envelope, or null if it has none
   */
  public XmlElement getRequestSoapHeaders() {
    return _requestSoapHeaders;
  }

  public HttpServletRequest getHttpServletRequest() {
    return _httpServletRequest;
  }

  public HttpHeaders getHttpHeaders() {
    return _httpHeaders;
  }
}
