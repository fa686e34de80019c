package com.elnovio.util.webservices;

import com.elnovio.pl.system.integration.api.SOAPClientAPILocator;

import java.io.IOException;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

/**
 * Gives client proxies for the server's web service APIs.
 */
public class APILocator {

  private APILocator() {
  }

  /**
   * A proxy for the API interface on the server at the URL, sending the user name and password with
   * every call.
   */
  public static <T> T getAuthenticatedProxy(Class<T> apiInterface, String serverURL, String userName, String password) throws ServiceException {
    T proxy;
    try {
      proxy = SOAPClientAPILocator.getProxy(apiInterface, serverURL);
    } catch (IOException e) {
      throw new ServiceException("Cannot reach " + apiInterface.getName() + " at " + serverURL, e);
    }
    ((Stub) proxy)._setProperty(Stub.USERNAME_PROPERTY, userName);
    ((Stub) proxy)._setProperty(Stub.PASSWORD_PROPERTY, password);
    return proxy;
  }
}
