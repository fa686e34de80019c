/*
 * Renders a template value by walking its children in order and rendering each visible widget
 * inside its own span. Children that are not widgets are skipped. Widgets reporting themselves
 * invisible for this context are also skipped, so they leave no empty span behind.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

public class TemplateValueRenderer extends WidgetRenderer {
    protected void renderChildren(RenderContext cxt, Widget widget) {
        for (int i = 0; i < widget.getNumChildren(); i++) {
            PCFElement elt = widget.getChild(i);
            if (elt instanceof Widget) {
                if (((Widget) elt).isWidgetVisible(true, cxt, null)) {
                    // Wrap every element in the template in a "templateComponent" span
                    HTMLRenderUtil.openSpan(cxt.getOut(), null, "templateComponent");
                    ((Widget) elt).render(cxt);
                    // The span is closed right after the child renders, so each child's output
                    // sits in exactly one wrapper.
                    HTMLRenderUtil.closeSpan(cxt.getOut());
                }
            }
        }
    }
}
