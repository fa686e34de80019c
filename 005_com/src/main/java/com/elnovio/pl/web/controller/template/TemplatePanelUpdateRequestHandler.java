/*
 * Handles an Ajax update for a template panel. It reads the panel's render id and a JSON payload
 * from request parameters, finds the matching TemplatePanelWidget in the main window, and passes
 * the parsed JSON to the widget's update method. The widget's JSON reply is then written back. A
 * lookup or parse failure ends the request with an IllegalArgumentException.
 */
package com.elnovio.pl.web.controller.template;

import com.elnovio.pl.web.controller.AjaxWebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.TemplatePanelWidget;

import gw.api.json.JsonObject;
import gw.api.json.JsonParseException;

import java.io.IOException;

public class TemplatePanelUpdateRequestHandler extends AjaxWebRequestHandler {
  /**
   * ajaxRequestParameterValueKey also returns this key, so the same parameter both routes the
   * request and names the panel.
   */
  private static final String TEMPLATE_ID_PARAM = "__templatePanelId";
  private static final String JSON_PARAM = "templateJson";

  @Override
  public void handleAjaxRequest(WebRequestInfo request) throws IOException {
    String id = request.getRequestWrapper().getParameterValue(TEMPLATE_ID_PARAM);
    String json = request.getRequestWrapper().getParameterValue(JSON_PARAM);
    // The panel is looked up before the JSON is parsed, so a missing widget is reported even when
    // the payload is also malformed.
    TemplatePanelWidget templatePanel = getTemplatePanel(request, id);
    JsonObject result = templatePanel.update(parseJson(json));
    writeJsonResponse(request, result);
  }

  private JsonObject parseJson(String json) {
    try {
      return JsonObject.parse(json);
    } catch (JsonParseException e) {
      throw new IllegalArgumentException("Unable to parse json argument");
    }
  }

  @Override
  protected String ajaxRequestParameterValueKey() {
    return TEMPLATE_ID_PARAM;
  }

  private TemplatePanelWidget getTemplatePanel(WebRequestInfo request, String renderId) {
    Navigator navigator = request.getSession().getNavigator();
    // The main frame is made current before the search, which checks the top location first and
    // then the worksheet.
    request.setCurrentWindow(FrameId.MAIN);
    return getWidgetFromTopThenWorksheet(renderId, navigator, TemplatePanelWidget.class)
        .orElseThrow(() -> new IllegalArgumentException("Unable to find template panel widget"));
  }
}
