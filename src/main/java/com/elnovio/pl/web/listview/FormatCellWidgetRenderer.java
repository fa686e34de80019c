/*
 * Renders a format cell as a cell with multiple content items, gives its content the styling tag
 * FormatCellWidget, and adds a stacked CSS class when the widget is stacked.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.listview.cell.CellWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class FormatCellWidgetRenderer<T extends FormatCellWidget<?>> extends CellWidgetRenderer<T> implements IStyleTagRenderer
{
  public FormatCellWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }


  @Override
  public String getContentStylingTag()
  {
    return "FormatCellWidget";
  }

  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );

    // Calling super first keeps the inherited classes, and gw-stacked is added only when the
    // widget reports that it is stacked.
    cssBuilder.addConditionalClass( getWidget().isStacked(), "gw-stacked" );
  }

  @Override
  protected boolean isMultipleContentCell()
  {
    return true;
  }
}
