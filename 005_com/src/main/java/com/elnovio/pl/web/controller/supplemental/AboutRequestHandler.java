/*
 * Renders the About popup by handing three things to the AboutPopupWriter implementation that the
 * extension manager supplies: the response writer, an HTML escaping function and a set of server
 * facts. The facts come through an anonymous Info object. The server version and environment
 * library are fetched once before writing, while the admin data version and import date are read
 * from ConfigServiceInfo each time the writer asks for them. This class implements the plain
 * Handler interface, so its default permission check always allows it, unlike the internal tool
 * handlers.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.google.common.base.Throwables;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.GWEnvironmentLibrary;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.controller.WebRequestInfo;

import gw.api.config.external.ConfigServiceInfo;
import gw.api.extension.AboutPopupWriter;
import gw.api.webservice.systemTools.ServerVersion;
import gw.i18n.DateTimeFormat;
import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.util.Date;

public class AboutRequestHandler implements SupplementalRequestHandler.Handler {
    @Override
    public void handleRequest(WebRequestInfo webRequestInfo) {
        AboutPopupWriter writer = PLDependencies.getExtensionInterfacesManager().getImplementation(AboutPopupWriter.class);
        // assigned as local variables so they can be used in the anonymous class below
        final ServerVersion serverVersion = InitTab.getInstance().getServerVersion();
        final GWEnvironmentLibrary env = GWEnvironmentLibrary.instance();
        try {
            writer.write(webRequestInfo.getResponseWriter(), HTMLEscapeUtil::escape, new AboutPopupWriter.Info() {
                @Override
                public ServerVersion getServerVersion() {
                    return serverVersion;
                }

                @Override
                public String getAdminDataVersion() {
                    return ConfigServiceInfo.getAdminDataVersion();
                }

                @Override
                public String getAdminDataImportDateString() {
                    // The stored import timestamp is read as epoch milliseconds, wrapped in a Date
                    // and formatted with a medium date part and a short time part.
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
            // An IOException from writing the response is rethrown unchecked, because
            // handleRequest declares no checked exceptions.
            throw Throwables.propagate(e);
        }
    }
}
