/*
 * Renders a panel reference widget through its children, filtering out every child that the widget
 * reports as loaned out as a title bar, so that child is not drawn twice.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.function.Predicate;

public class PanelRefWidgetRenderer<T extends PanelRefWidget<?>>
  extends ChildOnlyRenderer<T>
{

  public PanelRefWidgetRenderer(final RenderContext context, final T widget)
  {
    super(context, widget);
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // Children loaned out as a title bar are not rendered here
    return w -> !((PanelRefWidget)getWidget()).isLoanedTitleBar(w);
  }
}
