/*
 * Renders an area as a div from the "area/AreaDiv" template, using the render ID as its id and
 * first CSS class. The children come from the subclass. Subclasses fill the shared attribute and
 * class builders before render reads them. They can also wrap parts in other templates, with or
 * without an id.
 */
package com.elnovio.pl.web.adaptor.render;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

public abstract class AreaRenderer implements Renderer, TemplateRendererMixin {
    private final RenderContext _context;
    private final String _renderId;
    private final HtmlAttributeBuilder _attributes = new HtmlAttributeBuilder();
    private final CssClassBuilder _cssClasses = new CssClassBuilder();


    protected AreaRenderer(RenderContext context, String id) {
        _context = context;
        _renderId = id;
        _cssClasses.addClass(id);
    }


    /**
     * Called during render after the model is filled; the parts it returns become the div's
     * children.
     */
    protected abstract List<HtmlPart> renderChildren();


    @Override
    public String getRenderId() {
        return _renderId;
    }

    @Override
    public HtmlPart render() {
        HtmlTemplate.Model model = getTemplateModel("area/AreaDiv");
        model.put("id", _renderId);
        model.put("attributes", _attributes);
        model.put("classes", _cssClasses);
        return HtmlPart.createFromTemplateModel(_renderId, model, renderChildren());
    }

    @Override
    public final RenderContext getContext() {
        return _context;
    }

    /**
     * These builders are the same mutable instances render reads, so any changes must happen
     * before render is called.
     */
    protected final HtmlAttributeBuilder getAttributes() {
        return _attributes;
    }

    protected final CssClassBuilder getCssClasses() {
        return _cssClasses;
    }

    /**
     * Renders the template with no render ID and the contents as children. wrapInTemplateWithId
     * instead puts renderId into the model and tags the part with it.
     */
    protected final HtmlPart wrapInTemplate(String template, HtmlPart... contents) {
        return renderConstantTemplateWithChildren(template, ImmutableList.copyOf(contents));
    }

    protected final HtmlPart wrapInTemplateWithId(String template, String renderId, HtmlPart... contents) {
        HtmlTemplate.Model templateModel = getTemplateModel(template);
        templateModel.put("renderId", renderId);
        return HtmlPart.createFromTemplateModel(renderId, templateModel, ImmutableList.copyOf(contents));
    }
}
