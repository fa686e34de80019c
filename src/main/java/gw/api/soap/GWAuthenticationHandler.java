/*
 * Implements CallHandler by adding the stored user name and password as two SOAP headers in one
 * fixed namespace to each outbound request, and does nothing with responses.
 * SOAPServiceBase.addGWAuthentication creates it from an HTTP endpoint's user name and password.
 */
package gw.api.soap;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import javax.xml.namespace.QName;

/**
 * Passes the Elnovio Authentication credentials using Elnovio's special
 * soap headers.
 */
@PublishInGosu
public class GWAuthenticationHandler implements CallHandler {

  /**
   * Both header names are qualified with this namespace.
   */
  private static final String ELNOVIO_NAMESPACE = "http://www.elnovio.com/soap";

  private String _userName;
  private String _password;

  @Scriptable(ScriptabilityModifier.ALL)
  public GWAuthenticationHandler( String userName, String password ) {
    _userName = userName;
    _password = password;
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void beforeRequest( String operationName, Object[] args, OutboundHeaders headers ) {
    // Both headers are added on every request with the values given to the constructor;
    // OutboundHeaders appends them rather than replacing earlier ones.
    headers.setHeader(new QName(ELNOVIO_NAMESPACE, "gw_auth_user_prop"), _userName);
    headers.setHeader(new QName(ELNOVIO_NAMESPACE, "gw_auth_password_prop"), _password);
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void afterRequest( String operationName, Object returnValue, InboundHeaders headers ) {
    // nothing to do
  }
}
