package com.elnovio.util.webservices;

/**
 * Settings shared by the web service servers and clients.
 */
public class Globals {
  /**
   * The JDK's own default for the number of entity expansions in one XML document.
   */
  private static final String DEFAULT_ENTITY_EXPANSION_LIMIT = "64000";
  private static final String SOAP_PATH = "/soap";

  private Globals() {
  }

  /**
   * The WSDL location of a web service API on a server: the server's SOAP endpoint ("/soap" under
   * the server URL), the API name, then "?wsdl".
   */
  public static String getServerApiUrl(String serverURL, String apiName) {
    String url = serverURL;
    while (url.endsWith("/")) {
      url = url.substring(0, url.length() - 1);
    }
    if (!url.endsWith(SOAP_PATH)) {
      url = url + SOAP_PATH;
    }
    return url + "/" + apiName + "?wsdl";
  }

  /**
   * Limits entity expansion in parsed XML, guarding the web services against entity expansion
   * attacks, unless a limit is already set.
   */
  public static void setDefaultEntityExpansionLimit() {
    if (System.getProperty("jdk.xml.entityExpansionLimit") == null) {
      System.setProperty("jdk.xml.entityExpansionLimit", DEFAULT_ENTITY_EXPANSION_LIMIT);
    }
  }
}
