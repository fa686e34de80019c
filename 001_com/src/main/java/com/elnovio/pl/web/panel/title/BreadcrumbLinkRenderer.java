/*
 * Wraps the inherited link output in a "breadcrumb" span and parentheses, giving span, "(", link,
 * ")", close span. The link text is the inherited action text passed as the argument to the
 * localized return-to-base display key.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

public class BreadcrumbLinkRenderer extends LinkRenderer {

  protected void renderBegin(RenderContext context, Widget widget) {
    Writer out = context.getOut();
    HTMLRenderUtil.openSpan(out, "breadcrumb");
    context.write("(");
    super.renderBegin( context, widget );
  }

  protected String getActionText(ActionWidget action) {
    return PLDisplayKeys.Java_Popup_ReturnToBase.localize(super.getActionText(action));
  }

  protected void renderEnd(RenderContext context, Widget widget) {
    super.renderEnd( context, widget );
    Writer out = context.getOut();
    context.write(")");
    HTMLRenderUtil.closeSpan(out);
  }

}
