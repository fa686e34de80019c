package gw.api.web.template;

import gw.api.json.JsonObject;

/**
 * This functional interface represents a method called by the rendering system when a template panel
 * must be updated using some new data from the back end.
 */
public interface TemplatePanelUpdateHandler
{
  /**
   * Receives new back-end data and returns the JSON used to update the panel.
   */
  JsonObject update( final JsonObject jsonObject );
}
