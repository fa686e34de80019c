/*
 * Renders a widget's detail view inline: instead of the normal child pass, it takes the
 * DetailViewWidget child returned by getChild and renders, into the same render context, the
 * widgets two levels below that detail view. When there is no such child, nothing is rendered for
 * children.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;

public class DetailViewInlineRenderer extends WidgetRenderer
{

  protected void renderChildren(RenderContext context, Widget widget)
  {
    DetailViewWidget dv = widget.getChild(DetailViewWidget.class);
    if (dv != null)
    {
      inlineDetailView(context, dv);
    }
  }

  private void inlineDetailView(RenderContext context, DetailViewWidget dv)
  {
    // The widgets directly under the detail view are not rendered themselves; only their children
    // that are Widgets are rendered, and any other elements are skipped.
    Iterator widgets = dv.iterateChildren(PCFElementByClassCriteria.WIDGET);
    while (widgets.hasNext())
    {
      Widget widget = (Widget) widgets.next();
      Iterator children = widget.iterateChildren();
      while (children.hasNext())
      {
        PCFElement child = (PCFElement) children.next();
        if (child instanceof Widget)
        {
          ((Widget) child).render(context);
        }
      }
    }
  }

}
