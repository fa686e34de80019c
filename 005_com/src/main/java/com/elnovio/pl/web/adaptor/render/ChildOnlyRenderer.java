/*
 * Renders a widget as its children alone, with no wrapping element, and returns an empty part when
 * nothing is visible. In dev server mode the children pass through the "ChildOnlyComments"
 * template, which receives the widget's type class and render ID; in other modes they are emitted
 * bare.
 */
package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

public class ChildOnlyRenderer<T extends Widget<?>> extends WidgetRendererBase<T> implements TemplateRendererMixin {

    public ChildOnlyRenderer(RenderContext context, T widget) {
        super(context, widget);
    }

    @Override
    public HtmlPart render() {
        if (!hasVisibleContent()) {
            return HtmlPart.EMPTY;
        }

        if (PLDependencies.getServerMode().isDev()) {
            String widgetType = getWidgetTypeCssClass();
            HtmlTemplate.Model model = getTemplateModel("ChildOnlyComments");
            model.put("widgetType", widgetType);
            model.put("renderId", getRenderId());
            return HtmlPart.createFromTemplateModelNoId(model, renderChildren());
        }

        return HtmlPart.createChildrenOnly(renderChildren());
    }
}
