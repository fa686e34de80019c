/*
 * Renders a tab-bar link. A link with a submenu becomes a span wrapper that carries the mouse
 * handlers and the menu itself, and its click runs the invoke-event script and stops bubbling. Any
 * other link falls back to plain link rendering.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.DynamicMenuRenderUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

public class TabBarLinkRenderer extends LinkRenderer {
  protected void renderBegin(RenderContext context, Widget w) {
    ActionWidget widget = (ActionWidget) w;
    if (hasSubMenu(widget)) {
      String labelWithKeyShortcut = getLabelWithKeyShortcut(widget, context);
      Writer out = context.getOut();
      HTMLRenderUtil.printTagPrefix(out, "span");
      HTMLRenderUtil.printAttribute(out, "id", widget.getRenderId(context) + "_container");
      // Each handler checks for window.DHTML first, so the markup does nothing on a page without
      // that script object.
      HTMLRenderUtil.printAttribute(out, "onmouseenter", "if(window.DHTML) {DHTML.buttonEnter(this)}");
      HTMLRenderUtil.printAttribute(out, "onmouseleave", "if(window.DHTML) {DHTML.buttonLeave(this)}");
      HTMLRenderUtil.printAttribute(out, "onmousedown", "if(window.DHTML) {DHTML.buttonPress(this)}");
      HTMLRenderUtil.printAttribute(out, "onmouseup", "if(window.DHTML) {DHTML.buttonRelease(this)}");
      HTMLRenderUtil.printAttribute(out, "onclick", getInvokeEventJS(widget, context, true) + ";"
                                         + "event.cancelBubble = true;");
      HTMLRenderUtil.printTagSuffix(out);
      // The menu gets the same invoke-event script as the span's click and is drawn enabled or
      // disabled to match the action.
      DynamicMenuRenderUtil.renderMenu(context, widget, getInvokeEventJS(widget, context, true),
              DynamicMenuRenderUtil.Style.TABBAR_LINK, labelWithKeyShortcut,
              isRenderActionAsEnabled(widget, context));
      HTMLRenderUtil.closeSpan(out);
      buildOpenMenuWebDescription(context, widget);
    } else {
      super.renderBegin(context, w);
    }
  }

  protected String getLinkStyle(ActionWidget action, RenderContext context) {
    // Returning null gives tab-bar links no link style of their own.
    return null;
  }
}
