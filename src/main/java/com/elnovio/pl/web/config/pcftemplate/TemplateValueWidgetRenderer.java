/*
 * Wrapper-only renderer for template value widgets. The constructor passes straight to the parent,
 * and the only override supplies the document ARIA role as the default.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class TemplateValueWidgetRenderer<T extends TemplateValueWidget<?>> extends WrapperOnlyWidgetRenderer<T> {

  public TemplateValueWidgetRenderer(RenderContext renderContext, T valueWidget) {
    super(renderContext, valueWidget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.document);
  }
}
