package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

import gw.api.json.JsonObject;
import gw.api.json.JsonParseException;
import gw.api.system.PLLoggerCategory;

/**
 * Does the server-side processing of value updates from an embedded widget. */
public class EmbeddedWidgetUpdateHandler implements WidgetUpdateHandler<EmbeddedWidget> {

  private static final String EMBEDDED_WIDGET_ACTION = "embeddedWidgetAction";
  private static final String JSON_PARAM = "embeddedWidgetJson";
  private static final String EMBEDDED_URL_FROM_REQUEST = "embeddedUrl";

  @Override
  public void handleUpdate( ValueUpdateContext context, EmbeddedWidget widget, Boolean parentEditable ) {
    if ( EventRenderUtil.checkForEvent( context, widget, EMBEDDED_WIDGET_ACTION ) ) {
      String embeddedWidgetJson = context.getParameterValue( JSON_PARAM );
      JsonObject jsonObject;
      try {
        jsonObject = JsonObject.parse( embeddedWidgetJson );
        String embeddedUrl = (String) jsonObject.get(EMBEDDED_URL_FROM_REQUEST);
        //Only process JSON content if embedded app url matches embedded app url in widget. Will fail if app
        //has been redirected to another location.
        if ( embeddedUrl != null && embeddedUrl.startsWith( widget.getAppUrl() ) ) {
          //queue an event with the parsed JSON
          context.queueEvent( new EmbeddedWidgetActionEvent( widget, jsonObject ) );
        }
      } catch( JsonParseException e ) {
        String message = String.format( "Failed to parse JSON returned by embedded widget %s: %s", widget.getId(), embeddedWidgetJson );
        PLLoggerCategory.UI.error( message, e );
      }
    }
  }
}
