/*
 * Gives any type that supplies a RenderContext a set of template helpers. Templates are looked up
 * through the context, and each getTemplateModel call creates a fresh model. Constant templates
 * render with no ID and an optional list of children. The unescape methods wrap the string form of
 * a rendered part, or of a widget rendered through the context, in an UnescapedValue.
 */
package com.elnovio.pl.web.adaptor.render;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.UnescapedValue;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

public interface TemplateRendererMixin {
    RenderContext getContext();

    default HtmlTemplate getTemplate(String templateName) {
        return getContext().getTemplate(templateName);
    }

    default HtmlTemplate.Model getTemplateModel(String templateName) {
        return getTemplate(templateName).createModel();
    }

    default HtmlPart renderConstantTemplate(String templateName) {
        return renderConstantTemplateWithChildren(templateName, ImmutableList.of());
    }

    default HtmlPart renderConstantTemplateWithChildren(String templateName, List<HtmlPart> children) {
        return HtmlPart.createFromTemplateModelNoId(getTemplateModel(templateName), children);
    }

    default UnescapedValue unescape(HtmlPart part) {
        return UnescapedValue.create(part.toString());
    }

    default UnescapedValue unescapeRenderedWidget(Widget widget) {
        return unescape(getContext().renderWidget(widget));
    }
}
