/*
 * Renders an iterator widget as its children only, with no wrapper markup, and renders nothing
 * when it has no visible content.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.ArrayList;
import java.util.List;

public class IteratorWidgetRenderer<T extends IteratorWidget<?>> extends WidgetRendererBase<T>
{
  public IteratorWidgetRenderer( RenderContext renderContext, T iteratorWidget )
  {
    super( renderContext, iteratorWidget );
  }

  @Override
  public HtmlPart render()
  {
    return hasVisibleContent()
           ? HtmlPart.createChildrenOnly( renderChildren() )
           : HtmlPart.EMPTY;
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    IteratorWidget widget = getWidget();
    List<PCFElement> children = widget.getChildren();
    List<HtmlPart> childParts = new ArrayList<HtmlPart>();
    // Output always follows header, entries, footer, whatever the order of the widget's child
    // list; children of any other type are not rendered here.
    childParts.addAll( renderWidgetsOfType( children, IteratorHeaderWidget.class ) );
    childParts.addAll( renderWidgetsOfType( children, IteratorEntryWidget.class ) );
    childParts.addAll( renderWidgetsOfType( children, IteratorFooterWidget.class ) );
    return childParts;
  }

}
