/*
 * Emits an anchor with no body whose href is a javascript: URL running the action's event script,
 * followed by the link description; a disabled action renders nothing here.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLAttributeWriteEscape;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

/** Renders enabled actions as empty "hidden links" whose href invokes the action's event. */
public class HiddenLinkRenderer extends LinkRenderer {

  protected void renderBegin(RenderContext context, Widget widget) {
    Writer out = context.getOut();
    ActionWidget action = (ActionWidget) widget;
    if (isRenderActionAsEnabled(action, context)) {

      HTMLRenderUtil.printTagPrefix(out, "a");
      context.write(" href=\"javascript:");
      // Attribute escaping is needed because the script is written inside the double-quoted href
      // value.
      writeInvokeEventJS(action, context, HTMLAttributeWriteEscape.INSTANCE, false);
      context.write("\"");
      HTMLRenderUtil.printTagSuffix(out);
      HTMLRenderUtil.printEndTag(out, "a");
      buildWebLinkDescription(context, action);
    }
  }

}
