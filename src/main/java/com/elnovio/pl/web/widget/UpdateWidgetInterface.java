package com.elnovio.pl.web.widget;

import gw.api.json.JsonObject;

/**
 * Interface is implemented by Widgets that accept update requests
 */

public interface UpdateWidgetInterface
{
  /**
   * Returns the new render state. TemplatePanelWidget throws IllegalStateException when no usable
   * handler is configured.
   */
  public JsonObject update(JsonObject renderState );
}
