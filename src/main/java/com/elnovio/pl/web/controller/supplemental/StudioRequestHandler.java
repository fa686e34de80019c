/*
 * Switches the request to the main frame and asks the internal tools utility to open the current
 * location for editing; this handler writes nothing to the response itself.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;

import gw.api.tools.InternalToolsUtil;

public class StudioRequestHandler implements SupplementalRequestHandler.InternalToolHandler {
    @Override
    public void handleRequest(WebRequestInfo webRequestInfo) {
        webRequestInfo.setCurrentWindow(FrameId.MAIN);
        InternalToolsUtil.editCurrentLocationInStudio();
    }
}
