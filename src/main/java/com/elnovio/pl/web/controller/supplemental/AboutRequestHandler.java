/*
 * Renders the About popup by passing the AboutPopupWriter extension the response writer, an HTML
 * escaping function and an Info object. The server version and environment library are captured
 * before writing. The other Info values are computed each time the writer calls a getter. An
 * IOException from the writer is rethrown unchecked.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.GWEnvironmentLibrary;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.controller.WebRequestInfo;

import gw.api.config.external.ConfigServiceInfo;
import gw.api.extension.AboutPopupWriter;
import gw.api.locale.DisplayKey;
import gw.api.webservice.systemTools.ServerVersion;
import gw.i18n.DateTimeFormat;
import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.Date;

public class AboutRequestHandler implements SupplementalRequestHandler.Handler {

  @Override
  public void handleRequest(WebRequestInfo webRequestInfo) {
    // The writer implementation comes from the extension interfaces manager, so what is rendered
    // depends on the configured implementation.
    AboutPopupWriter writer = PLDependencies.getExtensionInterfacesManager().getImplementation(AboutPopupWriter.class);
    ServerVersion serverVersion = InitTab.getInstance().getServerVersion();
    GWEnvironmentLibrary env = GWEnvironmentLibrary.instance();
    try {
      writer.write(webRequestInfo.getResponseWriter(), HTMLEscapeUtil::escape, new AboutPopupWriter.Info() {
        @Override
        public ServerVersion getServerVersion() {
          return serverVersion;
        }

        @Override
        public String getCopyrightInfo() {
          // The year is read from the default calendar at call time, so the range ends at the
          // server's current year.
          return "@2001-" + Calendar.getInstance().get(Calendar.YEAR) + " Example Vendor Ltd.";
        }

        @Override
        public String getTrademarkInfo() {
          return DisplayKey.get("Java.AboutDialog.TrademarkInfo");
        }

        @Override
        public String getAdminDataVersion() {
          return ConfigServiceInfo.getAdminDataVersion();
        }

        @Override
        public String getAdminDataImportDateString() {
          // The import timestamp, in epoch milliseconds, is formatted with a medium date style and
          // a short time style.
          return DateFormatUtil
              .getOutputDateFormat(DateTimeFormat.MEDIUM, DateTimeFormat.SHORT)
              .format(new Date(ConfigServiceInfo.getAdminDataImportTimestamp()));
        }

        @Override
        public String getServerId() {
          return env.getServerId();
        }

        @Override
        public String getEnv() {
          return env.getEnv();
        }
      });
    } catch (IOException e) {
      // handleRequest declares no checked exceptions, so the IOException is wrapped in
      // UncheckedIOException.
      throw new UncheckedIOException(e);
    }
  }
}
