/*
 * Produces a wrapped widget's inner HTML from a template the subclass names. The model gets
 * renderId first, then populateModel (empty by default) adds subclass values before rendering. A
 * helper puts the wrapper's outer classes, styles and attributes into the model as outerClasses,
 * outerStyles and outerAttributes.
 */
package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

public abstract class TemplateBasedWidgetRenderer<T extends Widget<?>> extends WrapperWidgetRenderer<T> {

    public TemplateBasedWidgetRenderer(RenderContext context, T widget) {
        super(context, widget);
    }

    @Override
    protected HtmlTemplate.Result renderWrappedHtml() {
        final HtmlTemplate.Model model = getTemplateModel(getTemplatePath());
        model.put("renderId", getRenderId());
        populateModel(model);
        return model.render();
    }

    protected abstract String getTemplatePath();

    protected void populateModel(HtmlTemplate.Model model) {
    }

    protected final void addOuterElementClassesStylesAndAttributesToModel(HtmlTemplate.Model model, String... extraClasses) {
        model.put("outerClasses", buildOuterElementCssClasses(extraClasses));
        model.put("outerStyles", buildOuterElementStyles());
        model.put("outerAttributes", buildOuterElementAttributes());
    }
}
