package com.elnovio.pl.config.about;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataVersionsPrinter;
import com.elnovio.pl.system.server.InitTab;

import gw.api.config.external.ConfigServiceInfo;
import gw.api.system.PLConfigParameters;
import gw.api.webservice.systemTools.ServerVersion;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

/**
 * Serves the server's version information as a single JSON document.
 */
public class AboutServletHandler {

  /**
   * Handles server-rendered http request
   * <p>
   * Call {@link #getServerVersionAsJSON()} and
   * write the result, entirely & in one call, into response.
   *
   * @param request  http request
   * @param response http response
   * @throws IOException if the response cannot be written
   */
  public static void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // The JSON is built before the response is touched, so if building it throws, no header or
    // body has been written.
    String json = getServerVersionAsJSON();
    response.setContentType("application/json");
    // Set before getWriter() is called, because the servlet API ignores the character encoding
    // once the writer has been obtained.
    response.setCharacterEncoding("UTF-8");
    response.getWriter().write(json);
  }

  /**
   * Get Server Version As JSON.
   *
   * <pre>
   * {@code
   * {
   *  "ApplicationVersion": "BillingCenter - 1.2.3"
   *  "PlatformVersion": "3.2.1"
   *  "CustomerVersion": "4.3.2"
   *  "DatamodelVersion":
   *     "DatamodelRevision: BillingCenter Product Model DM - 1.2.3.0
   *     DatamodelImpl: BillingCenter Product Model DM MemImpl - 3.2.1-SNAPSHOT"
   *  "ExternalConfiguration": {
   *     "enabled": true,
   *     "AdminData": {
   *        "importTimestamp": 1700241884507,
   *        "version": "2.0"
   *      }
   *    }
   *  }
   * }
   *
   * </pre>
   */
  static String getServerVersionAsJSON() throws IOException {
    ServerVersion serverVersion = InitTab.getInstance().getServerVersion();
    JSONObject version = new JSONObject();
    version.put("ApplicationVersion", serverVersion.getAppVersion());
    version.put("PlatformVersion", serverVersion.getPlatformVersion());
    version.put("CustomerVersion", serverVersion.getCustomerVersion());
    // DatamodelVersion is a printed multi-line text block, not a nested JSON object.
    version.put("DatamodelVersion", MetadataVersionsPrinter.print(MetadataDependencies.getMetadataProperties()));
    version.put("ExternalConfiguration", getExternalConfigJson());

    StringWriter stringWriter = new StringWriter();
    version.writeJSONString(stringWriter);
    return stringWriter.toString();
  }

  /**
   * The "enabled" key is always present. AdminData is added only when the feature is on, so
   * clients must treat it as optional.
   */
  private static Map<String, Object> getExternalConfigJson() {
    Map<String, Object> externalConfiguration = new HashMap<>();
    Boolean enabled = PLConfigParameters.ConfigurationServiceEnabled.getValue();
    externalConfiguration.put("enabled", enabled);
    if (enabled) {
      Map<String, Object> admin = new HashMap<>();
      admin.put("version", ConfigServiceInfo.getAdminDataVersion());
      admin.put("importTimestamp", ConfigServiceInfo.getAdminDataImportTimestamp());
      externalConfiguration.put("AdminData", admin);
    }
    return externalConfiguration;
  }
}
