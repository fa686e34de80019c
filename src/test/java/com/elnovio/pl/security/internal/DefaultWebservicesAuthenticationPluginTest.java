package com.elnovio.pl.security.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gw.internal.xml.ws.server.WebservicesRequest;
import gw.plugin.security.WebservicesAuthenticationContext;
import gw.util.Base64Util;
import gw.xml.XmlElement;
import gw.xml.ws.WsiAuthenticationException;
import gw.xsd.elnovio.soapheaders.Authentication;

import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * The web-service authentication plug-in decides on a SOAP call's credentials as the web-service servlet hands
 * them over: the envelope's SOAP headers and the request's HTTP headers.
 */
public class DefaultWebservicesAuthenticationPluginTest {

  @Test
  public void refusesACallOfferingBothHttpBasicAndSoapHeaderCredentials() {
    String basic = "Basic " + Base64Util.encode("su:gw".getBytes(StandardCharsets.UTF_8));
    // As the servlet reads the call: the HTTP headers of the request and the envelope's Header element.
    WebservicesRequest request = new WebservicesRequest(null, "http://localhost/app/ws/SomeAPI",
        name -> "Authorization".equals(name) ? basic : null);
    XmlElement soapHeaders = new XmlElement(new QName("http://www.w3.org/2003/05/soap-envelope", "Header"));
    Authentication authentication = new Authentication();
    authentication.setUsername("su");
    authentication.setPassword("gw");
    soapHeaders.addChild(authentication);

    // As the DS runtime creates the component; the servlet then asks it for the caller.
    DefaultWebservicesAuthenticationPlugin plugin = new DefaultWebservicesAuthenticationPlugin();
    try {
      plugin.authenticate(new WebservicesAuthenticationContext(soapHeaders, request.getHttpServletRequest(), request.getHttpHeaders()));
      fail("a call with two kinds of credentials was accepted");
    } catch (WsiAuthenticationException e) {
      assertEquals("Multiple authentication methods provided: [HTTP Basic Authentication, Elnovio SOAP Header Authentication]",
          e.getMessage());
    }
  }
}
