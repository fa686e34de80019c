/*
 * Returns the source XML of the PCF element named by the "id" request parameter. A modal base
 * section is first resolved to the config for the "mode" parameter. A 404 status is set when no
 * config matches the id or when its file does not exist on disk. Otherwise the whole file is read
 * into memory, decoded as UTF-8 and written as text/xml.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.controller.WebRequestInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

public class PCFFileHandler implements SupplementalRequestHandler.InternalToolHandler {
    @Override
    public void handleRequest(WebRequestInfo webRequestInfo) {
        String id = webRequestInfo.getRequestWrapper().getParameterValue("id");
        String mode = webRequestInfo.getRequestWrapper().getParameterValue("mode");

        PCFElementConfig config = PLDependencies.getPCFService().getConfigById(id);
        if (config == null) {
            webRequestInfo.getResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        } else if (config instanceof SectionWidgetConfig && ((SectionWidgetConfig) config).isModalBaseClass()) {
            // a modal base section is resolved to the config of the requested mode
            config = ((SectionWidgetConfig) config).getModeType(mode);
        }
        File pcfFile = config.getFileAndLineNumber().getFile();

        if (!pcfFile.exists()) {
            webRequestInfo.getResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        try {
            byte[] bytes = Files.readAllBytes(pcfFile.toPath());
            HttpServletResponse response = webRequestInfo.getResponse();
            // This content type replaces the text/html one that SupplementalRequestHandler sets
            // before dispatching to this handler.
            response.setContentType("text/xml; charset=UTF-8");
            response.getWriter().write(new String(bytes, Charset.forName("UTF-8")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return;
    }
}
