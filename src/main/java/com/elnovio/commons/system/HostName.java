package com.elnovio.commons.system;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The name of the host this JVM runs on.
 */
public class HostName {

  private HostName() {
  }

  /**
   * Returns the hostname as reported by the OS running this JVM, or "UnknownHostException" when
   * the local host name cannot be resolved, so callers always get a string.
   */
  public static String getLocalHostname() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      return "UnknownHostException";
    }
  }
}
