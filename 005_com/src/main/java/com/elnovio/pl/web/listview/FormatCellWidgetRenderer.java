/*
 * Renders a format cell on top of the base cell renderer. It returns a fixed content styling tag,
 * adds the gw-stacked CSS class when the widget reports itself stacked, and marks the cell as
 * holding multiple content items by always answering true.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.listview.cell.CellWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class FormatCellWidgetRenderer<T extends FormatCellWidget<?>> extends CellWidgetRenderer<T> implements IStyleContainerRenderer
{
  public FormatCellWidgetRenderer(RenderContext renderCtx, T widget)
  {
    super(renderCtx, widget);
  }

  @Override
  public String getContentStylingTag() {
    return "FormatCellWidget";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder classBuilder)
  {
    super.buildExtraElementCssClasses(classBuilder);
    // The base classes are built first; gw-stacked is appended only when isStacked is true.
    classBuilder.addConditionalClass(getWidget().isStacked(), "gw-stacked");
  }

  @Override
  protected boolean isMultipleContentCell()
  {
    return true;
  }
}
