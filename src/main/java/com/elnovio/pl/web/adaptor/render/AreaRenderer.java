/*
 * Renders a named area as a wrapper element whose children come from the subclass's
 * renderChildren(). The constructor seeds a CSS class builder with the id and, for top-level
 * panels, an attribute builder with a panel marker. Subclasses can add to both builders through
 * their getters before render() reads them into the "area/AreaDiv" model. The wrapInTemplate
 * helpers build child parts from other templates, and every overload funnels into the list-taking
 * id-and-label form.
 */
package com.elnovio.pl.web.adaptor.render;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import java.util.List;

public abstract class AreaRenderer implements Renderer, TemplateRendererMixin {

  private final RenderContext _context;
  private final String _renderId;
  private final HtmlAttributeBuilder _attributes = new HtmlAttributeBuilder();
  private final CssClassBuilder _cssClasses = new CssClassBuilder();

  protected AreaRenderer(RenderContext context, String id) {
    _context = context;
    _renderId = id;
    // The render id is used both as the element id and as a CSS class, so renaming an area also
    // changes its styling hook.
    _cssClasses.addClass(id);

    // If this area renderer is for a top-level panel, flag it as such.
    TopLevelPanelName toplevelPanel = getTopLevelPanelName();
    // A null panel name means the area is not top-level, and no marker attribute is added.
    if (toplevelPanel != null) {
      _attributes.addAttribute("data-gw-top-level-panel", toplevelPanel.toString());
    }
  }

  /**
   * Called on every render() call, after the model is filled, so the returned parts become the
   * content of the AreaDiv wrapper.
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
    // The builders themselves go into the model, not a snapshot, so anything a subclass adds
    // before render() is reflected in the output.
    model.put("attributes", _attributes);
    model.put("classes", _cssClasses);

    return HtmlPart.createFromTemplateModel(_renderId, model, renderChildren());
  }

  @Override
  public final RenderContext getContext() {
    return _context;
  }

  protected final HtmlAttributeBuilder getAttributes() {
    return _attributes;
  }

  protected final CssClassBuilder getCssClasses() {
    return _cssClasses;
  }

  protected final HtmlPart wrapInTemplate(String template, HtmlPart... contents) {
    // ImmutableList.copyOf throws NullPointerException if any content part is null; the same holds
    // for the other varargs overloads.
    return renderConstantTemplateWithChildren(template, ImmutableList.copyOf(contents));
  }

  protected final HtmlPart wrapInTemplateWithId(String template, String renderId, HtmlPart... contents) {
    return wrapInTemplateWithId(template, renderId, ImmutableList.copyOf(contents));
  }

  protected final HtmlPart wrapInTemplateWithLabel(String template, String label, HtmlPart... contents) {
    // No render id is passed here, so the resulting part is created with a null id.
    return wrapInTemplateWithIdAndLabel(template, null, label, ImmutableList.copyOf(contents));
  }

  protected final HtmlPart wrapInTemplateWithIdAndLabel(String template, String renderId, String label, HtmlPart... contents) {
    return wrapInTemplateWithIdAndLabel(template, renderId, label, ImmutableList.copyOf(contents));
  }

  protected final HtmlPart wrapInTemplateWithId(String template, String renderId, List<HtmlPart> contents) {
    return wrapInTemplateWithIdAndLabel(template, renderId, null, contents);
  }

  protected final HtmlPart wrapInTemplateWithIdAndLabel(String template, String renderId, String label, List<HtmlPart> contents) {
    HtmlTemplate.Model templateModel = getTemplateModel(template);
    // Both keys are always set, even when null, so templates must tolerate a missing id or label.
    templateModel.put("renderId", renderId);
    templateModel.put("label", label);
    return HtmlPart.createFromTemplateModel(renderId, templateModel, contents);
  }

}
