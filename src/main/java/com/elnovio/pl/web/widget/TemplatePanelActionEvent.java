package com.elnovio.pl.web.widget;

import gw.api.json.JsonObject;

/**
 * Raised when a template panel's page posts a template action; carries the JSON the page sent.
 */
public class TemplatePanelActionEvent extends WidgetEvent {

  private final JsonObject _json;

  public TemplatePanelActionEvent( TemplatePanelWidget widget, JsonObject json ) {
    super( widget );
    _json = json;
  }

  public JsonObject getJson(){
    return _json;
  }
}
