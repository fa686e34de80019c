/*
 * Renders the quickjump widget from QuickjumpWidgetTemplate and adds a placeholder that shows the
 * widget's keyboard shortcut; it also reports that shortcuts are always allowed.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;

public class QuickjumpWidgetRenderer<T extends QuickjumpWidget<?>> extends TemplateBasedWidgetRenderer<T> {

  public QuickjumpWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getTemplatePath() {
    return "QuickjumpWidgetTemplate";
  }

  private String getQuickjumpPlaceholder() {
    // With no shortcut in this context the placeholder is null; otherwise the shortcut key is
    // filled into the localized placeholder text.
    return getWidget().getShortcut(getContext())
            .map(s -> DisplayKey.get("Web.Component.Quickjump.Placeholder", s.getKey()))
            .orElse(null);
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    model.put("placeholder", getQuickjumpPlaceholder());
  }

  @Override
  public boolean alwaysAllowsShortcuts() {
    return true;
  }

}
