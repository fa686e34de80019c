/*
 * Renders a link cell in a list view as a cell with multiple content items, gives its content the
 * styling tag LinkCellWidget, and puts alignment classes on its element, plus gw-stacked when
 * stacked.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.listview.cell.CellWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class LinkCellWidgetRenderer<T extends LinkCellWidget<?>> extends CellWidgetRenderer<T> implements IStyleTagRenderer
{
  public LinkCellWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    // Unlike the format cell renderer, this one adds horizontal and vertical alignment classes
    // itself, after the inherited classes, taken from the widget's own align and vertical align
    // settings.
    cssBuilder.addClass( getAlignmentCssClass( getWidget().getAlign() ) );
    cssBuilder.addClass( getVerticalAlignmentCssClass( getWidget().getVerticalAlign() ) );
    cssBuilder.addConditionalClass( getWidget().isStacked(), "gw-stacked" );
  }

  @Override
  protected boolean isMultipleContentCell()
  {
    return true;
  }

  @Override
  public String getContentStylingTag()
  {
    return "LinkCellWidget";
  }
}
