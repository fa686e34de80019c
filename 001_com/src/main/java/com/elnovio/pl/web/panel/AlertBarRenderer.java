package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.ImageButtonWidget;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

/**
 * Wraps the optional dismiss button and the link in one "alertBar" container, with the button
 * written first.
 */
public class AlertBarRenderer extends LinkRenderer {

  @Override
  protected void renderBegin(RenderContext context, Widget widget) {
    AlertBarWidget alertBar = (AlertBarWidget) widget;
    Writer out = context.getOut();
    // The container's id is the widget's render id with "_container" appended.
    HTMLRenderUtil.openDiv(out, alertBar.getRenderId(context) + "_container", "alertBar");

    // render the dismiss button inside the container div
    if (alertBar.isAllowDismiss()) {
      HTMLRenderUtil.openDiv(out, null, "alertBarX");
      ImageButtonWidget dismissButton = alertBar.getDismissButton();
      dismissButton.render(context);
      HTMLRenderUtil.closeDiv(out);
    }

    super.renderBegin(context, alertBar);
    HTMLRenderUtil.closeDiv(out);
  }

  @Override
  protected void renderChildren(RenderContext context, Widget widget) {
    // children are not rendered separately
  }

  @Override
  protected boolean isBuildCheatSheetWhenDisabled() {
    // always build the cheat sheet, even when disabled
    return true;
  }

  @Override
  protected String getContainerStyle() {
    return "";   //Ignore the style class input for this widget
  }

  @Override
  protected String getLinkStyle(ActionWidget action, RenderContext context) {
    return "underlined";
  }
}
