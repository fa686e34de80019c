/*
 * Renders a template line break by writing one HTML `<br/>` tag when widget rendering begins.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.widget.Widget;

public class TemplateValueLineBreakRenderer extends WidgetRenderer {
    protected void renderBegin(RenderContext cxt, Widget widget) {
        cxt.write("<br/>");
    }
}
