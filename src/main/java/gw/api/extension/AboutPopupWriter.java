/*
 * Declares a callback that writes about-popup content to a Writer, escaping text through the given
 * StringEscaper, from the server details the nested Info interface supplies.
 */
package gw.api.extension;

import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.parser.template.StringEscaper;

import java.io.IOException;
import java.io.Writer;

public interface AboutPopupWriter {
  void write(Writer getWriter, StringEscaper getEscaper, Info info) throws IOException;

  public interface Info {
    ServerVersion getServerVersion();
    String getCopyrightInfo();
    String getTrademarkInfo();
    String getAdminDataVersion();
    String getAdminDataImportDateString();
    String getServerId();
    String getEnv();
  }
}
