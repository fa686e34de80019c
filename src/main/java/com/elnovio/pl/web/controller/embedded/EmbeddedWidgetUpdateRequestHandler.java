/*
 * Handles update requests for embedded widgets, reading the widget id and JSON from their own
 * request parameters. An update goes ahead only when the target is an EmbeddedWidget and the
 * JSON's embedded URL lies within that widget's app origin.
 */
package com.elnovio.pl.web.controller.embedded;

import com.elnovio.pl.web.controller.UpdateWidgetRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.EmbeddedWidget;
import com.elnovio.pl.web.widget.UpdateWidgetInterface;

import gw.api.json.JsonObject;

public class EmbeddedWidgetUpdateRequestHandler extends UpdateWidgetRequestHandler {
  private static final String EMBEDDED_WIDGET_ID_PARAM = "__embeddedWidgetId";
  private static final String JSON_PARAM = "embeddedWidgetJson";

  private static final String EMBEDDED_URL_FROM_REQUEST = "embeddedUrl";

  @Override
  protected String getWidgetIdParam() {
    return EMBEDDED_WIDGET_ID_PARAM;
  }

  @Override
  protected String getJsonParam() {
    return JSON_PARAM;
  }

  @Override
  protected boolean shouldProcessUpdate(JsonObject jsonObject, UpdateWidgetInterface widget) {
    // A null URL rejects the update, and a non-string value fails the cast.
    String embeddedUrl = (String) jsonObject.get(EMBEDDED_URL_FROM_REQUEST);
    return widget instanceof EmbeddedWidget
        && embeddedUrl != null
        && matchesOrigin((EmbeddedWidget) widget, embeddedUrl);
  }

  @Override
  protected String ajaxRequestParameterValueKey() {
    return EMBEDDED_WIDGET_ID_PARAM;
  }

  @Override
  protected UpdateWidgetInterface geUpdateWidget(WebRequestInfo requestInfo, String widgetId) {
    Navigator navigator = requestInfo.getSession().getNavigator();
    // Binds the request to the main frame before the lookup; if no widget is found, an
    // IllegalArgumentException is thrown.
    requestInfo.setCurrentWindow(FrameId.MAIN);
    return getWidgetFromTopThenWorksheet(widgetId, navigator, EmbeddedWidget.class)
        .orElseThrow(() -> new IllegalArgumentException("Unable to find Embedded panel widget"));
  }

  private boolean matchesOrigin(EmbeddedWidget widget, String embeddedUrl) {
    String requiredOrigin = widget.getAppOrigin();
    // An origin of "*" accepts any URL.
    return requiredOrigin.equals("*") || isWithinOrigin(requiredOrigin, embeddedUrl);
  }

  private static boolean isWithinOrigin(String origin, String url) {
    String base = origin.endsWith("/") ? origin.substring(0, origin.length() - 1) : origin;
    if (url.equals(base) || url.equals(origin)) {
      return true;
    }
    return url.startsWith(base) && "/?#".indexOf(url.charAt(base.length())) >= 0;
  }
}
