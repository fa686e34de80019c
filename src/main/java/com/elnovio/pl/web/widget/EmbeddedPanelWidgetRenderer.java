/*
 * Renders a standalone embedded panel from the EmbeddedWidget template, the same template the
 * embedded input renderer uses. The shared mixin adds the app's values once the base model is
 * filled. The default ARIA role is application, and the wrapper carries no id.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

/**
 * Renders an embedded widget
 */
public class EmbeddedPanelWidgetRenderer<T extends EmbeddedPanelWidget<?>> extends TemplateBasedWidgetRenderer<T> implements EmbeddedWidgetRendererMixin<T> {
  @Override
  protected String getTemplatePath() {
    return "EmbeddedWidget";
  }

  public EmbeddedPanelWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.application);
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    // The base model is populated first, so the mixin's entries are added after the base entries.
    super.populateModel(model);
    populateModelForEmbeddedWidget(model);
  }

  @Override
  protected boolean shouldWrapperHaveId() {
    return false;
  }
}
