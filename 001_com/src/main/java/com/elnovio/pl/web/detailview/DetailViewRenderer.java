/*
 * Renders a detail view panel as an HTML table, which the column and section renderers then fill.
 * renderBegin opens the tables and one row, columns render in order inside that row, and renderEnd
 * closes exactly what renderBegin opened. Inline panels get an outer table, row and cell that wrap
 * an inner table. Other panels get a single table.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.panel.Panel;
import com.elnovio.pl.web.panel.PanelRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.search.SearchPanelWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.io.Writer;

/** Renderer for the Detail View (DV) panel widget.  */

public class DetailViewRenderer extends PanelRenderer
{
  /** Renders the DV table tag with a few html attributes.   */

  @Override
  public void renderBegin( RenderContext context, Widget widget )
  {
    super.renderBegin( context, widget );

    Writer out = context.getOut();
    Panel panel = ( Panel ) widget;
    // Inline panels use "inlinePanel". A panel whose parent is a search panel uses "dv_search",
    // and any other panel uses "dv". The border style is then appended after a space.
    String style = panel.isInline() ? "inlinePanel" : widget.getParent() instanceof SearchPanelWidget ? "dv_search" : "dv";
    style = style + " " + getPanelBorderStyle( panel );
    String renderId = widget.getRenderId( context );

    // In the inline case the render id is written on both the outer and the inner table. The inner
    // table gets no style class.
    if( panel.isInline() )
    {
      TableRenderUtil.printTableStart( out, renderId, style );
      TableRenderUtil.printTableRowStart( out );
      TableRenderUtil.printTableCellStart( out, "inlinePanel" );
      TableRenderUtil.printTableStart( out, renderId, null );
      TableRenderUtil.printTableRowStart( out );
    }
    else
    {
      TableRenderUtil.printTableStart( out, renderId, style );
      TableRenderUtil.printTableRowStart( out );
    }

  }

  /** Renders the close of the DV table tag. */

  public void renderEnd( RenderContext context, Widget widget )
  {
    Writer out = context.getOut();
    Panel panel = ( Panel ) widget;
    // Tags close in the reverse order renderBegin opened them, so the inline check must stay
    // identical in both methods.
    if( panel.isInline() )
    {
      TableRenderUtil.printTableRowEnd( out );
      TableRenderUtil.printTableEnd( out );
      TableRenderUtil.printTableCellEnd( out );
      TableRenderUtil.printTableRowEnd( out );
      TableRenderUtil.printTableEnd( out );
    }
    else
    {
      TableRenderUtil.printTableRowEnd( out );
      TableRenderUtil.printTableEnd( out );
    }

    // The superclass end runs only after the tables are closed, which mirrors renderBegin, where
    // the superclass begin runs first.
    super.renderEnd( context, widget );
  }

  /** Renders the InputColumn children in the position they appear in the PCF file.  */

  protected void renderColumns( RenderContext context, InputColumnWidget[] columns ) throws IOException
  {
    // Columns render left to right inside the single row opened by renderBegin, each as its own
    // cell.
    for( int i = 0; i < columns.length; i++ )
    {
      InputColumnWidget column = columns[i];
      column.render( context );
    }
  }
}
