package gw.api.web.template;

import gw.api.json.JsonObject;

/**
 * This functional interface represents an action PCF or GOSU can implement for a particular TemplatePanel
 * that responds to user actions taking place in the UI.
 */
public interface TemplatePanelActionHandler
{
  /**
   * Receives the JSON payload sent by the UI action. Nothing is returned to the client.
   */
  void action( final JsonObject jsonObject );
}
