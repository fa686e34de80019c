/*
 * Renders a link cell on top of the base cell renderer. It adds a CSS class derived from the
 * widget's align setting, adds gw-stacked when the widget is stacked, and always marks the cell as
 * holding multiple content items. It also reports a fixed content styling tag.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.listview.cell.CellWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class LinkCellWidgetRenderer<T extends LinkCellWidget<?>> extends CellWidgetRenderer<T> implements IStyleContainerRenderer
{
  public LinkCellWidgetRenderer(RenderContext renderCtx, T widget)
  {
    super(renderCtx, widget);
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder classBuilder)
  {
    super.buildExtraElementCssClasses(classBuilder);
    // The alignment class is added unconditionally, and always before the optional gw-stacked
    // class.
    classBuilder.addClass( getAlignmentCssClass(getWidget().getAlign()));
    classBuilder.addConditionalClass(getWidget().isStacked(), "gw-stacked");
  }

  @Override
  protected boolean isMultipleContentCell()
  {
    return true;
  }

  @Override
  public String getContentStylingTag() {
    return "LinkCellWidget";
  }
}
