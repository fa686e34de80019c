/*
 * Renders text values as bullet items. The li tag and the read-only text are written only when the
 * widget's action renders as enabled. The parent's link start is always called.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;

public class BulletPointTextValueRenderer extends TextValueRenderer {


  protected void renderReadOnlyItem(RenderContext context, ValueWidget value, boolean asLink) {
    if (isRenderActionAsEnabled(value, context)) {
      super.renderReadOnlyItem(context, value, asLink);
    }
  }
  protected void renderValueLinkBegin(RenderContext context, ValueWidget value) {
    if (isRenderActionAsEnabled(value, context)) {
      HTMLRenderUtil.printStartTag(context.getOut(), "li");
    }
    super.renderValueLinkBegin(context, value);
  }
}
