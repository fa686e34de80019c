/*
 * Renders an on-demand element in its closed state as a placeholder from the "OnDemandElement"
 * template. The template id and the render id are both the element's id. The constructor is
 * package-private, and instances come from OnDemandElement.createClosedRenderer.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

public class ClosedOnDemandElementRenderer implements Renderer, TemplateRendererMixin {

  private final RenderContext _context;
  private final String _renderId;

  ClosedOnDemandElementRenderer(RenderContext context, OnDemandElement element) {
    _context = context;
    _renderId = element.getId();
  }

  @Override
  public RenderContext getContext() {
    return _context;
  }

  @Override
  public String getRenderId() {
    return _renderId;
  }

  @Override
  public HtmlPart render() {
    return HtmlPart.createFromTemplateModel(_renderId,
        getTemplateModel("OnDemandElement")
            .put("id", _renderId)
    );
  }
}
