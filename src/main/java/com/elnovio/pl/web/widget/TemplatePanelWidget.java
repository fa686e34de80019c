/*
 * A section widget whose config supplies method handles for rendering, for handling client actions
 * and for answering update requests. As children are added, it records in order each one that is a
 * ReferencedWidgetElement, which the renderer later resolves to render ids. Action events reach
 * the configured action handler only while the widget is visible, and other events go to the
 * superclass. Update requests go to the configured update handler. Both handlers are fetched by
 * invoking their handle on this widget each time, and a missing or wrongly typed handler raises
 * IllegalStateException.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.ReferencedWidgetElement;

import gw.api.json.JsonObject;
import gw.api.web.template.TemplatePanelActionHandler;
import gw.api.web.template.TemplatePanelUpdateHandler;

import java.util.ArrayList;
import java.util.List;

public class TemplatePanelWidget<T extends TemplatePanelWidgetConfig>
    extends SectionWidget<T> implements UpdateWidgetInterface
{
  /**
   * Filled by addToChildren in add order; getReferencedWidgets returns this list itself.
   */
  private List<ReferencedWidgetElement> _referencedWidgets;

  public TemplatePanelWidget( T config )
  {
    super( config );
    _referencedWidgets = new ArrayList<ReferencedWidgetElement>();
  }

  public IMethodHandle getRenderCall()
  {
    return getConfig().getRenderCall();
  }

  @Override
  protected void addToChildren(PCFElement element, int index)
  {
    super.addToChildren(element, index);

    if (element instanceof ReferencedWidgetElement) {
      _referencedWidgets.add((ReferencedWidgetElement)element);
    }
  }

  public List<ReferencedWidgetElement> getReferencedWidgets()
  {
    return _referencedWidgets;
  }

  @Override
  protected void widgetEvent_internal (WidgetEvent event)
  {
    // An action event on a hidden panel is dropped: neither the handler nor the superclass sees
    // it.
    if( event instanceof TemplatePanelActionEvent )
    {
      if( isVisible() )
      {
        IMethodHandle getHandlerMethod = getConfig().getActionHandler();
        if( getHandlerMethod != null )
        {
          // The handler is fetched on every event by invoking the handle with this widget as its
          // target.
          Object handler = getHandlerMethod.invoke( this );
          if( handler instanceof TemplatePanelActionHandler )
          {
            ((TemplatePanelActionHandler)handler).action(((TemplatePanelActionEvent)event).getJson());
            return;
          }
        }
         // Reached when the handle is null or its result is not a TemplatePanelActionHandler.
         throw new IllegalStateException(String.format("Action request received for template panel %1$s with missing or invalid action handler", getId()));
      }
    }
    else
    {
      super.widgetEvent_internal( event );
    }
  }

  /**
   * Passes the update described by the {@link gw.api.json.JsonObject} to the configured update handler
   * and returns its result.
   */
  @Override
  public JsonObject update( JsonObject renderStateArg )
  {
    IMethodHandle getHandlerMethod = getConfig().getUpdateHandler();
    if( getHandlerMethod != null )
    {
      Object handler = getHandlerMethod.invoke( this );
      if( handler instanceof TemplatePanelUpdateHandler )
      {
        return ((TemplatePanelUpdateHandler)handler).update( renderStateArg );
      }
    }
    throw new IllegalStateException(String.format("Update request received for template panel %1$s with missing or invalid update handler", getId()));
  }
}
