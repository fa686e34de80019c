/*
 * Turns a template panel's "templateAction" request event into a queued TemplatePanelActionEvent
 * that carries the parsed "templateJson" request parameter.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

import gw.api.json.JsonObject;
import gw.api.json.JsonParseException;
import gw.api.system.PLLoggerCategory;

public class TemplatePanelWidgetUpdateHandler implements WidgetUpdateHandler<TemplatePanelWidget>
{
  public void handleUpdate(ValueUpdateContext context, TemplatePanelWidget widget, Boolean parentEditable)
  {
    if (EventRenderUtil.checkForEvent(context, widget, "templateAction"))
    {
      String templateJson = context.getParameterValue("templateJson");
      try
      {
        JsonObject jsonObject = JsonObject.parse(templateJson);
        context.queueEvent(new TemplatePanelActionEvent(widget, jsonObject));
      }
      catch (JsonParseException e)
      {
        String message = String.format("Failed to parse JSON returned by template widget %s: %s", widget.getId(), templateJson);
        PLLoggerCategory.UI.error(message, e);
      }
    }
  }
}
