/*
 * Renders a panel divider as a single empty div with the "paneldivider" class, written in
 * renderBegin.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

public class PanelDividerRenderer extends WidgetRenderer {

  @Override
  protected void renderBegin(RenderContext context, Widget widget) {
    Writer out = context.getOut();
    HTMLRenderUtil.openDiv(out, null, "paneldivider" );
    HTMLRenderUtil.closeDiv( out );
  }
}
