/*
 * Carries the JSON an embedded app sent for one action; EmbeddedWidget hands it to the configured
 * action handler when it processes the event.
 */
package com.elnovio.pl.web.widget;

import gw.api.json.JsonObject;

public class EmbeddedWidgetActionEvent extends WidgetEvent {

  private final JsonObject _json;

  public EmbeddedWidgetActionEvent( EmbeddedWidget widget, JsonObject json ) {
    super( widget );
    _json = json;
  }

  public JsonObject getJson(){
    return _json;
  }
}
