/*
 * Renders a toolbar input's opening markup: any pending toolbar dividers, then an optional escaped
 * "label: " span, then an open value span that wraps the input's content.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.detailview.inputs.InputRenderer;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.SpanRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import org.apache.commons.lang.StringUtils;

public class ToolbarInputRenderer extends InputRenderer
{
  @Override
  protected void renderBegin( RenderContext context, Widget widget )
  {
    InputWidget inputWidget = (InputWidget)widget;

    // Emits dividers marked by earlier divider widgets so they appear before this input; outside a
    // toolbar context, no dividers are drawn.
    if( context instanceof ToolbarRenderer.ToolbarRenderContext )
    {
      ((ToolbarRenderer.ToolbarRenderContext)context).renderAnyDividers();
    }

    String label = inputWidget.getLabel();
    if( !StringUtils.isEmpty( label ) )
    {
      String itemLabelStyleClass = getItemLabelStyleClass( inputWidget, inputWidget.isBoldLabel() );
      SpanRenderUtil.printSpanStart( context.getOut(), itemLabelStyleClass );
      // Escaped so the label text is written as text; the colon and space are added here.
      context.writeEscaped( label + ": " );
      SpanRenderUtil.printSpanEnd( context.getOut() );
    }

    String valueClass = getItemValueStyleClass( false, inputWidget.isBoldValue(), inputWidget.isLabelAbove() );
    // Opened without an id, and closed by renderEnd after the content.
    HTMLRenderUtil.openSpan( context.getOut(), null, valueClass );
  }

  @Override
  protected void renderEnd( RenderContext context, Widget widget )
  {
    HTMLRenderUtil.closeSpan( context.getOut() );
  }

}
