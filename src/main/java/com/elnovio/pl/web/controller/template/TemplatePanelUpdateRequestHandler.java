/*
 * Handles update requests for template panel widgets. It gives the inherited
 * UpdateWidgetRequestHandler the names of the request parameters it uses and a way to turn a
 * render id into a TemplatePanelWidget.
 */
package com.elnovio.pl.web.controller.template;

import com.elnovio.pl.web.controller.UpdateWidgetRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.TemplatePanelWidget;
import com.elnovio.pl.web.widget.UpdateWidgetInterface;

public class TemplatePanelUpdateRequestHandler extends UpdateWidgetRequestHandler {
  private static final String TEMPLATE_ID_PARAM = "__templatePanelId";
  private static final String JSON_PARAM = "templateJson";

  @Override
  protected String getWidgetIdParam() {
    return TEMPLATE_ID_PARAM;
  }

  @Override
  protected String getJsonParam() {
    return JSON_PARAM;
  }

  /**
   * Returns the same parameter name as getWidgetIdParam, so the AJAX value key and the widget id
   * are read from one request parameter.
   */
  @Override
  protected String ajaxRequestParameterValueKey() {
    return TEMPLATE_ID_PARAM;
  }

  @Override
  protected UpdateWidgetInterface geUpdateWidget(WebRequestInfo request, String renderId) {
    Navigator navigator = request.getSession().getNavigator();
    // Sets the current window to the main frame before the lookup, so the lookup and later
    // processing both work against that frame.
    request.setCurrentWindow(FrameId.MAIN);
    // Searches the top-level widgets first and then the worksheet. If neither holds a matching
    // TemplatePanelWidget, it throws IllegalArgumentException instead of returning null.
    return (UpdateWidgetInterface) getWidgetFromTopThenWorksheet(renderId, navigator, TemplatePanelWidget.class)
              .orElseThrow(() -> new IllegalArgumentException("Unable to find template panel widget"));
  }
}
