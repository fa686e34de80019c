/*
 * Extension contract that writes About popup content to a Writer, using the given escaper and an
 * Info that supplies the server version, admin data details, server id and environment.
 */
package gw.api.extension;

import gw.api.webservice.systemTools.ServerVersion;
import gw.lang.parser.template.StringEscaper;

import java.io.IOException;
import java.io.Writer;

public interface AboutPopupWriter {

  interface Info {

    ServerVersion getServerVersion();

    String getAdminDataVersion();

    String getAdminDataImportDateString();

    String getServerId();

    String getEnv();
  }

  void write(Writer w, StringEscaper escaper, Info info) throws IOException;
}
