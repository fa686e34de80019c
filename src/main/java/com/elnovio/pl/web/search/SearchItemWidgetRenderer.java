/*
 * Renders a search item container from the SearchItemWidgetTemplate template. It marks the
 * container with the gw-noTrack class, gives it a search ARIA role and fills the template model
 * with the widget's render id and its label when one is set.
 */
package com.elnovio.pl.web.search;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Arrays;
import java.util.Optional;

public class SearchItemWidgetRenderer <T extends SearchItemWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer {

  public SearchItemWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addClass("gw-noTrack");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    // The accessible name points at an element id formed from the render id plus "--label", so a
    // render id "x" gives "x--label". That element must exist in the rendered template for the
    // reference to resolve.
    return Optional.of(AriaInfo.create().with(AriaInfoKey.ROLE, AriaRole.search)
      .with(AriaInfoKey.LABELLED_BY, Arrays.asList(
        getWidget().getRenderId() + "--label")));
  }

  @Override
  public String getContentStylingTag()
  {
    return "SearchItemWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "SearchItemWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    String label = getWidget().getLabel();
    // The label goes into the model only when it is neither null nor empty, so a blank label
    // leaves the key absent rather than empty.
    model.putConditional(!Strings.isNullOrEmpty(label), "label", label);
    model.put("renderId", getWidget().getRenderId());

  }
}
